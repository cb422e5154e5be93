/*
 * Checks how AppPaths resolves the database and ticket locations from the kharchiche.dataDir
 * property, and the fallback to a folder in the home directory when the property is blank.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppPathsTest {

    /**
     * Read once per test instance so remettre can restore user.home after a test changes it.
     */
    private final String home = System.getProperty("user.home");

    @AfterEach
    void remettre() {
        System.clearProperty("kharchiche.dataDir");
        System.setProperty("user.home", home);
    }

    @Test
    void dossierDonneParLaPropriete(@TempDir Path dossier) throws Exception {
        Path donnees = dossier.resolve("donnees");
        System.setProperty("kharchiche.dataDir", donnees.toString());

        assertEquals(donnees.resolve("hotel.db"), AppPaths.database());
        assertEquals("jdbc:sqlite:" + donnees.resolve("hotel.db"), AppPaths.jdbcUrl());
        assertEquals(donnees.resolve("tickets").resolve("ticket.pdf").toString(), AppPaths.ticket("ticket.pdf"));
        // Asking for these paths leaves the tickets folder created on disk.
        assertTrue(Files.isDirectory(donnees.resolve("tickets")));
    }

    @Test
    void proprieteVideDonneLeDossierPersonnel(@TempDir Path dossier) throws Exception {
        // Runs only when LOCALAPPDATA is unset.
        assumeTrue(System.getenv("LOCALAPPDATA") == null);
        // A blank value counts as unset.
        System.setProperty("kharchiche.dataDir", " ");
        System.setProperty("user.home", dossier.toString());

        assertEquals(dossier.resolve(".kharchiche-konsolidated").resolve("hotel.db"), AppPaths.database());
    }
}
