/*
 * Stores guest accounts in the client table and reads them back, and lists a guest's rows from the
 * reservation table. Every lookup that needs the numeric client id goes through getIdByMail, so
 * the email is the key callers hold. Failures never propagate: methods that return something fall
 * back to null, -1 or an empty list, which callers cannot tell apart from no match.
 */
package model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Same conventions as ReservationDataBase: each method opens its own SQLite connection and closes
 * it on exit, and errors are printed, not thrown.
 */
public class ClientDataBase {

    //Connexion
    private static Connection connect() throws Exception {
        // A new connection on every call; nothing is pooled or kept between methods.
        return DriverManager.getConnection(AppPaths.jdbcUrl());
    }

    //Création de la table client si elle n'existe pas
    public static void init(){
        // Nothing in the table stops two rows from having the same email; getIdByMail and login
        // then return just one of them.
        String sql = " CREATE TABLE IF NOT EXISTS client(\n" +
                "     id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "     nom TEXT,\n" +
                "     prenom TEXT,\n" +
                "     email TEXT,\n" +
                "     password TEXT,\n" +
                "     dateAnniv DATE\n" +
                " );\n";
        try (Connection c = connect();
             Statement s = c.createStatement()) {
            s.execute(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Méthode pour ajouter un client
    public static void addClient(Client client) {

        String sql = """
                INSERT INTO client
                (nom, prenom, email, password, dateAnniv)
                VALUES (?, ?, ?, ?, ?)
                """;

        try (Connection c = ClientDataBase.connect();
             PreparedStatement ps = c.prepareStatement(sql)) {

            ps.setString(1, client.getNom());
            ps.setString(2, client.getPrenom());
            ps.setString(3, client.getEmail());
            ps.setString(4, client.getPassword());
            // Dates are stored as yyyy-MM-dd text, as in ReservationDataBase.
            ps.setString(5, client.getDateAnniv().toString());

            // A null birth date makes toString throw before this line, so the exception is caught
            // below and no row is written.
            ps.executeUpdate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Vrai si un client a ce mail et ce mot de passe
    public static boolean exists(String email, String password) {
        // Goes through login, so a database error also yields false, the same as a wrong password.
        return login(email, password) != null;
    }

    //Vrai si le mail est déjà utilisé
    public static boolean existsMail(String email) {
        return getIdByMail(email) != -1;
    }

    //Le client enregistré avec ce mail et ce mot de passe, null sinon
    public static Client login(String email, String password) {

        String sql = "SELECT nom, prenom, email, password, dateAnniv FROM client WHERE email = ? AND password = ? LIMIT 1";

        try (Connection c = ClientDataBase.connect();
             PreparedStatement ps = c.prepareStatement(sql)) {

            ps.setString(1, email);
            ps.setString(2, password);

            // The result set is closed together with its statement by the try-with-resources.
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                // The birth date is parsed from the yyyy-MM-dd text written by addClient; a value
                // in another form throws, is caught, and login returns null.
                return new Client(rs.getString("nom"), rs.getString("prenom"), rs.getString("email"),
                        rs.getString("password"), LocalDate.parse(rs.getString("dateAnniv")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //Getter de l'id d'un client à partir de son mail
    public static int getIdByMail(String email) {

        String sql = "SELECT id FROM client WHERE email = ? LIMIT 1";

        try (Connection c = ClientDataBase.connect();
             PreparedStatement ps = c.prepareStatement(sql)) {

            ps.setString(1, email);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getInt("id");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1; // si pas trouvé
    }

    //Méthode retournant les réservations d'un client
    public static List<Reservation> getReservations(Client client) {

        List<Reservation> reservations = new ArrayList<>();
        String sql = "SELECT typeChambre, prixTotal, dateDebut, dateFin, options FROM reservation WHERE id = ?";

        try (Connection c = ClientDataBase.connect();
             PreparedStatement ps = c.prepareStatement(sql)) {

            // The reservation id column holds the client id, so the email is first turned into
            // that id; an unknown email binds -1, which no client row can have.
            ps.setInt(1, getIdByMail(client.getEmail()));

            ResultSet rs = ps.executeQuery();

            // Values are read back as stored, so getNum finds the same row again.
            while (rs.next()) {
                String type = rs.getString("typeChambre");
                String options = rs.getString("options");
                // The room price comes from Chambre.TYPES by type, not from the row: DataBaseTest
                // stores a DOUBLE built with 402 and reads it back priced 132.
                Chambre chambre = new Chambre(type, Chambre.TYPES.get(type), options);
                reservations.add(new Reservation(client, chambre, rs.getInt("prixTotal"),
                        LocalDate.parse(rs.getString("dateDebut")), LocalDate.parse(rs.getString("dateFin")), options));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return reservations;
    }
}
