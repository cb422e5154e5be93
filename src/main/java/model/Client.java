/*
 * Holds a customer's identity, login credentials and birth date, and works out their current age
 * from that date.
 */
package model;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;

public class Client {
    public static int NB_CLIENT=1;
    public String nom;
    public String prenom;
    private String email;
    private String password;
    public LocalDate dateAnniv;
    /**
     * The constructor does not set this list, so it stays null until assigned from outside.
     */
    public List<Reservation> mesReservations;

    public Client(String nom, String prenom, String email, String password, LocalDate dateAnniv) {
        this.nom = nom;
        this.prenom = prenom;
        this.email = email;
        this.password = password;
        this.dateAnniv = dateAnniv;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    //Getters
    public String getNom(){
        return nom;
    }

    public String getPrenom(){
        return prenom;
    }

    public LocalDate getDateAnniv(){
        return dateAnniv;
    }

    //Méthode pour avoir l'âge d'un client à partir de sa date d'anniversaire
    public int age(){
        LocalDate aujourdHui=LocalDate.now();

        // Period counts only whole years, so someone whose birthday is tomorrow still gets one
        // year less than after it. A null dateAnniv makes this throw a NullPointerException.
        int age=Period.between(dateAnniv, aujourdHui).getYears();

        return age;
    }

    //ToString
    @Override
    public String toString() {
        // The password is replaced by a fixed mask, so printing a client never shows it.
        return "Client :" +
                "\nNom : " + nom +
                "\nPrénom : " + prenom +
                "\nEmail : " + email +
                "\nMot de passe : ******** " +
                "\nDate de naissance : " + dateAnniv;
    }
}
