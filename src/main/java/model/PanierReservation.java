package model;

import java.util.ArrayList;
import java.util.List;

public class PanierReservation {
    //list de réservation
    public List<Reservation> listeReservations=new ArrayList<>();

    //Constructeur
    public PanierReservation(){
        // Replaces the list from the field initializer with a new empty one.
        listeReservations=new ArrayList<>();
    }

    //Méthode retournant le total du panier
    public int total(){
        int tot=0;

        for(Reservation r : listeReservations){
            tot += r.getPrixTotal();
        }

        return tot;
    }
}
