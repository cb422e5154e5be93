/*
 * Starts the JavaFX application. It loads the home screen from the hotel FXML layout, stores that
 * scene in Navigation.history under the key "accueil", and shows it.
 */
import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

import model.ClientDataBase;
import model.ReservationDataBase;

public class Main extends Application {

    public void start(Stage primaryStage) throws Exception {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/hotel.fxml"));
        Scene accueilScene = new Scene(loader.load());
        Navigation.history.put("accueil", accueilScene);
        primaryStage.setTitle("Accueil");
        primaryStage.setScene(accueilScene);
        primaryStage.show();

        // Client and reservation stores are initialized only after the stage is shown, not before
        // the FXML is loaded.
        ClientDataBase.init();
        ReservationDataBase.init();
    }

    public static void main(String[] args) {
        launch();
    }
}
