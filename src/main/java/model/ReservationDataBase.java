/*
 * Writes, finds, changes and deletes rows of the reservation table, each tied to a guest through
 * the client id looked up from the guest's email. The caller does not hold a row's num, so getNum
 * rebuilds it from all the other columns before updateReservation or deleteReservation can target
 * the row. This only works because every method writes dates and options in the same text form.
 */
package model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;

/**
 * Each method opens its own SQLite connection and closes it on exit. Errors are printed and not
 * thrown, so callers cannot tell success from failure.
 */
public class ReservationDataBase {

    //Connexion
    private static Connection connect() throws Exception {
        // Same URL as ClientDataBase, so both classes work on one database file.
        return DriverManager.getConnection(AppPaths.jdbcUrl());
    }

    //Création de la table reservation si elle n'existe pas
    public static void init(){
        // IF NOT EXISTS lets init run at every start without error. SQLite enforces the client
        // foreign key only when foreign keys are switched on for the connection.
        String sql = " CREATE TABLE IF NOT EXISTS reservation(\n" +
                "     num INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "     id INTEGER,\n" +
                "     typeChambre TEXT,\n" +
                "     prixTotal INTEGER,\n" +
                "     dateDebut DATE,\n" +
                "     dateFin DATE,\n" +
                "     options TEXT,\n"+
                "     FOREIGN KEY(id) REFERENCES client(id)\n" +
                " );\n";
        try (Connection c = connect();
             Statement s = c.createStatement()) {
            s.execute(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Méthode pour ajouter une réservation
    public static void addReservation(Reservation r) {

        // With an email that is not in the client table, getIdByMail returns -1 and the row is
        // stored with id -1 unless foreign keys are enforced.
        String sql = """
                INSERT INTO reservation
                (id, typeChambre, prixTotal, dateDebut, dateFin, options)
                VALUES (?, ?, ?, ?, ?, ?)
                """;

        try (Connection c = ReservationDataBase.connect();
             PreparedStatement ps = c.prepareStatement(sql)) {

            // The client id is looked up by email when the row is inserted, so the client must
            // already be stored.
            ps.setInt(1, ClientDataBase.getIdByMail(r.getClient().getEmail()));
            ps.setString(2, r.getChambre().getType());
            ps.setInt(3, r.getPrixTotal());
            // Dates are stored as yyyy-MM-dd text, the same form getNum compares against.
            ps.setString(4, r.getDateDebut().toString());
            ps.setString(5, r.getDateFin().toString());
            // A null options value is stored as NULL, and such a row can then never be found by
            // getNum.
            ps.setString(6, r.getOptions());

            ps.executeUpdate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Méthode de suppression d'une réservation
    public static void deleteReservation(int num) {

        String sql = "DELETE FROM reservation WHERE num = ?";

        try (Connection c = ReservationDataBase.connect();
             PreparedStatement ps = c.prepareStatement(sql)) {

            ps.setInt(1, num); // correspond au premier ?

            // rows is 0 when no reservation has this num.
            int rows = ps.executeUpdate();

            // The count is only printed; the method returns normally whether or not a row was
            // removed.
            System.out.println("Lignes supprimées = " + rows);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Getter qui utilise tous les champs sauf le num pour retourner le num de la réservation
    public static int getNum(int id,String typeChambre,int prixTotal,LocalDate dateDebut,
                             LocalDate dateFin,String options) {

        // All six values must match exactly; with no ORDER BY, two identical reservations for the
        // same guest yield a single num, and the query does not fix which one.
        String sql = """
            SELECT num FROM reservation
            WHERE id = ?
            AND typeChambre = ?
            AND prixTotal = ?
            AND dateDebut = ?
            AND dateFin = ?
            AND options = ?
            LIMIT 1
        """;

        try (Connection c = ReservationDataBase.connect();
             PreparedStatement ps = c.prepareStatement(sql)) {

            ps.setInt(1,id);
            ps.setString(2,typeChambre);
            ps.setInt(3,prixTotal);
            // Dates are compared as text, which works because addReservation and updateReservation
            // write the same toString form.
            ps.setString(4,dateDebut.toString());
            ps.setString(5,dateFin.toString());
            // In SQL, "options = ?" is never true for NULL, so a reservation stored with null
            // options is never found here.
            ps.setString(6,options);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                return rs.getInt("num");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // -1 covers both no match and a failed query.
        return -1; // si pas trouvé
    }

    //Méthode pour update une réservation
    public static void updateReservation(int num, Reservation nouvelleReservation) {

        // Every column except num is overwritten, so a caller must pass the whole new reservation,
        // not only the changed fields.
        String sql = """
            UPDATE reservation
            SET id = ?,
                typeChambre = ?,
                prixTotal = ?,
                dateDebut = ?,
                dateFin = ?,
                options = ?
            WHERE num = ?
        """;

        try (Connection c = ReservationDataBase.connect();
             PreparedStatement ps = c.prepareStatement(sql)) {

            // The client id is looked up again from the new reservation's guest, so a different
            // email moves the row to that guest, and an unknown one writes -1.
            ps.setInt(1, ClientDataBase.getIdByMail(nouvelleReservation.getClient().getEmail()));
            ps.setString(2, nouvelleReservation.getChambre().getType());
            ps.setInt(3, nouvelleReservation.getPrixTotal());
            ps.setString(4, nouvelleReservation.getDateDebut().toString());
            ps.setString(5, nouvelleReservation.getDateFin().toString());
            ps.setString(6, nouvelleReservation.getOptions());
            // num fills the seventh placeholder, after the six SET values.
            ps.setInt(7, num);

            // rows is 0 when no reservation has this num; nothing is inserted in that case.
            int rows = ps.executeUpdate();
            System.out.println("Lignes modifiées = " + rows);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
