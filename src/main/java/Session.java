/*
 * Holds application-wide mutable state in static fields: a fixed default client, the logged-in
 * client (null until assigned), the current booking basket, and the reservation being edited.
 */
import java.time.LocalDate;

import model.Client;
import model.PanierReservation;
import model.Reservation;

public class Session {
    public static final Client DEFAULT_USER = new Client("DUPONT", "Jean", "jean.dupont@mail.example"
            , "CHANGE_ME", LocalDate.of(2007, 9, 4));

    public static Client currentUser = null;



    public static PanierReservation panier=new PanierReservation();

    public static Reservation reservationAModifier = null; // mode ajout
}
