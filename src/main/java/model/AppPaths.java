/*
 * Works out where the application keeps its SQLite database and ticket files. dataDirectory picks
 * a folder from the kharchiche.dataDir property, else the LOCALAPPDATA variable, else a hidden
 * folder in the user home, and creates it if missing. database, jdbcUrl and ticket all build their
 * paths from it.
 */
package model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class AppPaths {
    private AppPaths() {}

    public static Path dataDirectory() throws IOException {
        String override = System.getProperty("kharchiche.dataDir");
        String local = System.getenv("LOCALAPPDATA");
        Path path = override != null && !override.isBlank()
            ? Path.of(override)
            : local != null && !local.isBlank()
                ? Path.of(local, "Kharchiche Konsolidated")
                : Path.of(System.getProperty("user.home"), ".kharchiche-konsolidated");
        return Files.createDirectories(path.toAbsolutePath());
    }

    public static Path database() throws IOException {
        Path legacy = Path.of("hotel.db").toAbsolutePath();
        // A hotel.db in the working directory is used only when kharchiche.packaged is not "true"
        // and no data directory override is set.
        if (!Boolean.getBoolean("kharchiche.packaged")
            && System.getProperty("kharchiche.dataDir") == null && Files.isRegularFile(legacy)) {
            return legacy;
        }
        return dataDirectory().resolve("hotel.db");
    }

    public static String jdbcUrl() throws IOException {
        return "jdbc:sqlite:" + database();
    }

    public static String ticket(String filename) throws IOException {
        Path dossierTickets = Files.createDirectories(dataDirectory().resolve("tickets"));
        return dossierTickets.resolve(filename).toString();
    }
}
