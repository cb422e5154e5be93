/*
 * Runs ClientDataBase and ReservationDataBase against a fresh SQLite file in a temporary folder:
 * signing up and logging in, then adding, finding, listing, updating and deleting a reservation.
 * Both tests share the one database, so each uses email addresses the other does not touch.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataBaseTest {

    @TempDir
    static Path dossier;

    @BeforeAll
    static void base() {
        // The property must be set before init, so both tables are created in dossier and not in
        // the real data folder.
        System.setProperty("kharchiche.dataDir", dossier.toString());
        ClientDataBase.init();
        ReservationDataBase.init();
    }

    @AfterAll
    static void fin() {
        System.clearProperty("kharchiche.dataDir");
    }

    @Test
    void inscriptionPuisConnexion() {
        // Holds because the database is new and no other test uses this address.
        assertFalse(ClientDataBase.existsMail("lea@mail.example"));
        ClientDataBase.addClient(new Client("MARTIN", "Lea", "lea@mail.example", "secret", LocalDate.of(1990, 5, 17)));

        assertTrue(ClientDataBase.existsMail("lea@mail.example"));
        assertTrue(ClientDataBase.exists("lea@mail.example", "secret"));
        assertFalse(ClientDataBase.exists("lea@mail.example", "faux"));
        assertNull(ClientDataBase.login("lea@mail.example", "faux"));
        Client lu = ClientDataBase.login("lea@mail.example", "secret");
        assertEquals("MARTIN", lu.getNom());
        assertEquals("Lea", lu.getPrenom());
        assertEquals(LocalDate.of(1990, 5, 17), lu.getDateAnniv());
        // An unknown address gives the -1 sentinel rather than an error.
        assertEquals(-1, ClientDataBase.getIdByMail("personne@mail.example"));
    }

    @Test
    void reservationAjouteeListeeModifieeSupprimee() {
        Client client = new Client("DURAND", "Paul", "paul@mail.example", "mdp", LocalDate.of(1985, 1, 2));
        Client autre = new Client("PETIT", "Ana", "ana@mail.example", "mdp", LocalDate.of(1999, 8, 30));
        ClientDataBase.addClient(client);
        ClientDataBase.addClient(autre);
        int id = ClientDataBase.getIdByMail("paul@mail.example");
        LocalDate debut = LocalDate.of(2027, 3, 10);
        LocalDate fin = LocalDate.of(2027, 3, 13);
        ReservationDataBase.addReservation(new Reservation(client, new Chambre("DOUBLE", 402, " : WiFi : "), 402, debut, fin, " : WiFi : "));
        // A second guest's stay with the same dates checks that listing and deleting stay within
        // one guest.
        ReservationDataBase.addReservation(new Reservation(autre, new Chambre("VIP", 990, ""), 990, debut, fin, ""));

        int num = ReservationDataBase.getNum(id, "DOUBLE", 402, debut, fin, " : WiFi : ");
        assertNotEquals(-1, num);
        List<Reservation> liste = ClientDataBase.getReservations(client);
        assertEquals(1, liste.size());
        Reservation lue = liste.get(0);
        // Saved with a DOUBLE priced 402 and read back at 132: the room price comes from the type,
        // not the row.
        assertEquals(132, lue.getChambre().getPrix());
        // The values read back are fed to getNum and find the same num, so the stored text forms
        // round-trip.
        assertEquals(num, ReservationDataBase.getNum(id, lue.getChambre().getType(), lue.getPrixTotal(),
                lue.getDateDebut(), lue.getDateFin(), lue.getOptions()));

        ReservationDataBase.updateReservation(num, new Reservation(client, new Chambre("VIP", 330, ""), 660, debut, debut.plusDays(2), ""));
        // After the update the old values match nothing, while the num is kept for the new ones.
        assertEquals(-1, ReservationDataBase.getNum(id, "DOUBLE", 402, debut, fin, " : WiFi : "));
        assertEquals(num, ReservationDataBase.getNum(id, "VIP", 660, debut, debut.plusDays(2), ""));

        ReservationDataBase.deleteReservation(num);
        assertTrue(ClientDataBase.getReservations(client).isEmpty());
        // Deleting by num leaves the other guest's reservation in place.
        assertEquals(1, ClientDataBase.getReservations(autre).size());
    }
}
