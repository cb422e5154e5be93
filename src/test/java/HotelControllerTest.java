/*
 * Runs the whole application through TestFX against a database and ticket folder inside a
 * temporary directory. It drives sign-up, login, logout, booking with payment, and changing or
 * cancelling a stay. The data directory property is set once before the application starts, and
 * before each test the static session and basket are cleared and the application restarted. The
 * database is shared across tests, so tests that count stored rows use a guest no other test books
 * for. Helpers wrap the recurring steps: logging in, picking a profile entry, setting dates and
 * checking dialogs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import model.Chambre;
import model.Client;
import model.ClientDataBase;
import model.Reservation;
import model.ReservationDataBase;

/**
 * Starts the program from Main and uses it as a guest does, under Xvfb without a display.
 */
class HotelControllerTest extends FxRobot {

    @TempDir
    static Path dossier;

    private static final Client LEA = new Client("MARTIN", "Lea", "lea@mail.example", "secret", LocalDate.of(1990, 5, 17));
    private static final Client CHLOE = new Client("ROUX", "Chloe", "chloe@mail.example", "mdp", LocalDate.of(1995, 4, 3));

    @BeforeAll
    static void base() throws Exception {
        // Must be set before the application starts, so the database and tickets land under
        // dossier.
        System.setProperty("kharchiche.dataDir", dossier.toString());
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(Main.class);
        // Added once for the class; connexion, mesDonnees and the booking test all log in as this
        // guest.
        ClientDataBase.addClient(LEA);
    }

    @BeforeEach
    void accueil() throws Exception {
        // Session is static and outlives the restart below, so the logged-in guest and basket from
        // an earlier test are cleared first.
        Session.currentUser = null;
        Session.panier.listeReservations.clear();
        FxToolkit.setupApplication(Main.class);
    }

    private DialogPane dialogue() {
        return lookup(".dialog-pane").queryAs(DialogPane.class);
    }

    /** Checks the open dialog's header and closes it with the given button. */
    private void fermer(String entete, String bouton) {
        assertEquals(entete, dialogue().getHeaderText());
        clickOn(bouton);
    }

    private void seConnecter(Client client, String mdp) {
        // Opens the login form from the home screen; the caller checks the dialog that follows.
        clickOn("#connexion");
        clickOn("#monMail").write(client.getEmail());
        clickOn("#monMdp").write(mdp);
        clickOn("#validerConnexion");
    }

    /** Picks the profile menu's n-th entry with the keyboard, as clicks do not reach a menu under a bare Xvfb. */
    private void choisirDansLeProfil(int n) {
        clickOn("#profile");
        for (int i = 0; i < n; i++) {
            type(KeyCode.DOWN);
        }
        type(KeyCode.ENTER);
    }

    private void dates(LocalDate debut, LocalDate fin) {
        // Values are set on the JavaFX thread through interact rather than typed into the pickers.
        interact(() -> {
            lookup("#dateArrivee").queryAs(DatePicker.class).setValue(debut);
            lookup("#dateDepart").queryAs(DatePicker.class).setValue(fin);
        });
    }

    private String texte(String requete) {
        return lookup(requete).queryLabeled().getText();
    }

    private Path ticket(String nom) {
        // Receipts are written under the tickets folder inside dossier.
        return dossier.resolve("tickets").resolve(nom);
    }

    @Test
    void inscription() {
        clickOn("#inscription");
        // Submitting the empty form must be refused before anything else is tried.
        clickOn("#confirmerInscription");
        fermer("Entrez des infos valides", "OK");

        clickOn("#NOM").write("BERNARD");
        clickOn("#PRENOM").write("Hugo");
        // LEA's address, already stored in base, so the form is rejected as a duplicate.
        clickOn("#EMAIL").write(LEA.getEmail());
        clickOn("#MDP").write("motdepasse");
        // 29 February 2000 is a valid date, since 2000 is a leap year.
        interact(() -> lookup("#DATENAISSANCE").queryAs(DatePicker.class).setValue(LocalDate.of(2000, 2, 29)));
        clickOn("#confirmerInscription");
        fermer("L'adresse mail est déjà utilisée", "OK");

        // setText replaces the field; write would append to the address already typed.
        interact(() -> lookup("#EMAIL").queryAs(TextField.class).setText("hugo@mail.example"));
        clickOn("#confirmerInscription");
        // Two dialogs follow: a summary naming the address, then the confirmation of success.
        assertTrue(dialogue().getContentText().contains("hugo@mail.example"));
        clickOn("OK");
        assertTrue(dialogue().getContentText().contains("enregistrées avec succès"));
        clickOn("OK");
        assertTrue(ClientDataBase.exists("hugo@mail.example", "motdepasse"));
        // After sign-up the guest is not logged in: the login button is still shown.
        assertTrue(lookup("#connexion").query().isVisible());
    }

    @Test
    void connexion() {
        // Wrong password first, so the error dialog is checked before the right one is entered.
        seConnecter(LEA, "faux");
        assertEquals("Entrez un mail et un mot de passe valide", dialogue().getContentText());
        clickOn("OK");
        interact(() -> lookup("#monMdp").queryAs(TextField.class).setText("secret"));
        clickOn("#validerConnexion");
        fermer("Connexion réussie", "OK");
        assertTrue(lookup("#profile").query().isVisible());
        assertFalse(lookup("#connexion").query().isVisible());
        assertEquals(LEA.getEmail(), Session.currentUser.getEmail());
    }

    @Test
    void connexionAutomatiqueEtDeconnexion() {
        clickOn("#connexionAuto");
        fermer("Connexion réussie", "OK");
        assertTrue(lookup("#profile").query().isVisible());

        // The third profile entry logs out.
        choisirDansLeProfil(3);
        fermer("Vous avez été déconnecté avec succés", "OK");
        assertTrue(lookup("#connexion").query().isVisible());
        assertFalse(lookup("#profile").query().isVisible());
    }

    @Test
    void mesDonnees() {
        seConnecter(LEA, "secret");
        fermer("Connexion réussie", "OK");
        // The first profile entry shows the account data.
        choisirDansLeProfil(1);
        assertTrue(lookup("#donneesCompte").query().isVisible());
        assertTrue(texte("#donneesCompte").contains(LEA.getEmail()));
    }

    @Test
    void reserverDeuxChambresEtPayer() throws Exception {
        seConnecter(LEA, "secret");
        fermer("Connexion réussie", "OK");
        clickOn("#reserver");
        clickOn("#chambreClassique").clickOn("#petitDej");
        // Price of a classic room with breakfast, shown as soon as both are picked.
        assertEquals("78.0", texte("#prixChambre"));
        // Three nights, 1 to 4 June.
        dates(LocalDate.of(2027, 6, 1), LocalDate.of(2027, 6, 4));
        clickOn("#validerSelection");
        assertEquals("249 €", texte("#prixTotalReservations"));

        // A second line is added to the basket; the total checked below covers both stays.
        clickOn("#addLine");
        clickOn("#chambreDouble");
        dates(LocalDate.of(2027, 7, 1), LocalDate.of(2027, 7, 3));
        clickOn("#validerSelection");
        assertEquals(2, lookup("#listeReservations").queryListView().getItems().size());
        assertEquals("523 €", texte("#prixTotalReservations"));

        clickOn("#validerInformations");
        assertEquals("523 €", texte("#prixTotalPaiement"));
        // The letter is dropped and the digits are grouped by four and cut at sixteen: 17 digits
        // typed leave 1234 5678 1234 5678.
        clickOn("#numCB").write("1234x5678123456789");
        assertEquals("1234 5678 1234 5678", lookup("#numCB").queryTextInputControl().getText());
        clickOn("#dateCB").write("1325");
        assertEquals("12/5", lookup("#dateCB").queryTextInputControl().getText());
        // The letter is dropped and the code is cut at three digits, so 12a34 becomes 123.
        clickOn("#CVV").write("12a34");
        assertEquals("123", lookup("#CVV").queryTextInputControl().getText());
        // The cardholder name is turned to upper case as it is typed.
        clickOn("#nomCB").write("lea martin");
        assertEquals("LEA MARTIN", lookup("#nomCB").queryTextInputControl().getText());

        // Paying without ticking the confirmation box is refused first.
        clickOn("#validerPaiement");
        fermer("Veuillez confirmer vos infos", "OK");
        clickOn("#confirmInfos").clickOn("#validerPaiement");
        // Answering Oui to the final check writes the reservations and the receipt.
        fermer("Êtes-vous sûr ?", "Oui");

        List<Reservation> stockees = ClientDataBase.getReservations(LEA);
        assertEquals(2, stockees.size());
        // The two stored totals add up to the 523 € shown in the basket.
        assertEquals(523, stockees.get(0).getPrixTotal() + stockees.get(1).getPrixTotal());
        assertTrue(Files.exists(ticket("ticket.pdf")));
        // Payment empties the basket but keeps the guest logged in.
        assertTrue(Session.panier.listeReservations.isEmpty());
        assertTrue(lookup("#profile").query().isVisible());
    }

    /** Opens "Mes réservations", lists the stays and takes the only one into the change form. */
    private void modifier() {
        // Expects CHLOE's single stored stay; the only test that books for CHLOE adds exactly one.
        clickOn("#reservations");
        clickOn("#afficherAllReservations");
        ListView<Reservation> liste = lookup("#allReservations").queryListView();
        assertEquals(1, liste.getItems().size());
        interact(() -> liste.getSelectionModel().select(0));
        clickOn("#modifierReservation");
    }

    private Reservation stockee() {
        // Reads straight from the database, so assertions see what the form saved, not what it
        // shows.
        List<Reservation> stockees = ClientDataBase.getReservations(CHLOE);
        assertEquals(1, stockees.size());
        return stockees.get(0);
    }

    @Test
    void leFormulaireDeModificationSuitLaReservationChoisie() {
        // A guest of its own, so the two stays below are the only ones in the list.
        Client ines = new Client("PETIT", "Ines", "ines@mail.example", "mdp", LocalDate.of(1988, 1, 9));
        ClientDataBase.addClient(ines);
        LocalDate debut = LocalDate.of(2027, 10, 1);
        String options = " : WiFi :  : Parking : ";
        // Its options include Parking, which the change form must show as ticked for this stay
        // only.
        ReservationDataBase.addReservation(new Reservation(ines, new Chambre("VIP", 330, options), 1005, debut, debut.plusDays(3), options));
        ReservationDataBase.addReservation(new Reservation(ines, new Chambre("CLASSIQUE", 78, ""), 156, debut.plusDays(10), debut.plusDays(12), ""));
        seConnecter(ines, "mdp");
        fermer("Connexion réussie", "OK");
        clickOn("#reservations");
        clickOn("#afficherAllReservations");

        // Nothing chosen yet: the list stays open.
        clickOn("#modifierReservation");
        // Tab 0 is the list; with nothing selected the form tab is not opened.
        assertEquals(0, lookup("#panneauModification").queryAs(TabPane.class).getSelectionModel().getSelectedIndex());

        // The options and the cancel box of the first stay are not carried over to the second.
        ListView<Reservation> liste = lookup("#allReservations").queryListView();
        interact(() -> liste.getSelectionModel().select(0));
        clickOn("#modifierReservation");
        assertTrue(lookup("#parking").queryAs(CheckBox.class).isSelected());
        // Ticks the cancel box, then goes back to the list without saving.
        clickOn("#annulerReservation").clickOn("#retourSelectionModif");
        interact(() -> liste.getSelectionModel().select(1));
        clickOn("#modifierReservation");
        assertFalse(lookup("#parking").queryAs(CheckBox.class).isSelected());
        assertFalse(lookup("#wifi").queryAs(CheckBox.class).isSelected());
        assertFalse(lookup("#annulerReservation").queryAs(CheckBox.class).isSelected());
    }

    @Test
    void modifierEtAnnulerUneReservation() throws Throwable {
        ClientDataBase.addClient(CHLOE);
        LocalDate debut = LocalDate.of(2027, 9, 10);
        // Booked at 234 €, the price every step below is measured from.
        ReservationDataBase.addReservation(new Reservation(CHLOE, new Chambre("CLASSIQUE", 234, ""), 234, debut, debut.plusDays(3), ""));
        seConnecter(CHLOE, "mdp");
        fermer("Connexion réussie", "OK");

        // Dearer: a top-up.
        modifier();
        clickOn("#suiteVIP");
        clickOn("#validerModifReservation");
        // The top-up is the difference: the 234 stored plus 756 gives the 990 checked below.
        assertEquals("756 €", texte("#prixTotalRajout"));
        clickOn("#confirmRajout");
        fermer("Êtes-vous sûr ?", "Oui");
        assertEquals(990, stockee().getPrixTotal());
        assertTrue(Files.exists(ticket("ticket_rajout.pdf")));

        // Cheaper: a refund, once the RIB is confirmed.
        modifier();
        clickOn("#chambreDouble");
        clickOn("#validerModifReservation");
        // A refund of 594 takes the 990 down to 396, checked below with the new room type.
        assertEquals("594 €", texte("#prixTotalRemboursement"));
        // The refund is refused until the RIB box is ticked.
        clickOn("#confirmRemboursement");
        fermer("Veuillez valider le RIB", "OK");
        clickOn("#validRIB").clickOn("#confirmRemboursement");
        fermer("Êtes-vous sûr ?", "Oui");
        assertEquals("DOUBLE", stockee().getChambre().getType());
        assertEquals(396, stockee().getPrixTotal());
        assertTrue(Files.exists(ticket("ticket_remboursement.pdf")));

        // Same price: saved at once.
        modifier();
        // Dates moved by one day with the same three nights, so the price is unchanged and no
        // payment step comes up.
        dates(debut.plusDays(1), debut.plusDays(4));
        clickOn("#validerModifReservation");
        assertEquals(debut.plusDays(1), stockee().getDateDebut());
        assertTrue(Files.exists(ticket("ticket_modification.pdf")));

        // Cancel.
        Files.delete(ticket("ticket_remboursement.pdf"));
        // The refund receipt is deleted first, so its reappearance after cancelling shows that
        // cancellation writes one.
        modifier();
        clickOn("#annulerReservation").clickOn("#validerModifReservation");
        // Cancelling removes the row from the database.
        assertTrue(ClientDataBase.getReservations(CHLOE).isEmpty());
        assertTrue(Files.exists(ticket("ticket_remboursement.pdf")));
        assertTrue(lookup("#profile").query().isVisible());
        // Rethrows any exception caught on the JavaFX thread or in async work during the test.
        WaitForAsyncUtils.checkException();
    }
}
