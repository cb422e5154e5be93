/*
 * Writes each kind of receipt with TicketPDF into a temporary folder and reads the first page back
 * with PdfTextExtractor, checking the headings and the amounts in French number format.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import model.Chambre;
import model.Client;
import model.PanierReservation;
import model.Reservation;

class TicketPDFTest {

    @TempDir
    static Path dossier;

    private static final Client CLIENT = new Client("MARTIN", "Lea", "lea@mail.example", "secret", LocalDate.of(1990, 5, 17));
    /**
     * ANCIEN totals 402 and NOUVELLE 234 for the same three nights; the tests below are built on
     * these sums.
     */
    private static final Reservation ANCIEN = new Reservation(CLIENT, new Chambre("DOUBLE", 132, " : WiFi : "), 402,
            LocalDate.of(2027, 3, 10), LocalDate.of(2027, 3, 13), " : WiFi : ");
    private static final Reservation NOUVELLE = new Reservation(CLIENT, new Chambre("CLASSIQUE", 78, ""), 234,
            LocalDate.of(2027, 3, 10), LocalDate.of(2027, 3, 13), "");

    @BeforeAll
    static void base() {
        // Set before any receipt is written, so the files go to dossier/tickets.
        System.setProperty("kharchiche.dataDir", dossier.toString());
    }

    @AfterAll
    static void fin() {
        // Cleared so the temporary folder is not used by test classes that run later in the same
        // JVM.
        System.clearProperty("kharchiche.dataDir");
    }

    static String texte(String fichier) throws Exception {
        PdfReader lecteur = new PdfReader(dossier.resolve("tickets").resolve(fichier).toString());
        try {
            // Only page 1 is read, so the checked text must appear on the first page.
            return new PdfTextExtractor(lecteur).getTextFromPage(1);
        } finally {
            lecteur.close();
        }
    }

    @Test
    void recuDuPanier() throws Exception {
        PanierReservation panier = new PanierReservation();
        panier.listeReservations.add(ANCIEN);
        panier.listeReservations.add(NOUVELLE);
        TicketPDF.creerTicket(panier);

        String texte = texte("ticket.pdf");
        assertTrue(texte.contains("SÉJOUR 01") && texte.contains("SÉJOUR 02"), texte);
        // 636,00 € is 402 plus 234, written with a comma and two decimals.
        assertTrue(texte.contains("TOTAL RÉGLÉ") && texte.contains("636,00 €"), texte);
    }

    @Test
    void recusDeModification() throws Exception {
        // 168 is 402 minus 234, the difference between the two stays, passed as the third
        // argument.
        TicketPDF.creerTicketRemboursement(ANCIEN, NOUVELLE, 168);
        TicketPDF.creerTicketRajout(NOUVELLE, ANCIEN, 168);
        // The same reservation on both sides gives the receipt with no payment change.
        TicketPDF.creerTicketModificationSimple(ANCIEN, ANCIEN);

        String remboursement = texte("ticket_remboursement.pdf");
        assertTrue(remboursement.contains("MONTANT REMBOURSÉ") && remboursement.contains("168,00 €"), remboursement);
        String rajout = texte("ticket_rajout.pdf");
        assertTrue(rajout.contains("MONTANT AJOUTÉ") && rajout.contains("168,00 €"), rajout);
        String modification = texte("ticket_modification.pdf");
        assertTrue(modification.contains("sans ajustement de paiement"), modification);
    }
}
