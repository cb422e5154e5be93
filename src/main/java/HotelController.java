/*
 * Drives a hotel booking desktop app in JavaFX: sign-up and log-in, choosing rooms into a cart,
 * paying, then viewing, changing or cancelling saved bookings. One controller class serves several
 * FXML views, and FXMLLoader builds a new instance for each loaded view, so only the fields of
 * that view are injected and the rest stay null. State that must outlive a view change sits in the
 * static Session: the current user, the cart (panier) and the booking being edited. Booking moves
 * through the tabs selection, informations and payment in that order. Editing moves from pick, to
 * modify, to an extra payment, a refund or a direct update, and saved changes go to
 * ReservationDataBase and TicketPDF.
 */
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Locale;
import java.util.Optional;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.Duration;

import model.Chambre;
import model.Client;
import model.ClientDataBase;
import model.Reservation;
import model.ReservationDataBase;

public class HotelController {
    //affichage
    @FXML
    private TextField monMail;
    /**
     * Holds the last email read by validerConnexion, which is the only method that reads it.
     */
    private String email;

    @FXML
    private TextField monMdp;
    private String mdp;

    @FXML
    private AnchorPane HOME;

    @FXML
    private Button ReserverButton;

    //inscription
    @FXML
    private AnchorPane INSCRIPTION;

    @FXML
    private TextField NOM;

    @FXML
    private TextField PRENOM;

    @FXML
    private DatePicker DATENAISSANCE;

    @FXML
    private TextField EMAIL;

    @FXML
    private TextField MDP;

    //reserver
    @FXML
    private RadioButton chambreClassique;

    @FXML
    private RadioButton chambreDouble;

    @FXML
    private RadioButton suiteVIP;

    @FXML
    private ImageView imageChambre;

    @FXML
    private Label prixChambre;

    @FXML
    private CheckBox petitDej;

    @FXML
    private CheckBox wifi;

    @FXML
    private CheckBox parking;

    @FXML
    private DatePicker dateArrivee;

    @FXML
    private DatePicker dateDepart;

    @FXML
    private ListView<Reservation> listeReservations;

    @FXML
    private Label prixTotalReservations;

    @FXML
    private Label prixTotalPaiement;

    //Panneaux de reservation 
    @FXML
    private TabPane panneauReservation;

    @FXML
    private Tab pageSelection;

    @FXML
    private Tab pageInformations;

    @FXML
    private Tab pagePaiement;

    @FXML
    private TextField numCB;

    @FXML
    private TextField nomCB;

    @FXML
    private TextField dateCB;

    @FXML
    private TextField CVV;

    /**
     * Window of whichever control fired the event; each navigation handler sets it again before
     * swapping the scene.
     */
    private Stage stage;

	@FXML
	private Pane TOUT;
	
	/**
	 * True while TOUT is shifted 200 px down by mesDonnees, so the next call knows to move it back
	 * up.
	 */
	private boolean descendu = false;

	@FXML
	private Label donneesCompte;

	@FXML
	private MenuItem donnees;

	@FXML
	private MenuButton profile;

	@FXML
	private Button inscription;

	@FXML
	private Button connexion;

	@FXML
	private Label texteModif;

	/**
	 * True while slide is shifted 700 px right by modifierInfos; the same pane is also moved by
	 * imagesVilla.
	 */
	private boolean glisse = false;
	@FXML
	private Pane slide;

	@FXML
	private MenuItem infosModif;

	//modification 
    private int numReservation;

    /**
     * Edited copy of the booking, built in validerModifReservation; confirmRemboursement and
     * confirmRajout read it, so they depend on that method having run on this same controller
     * instance.
     */
    private Reservation nouvelle;

    /**
     * Booking as it was before editing; its values are used both to find its stored number and to
     * work out the price difference.
     */
    private Reservation ancien;

	@FXML
	private Label infosPerso;

    @FXML
    private CheckBox confirmInfos;

	@FXML
	private ListView<Reservation> allReservations;

	@FXML
	private TabPane panneauModification;

	@FXML
	private Tab pageSelectionModif;

    @FXML
    private CheckBox annulerReservation;

    @FXML
    private Tab pageModifier;

    @FXML
    private Tab pageRajout;

    @FXML
    private Tab pageRemboursement;

	@FXML
	private Label prixTotalRajout;

	@FXML
	private Label prixTotalRemboursement;

	@FXML
	private CheckBox validRIB;

	@FXML
	private TextField lineNumber;

	/**
	 * True while slide is shifted 650 px left by imagesVilla; offsets add to those of
	 * modifierInfos, e.g. +700 then -650 leaves the pane at +50.
	 */
	private boolean fleches = false;


	/**
	 * FXMLLoader calls this after injection, and autoConnect and deconnexion call it again to
	 * refresh the header. The profile and bank-card fields exist only in some views, hence the
	 * null checks.
	 */
	@FXML
	public void initialize()
	{	if (profile != null)
            {				
                // A logged-in user sees the profile menu in place of the log-in and sign-up
                // buttons.
                if (Session.currentUser != null)
                {
                    connexion.setVisible(false);
					inscription.setVisible(false);
					profile.setVisible(true);
				}
				
                else
                {
                    connexion.setVisible(true);
					inscription.setVisible(true);
					profile.setVisible(false);
				}
			}
		// Formatters are installed only when all four card fields were injected, which is the case
		// in the payment view alone.
		if (numCB != null && nomCB != null && dateCB != null && CVV != null) {
            configurerChampsBancaires();
        }
	}




//CONNEXION
    @FXML
	private void validerConnexion(ActionEvent event)
	{
		email = monMail.getText();
		mdp = monMdp.getText();
		// Blank fields fail before any database lookup, because && stops at the first false test.
		if(!email.isBlank() && !mdp.isBlank() && ClientDataBase.exists(email,mdp))
		{
			Session.currentUser = ClientDataBase.login(email, mdp);
			// Emptying the cart at log-in keeps unpaid items from a previous session out of the
			// new user's order.
			Session.panier.listeReservations.clear();
			// The scene is switched first, then the welcome dialog opens over the new home view.
			Home(event);
			UpdateInterface();

		} else
		{
			Alert alert = new Alert(AlertType.WARNING);
            alert.setTitle("Informations non valides");
            alert.setContentText("Entrez un mail et un mot de passe valide");
			alert.show();
		}
	}
    //RESERVER
	@FXML
	private void Reserver(ActionEvent event)
	{
		try {
            // No login check here; validerSelection enforces it when the user tries to book.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/reservation.fxml"));
            Scene reserverScene = new Scene(loader.load());
			stage = (Stage) ((Node) (event.getSource())).getScene().getWindow();
            stage.setTitle("Reserver");
            stage.setScene(reserverScene);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
	}
	@FXML
	private void Reservations(ActionEvent event)
	{
		// Listing bookings needs a user, because the target view reads Session.currentUser.
		if (Session.currentUser == null){
			Alert alert = new Alert(AlertType.ERROR);
			alert.setHeaderText("Veuillez vous connecter");
			alert.show();
		}else {
			try {
				FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/mesReservations.fxml"));
				Scene reservationsScene = new Scene(loader.load());
				stage = (Stage) ((Node) (event.getSource())).getScene().getWindow();
				stage.setTitle("Mes Reservation");
				stage.setScene(reservationsScene);
				stage.show();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}
    //INSCRIRE
	@FXML
	private void Inscrire(ActionEvent event)
	{
		try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/inscription.fxml"));
            Scene inscrireScene = new Scene(loader.load());
			stage = (Stage) ((Node) (event.getSource())).getScene().getWindow();
			stage.setTitle("Inscription");
			stage.setScene(inscrireScene);
			stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		
	}
    //CONNECTER
	@FXML
	private void Connecter(ActionEvent event)
	{
		try {
			stage = (Stage)((Node) (event.getSource())).getScene().getWindow();
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/connexion.fxml"));
			Scene connectScene = new Scene(loader.load());
			// The scene is stored under the key "connect", replacing whatever was stored under
			// that key before.
			Navigation.history.put("connect", connectScene);
			stage.setTitle("Connexion");
			stage.setScene(connectScene);
			stage.show();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	@FXML
	private void Home(ActionEvent event)
	{
		try {
			stage = (Stage)((Node) (event.getSource())).getScene().getWindow();
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/hotel.fxml"));
			Scene accueilScene = new Scene(loader.load());
			Navigation.history.put("home", accueilScene);
			stage.setTitle("ACCUEIL");
			stage.setScene(accueilScene);
			stage.show();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}



	@FXML
	private void ConfirmerInscription(ActionEvent event)
	{
		//informations recuperees
		String nom = NOM.getText();
		String prenom = PRENOM.getText();
		String mail = EMAIL.getText();
		String password = MDP.getText();
		LocalDate dateanniv = DATENAISSANCE.getValue();
		//controlle de la validite des informations
		if(!nom.isBlank() &&!prenom.isBlank()  &&!mail.isBlank() && !password.isBlank() && dateanniv!=null && !ClientDataBase.existsMail(mail))//mais il faut faire un controle sur la validite du format du mail
		{
			// The Client is built only after every field passed the checks above.
			Client client = new Client(nom, prenom, mail, password, dateanniv);	
			System.out.println(client);
			Alert alert = new Alert(AlertType.CONFIRMATION);
            alert.setTitle("Voici vos données");
            alert.setContentText(client.toString());
			alert.getDialogPane().setStyle("-fx-font-size: 12px;");
            alert.getDialogPane().setPrefWidth(600);
            alert.getDialogPane().setPrefHeight(300);
			// showAndWait blocks until the dialog closes; the button chosen is not read, so the
			// client is added either way.
			alert.showAndWait();
			Home(event);					
			ClientDataBase.addClient(client);
			// Checking again with the new credentials reports whether addClient actually stored
			// the client.
			if(ClientDataBase.exists(client.getEmail(), client.getPassword()))
			{
				Alert alert2 = new Alert(AlertType.INFORMATION);
				alert2.setTitle("Informations enregistrées");
				alert2.setContentText("Vos informations ont été enregistrées avec succès:\n Il ne vous reste plus qu'à vous connecter et à prendre du plaisir à réserver");
				alert2.getDialogPane().setStyle("-fx-font-size: 12px;");
				alert2.getDialogPane().setPrefWidth(600);
				alert2.getDialogPane().setPrefHeight(300);
				alert2.show();
			}else
			{
				Alert alert3 = new Alert(AlertType.ERROR);
				alert3.setTitle("Ereur");
				alert3.setHeaderText("Le client n'a pas été créé.");
				alert3.show();
			}
		} else
		{
			Alert alert = new Alert(AlertType.WARNING);
            alert.setTitle("Informations non valides");
			// If the email is taken the header says so, even when other fields are also missing.
			if(ClientDataBase.existsMail(mail))
			{
				alert.setHeaderText("L'adresse mail est déjà utilisée");
			}else 
			{
				alert.setHeaderText("Entrez des infos valides");
			}
			
			alert.show();
		}
	}
	/**
	 * Shows the welcome message only; it does nothing when nobody is logged in.
	 */
	private void UpdateInterface()
	{
	    if (Session.currentUser != null)
		{
	        Alert alert = new Alert(AlertType.INFORMATION);
	        alert.setTitle("Bienvenue");
	        alert.setHeaderText("Connexion réussie");
	        alert.setContentText("Bonjour " + Session.currentUser.prenom + " 👋\nBon séjour !");
	        alert.showAndWait(); // attend que tu cliques sur OK
	    }
	}
	//AFFICHAGE + SELECTION CHAMBRE 
    @FXML
    private void afficherPrixClassique() 
	{
        // Double.toString prints a decimal form, e.g. a price of 80 shows as 80.0.
        prixChambre.setText(Double.toString(Chambre.PRIX_CHAMBRE_CLASSIQUE));
        changerImageChambre("chambresimplee.jpg");
    }

    @FXML
    private void afficherPrixDouble() 
	{
        prixChambre.setText(Double.toString(Chambre.PRIX_CHAMBRE_DOUBLE));
        changerImageChambre("chambredouble.jpg");
    }

    @FXML
    private void afficherPrixVIP() 
	{
        prixChambre.setText(Double.toString(Chambre.PRIX_CHAMBRE_VIP));
        changerImageChambre("chambrevip.jpg");
    }
    /**
     * Looks the file up under /images/ on the classpath; if it is missing, the error goes to
     * stderr and the previous image stays.
     */
    private void changerImageChambre(String fichier) 
	{
        URL ressource = getClass().getResource("/images/" + fichier);
        if (ressource != null) {
            imageChambre.setImage(new Image(ressource.toExternalForm()));
        } else {
            System.err.println("Image introuvable : " + fichier);
        }
    }
    
	/**
	 * Without a user, the alert is shown and then the connexion view is loaded in place of
	 * booking.
	 */
	@FXML
	private void validerSelection(ActionEvent event)
	{
		if (Session.currentUser == null) {
			Alert alert2 = new Alert(AlertType.ERROR);
			alert2.setTitle("Erreur de connection");
			alert2.setHeaderText("Il faut se connecter");
			alert2.getDialogPane().setStyle("-fx-font-size: 12px;");
            alert2.getDialogPane().setPrefWidth(600);
            alert2.getDialogPane().setPrefHeight(300);
			alert2.showAndWait();
			Connecter(event);
		}else {
			LocalDate debut = dateArrivee.getValue();
			LocalDate fin = dateDepart.getValue();

			String type;
			// Both dates must be set and arrival must fall strictly before departure, so a
			// same-day stay is rejected.
			if(debut !=null && fin!=null && debut.isBefore(fin)) 
			{
				// The first selected radio button decides the type; with none selected the method
				// returns silently and changes nothing.
				if (chambreClassique.isSelected()) type = "CLASSIQUE";
				else if (chambreDouble.isSelected()) type = "DOUBLE";
				else if (suiteVIP.isSelected()) type = "VIP";
				else return;
				System.out.println(type);

				int prixNuit = Chambre.TYPES.get(type);
				int options = 0;
				String OPTIONS = "";
				if (petitDej.isSelected()) 
				{
					// Per-night surcharges are breakfast 5, WiFi 2 and parking 3. The label text
					// added to OPTIONS is what modifierReservation later searches with contains,
					// so both places must use the same wording.
					options+=5;
					OPTIONS+=" : Petit Dejeuner : ";
				}
				if (wifi.isSelected()) 
				{
					options+=2;
					OPTIONS+=" : WiFi : ";
				}
				if (parking.isSelected()) 
				{
					options+=3;
					OPTIONS+=" : Parking : ";
				}

				int nbNuit = Reservation.getDuree(debut,fin);
				// Example: a nightly price of 50 with breakfast and WiFi (7) over 3 nights gives
				// (50+7)*3 = 171.
				int total = (prixNuit+options)*nbNuit;
                // The default user is recognised by reference equality and always books at 0.
                if (Session.currentUser == Session.DEFAULT_USER) total=0;
				Chambre chambre = new Chambre(type, prixNuit, OPTIONS);
				Reservation reservation = new Reservation(Session.currentUser,chambre,total,debut,fin,chambre.getOptions());
				System.out.println(chambre.toString());
				// The informations tab opens and the selection tab locks, so the user moves
				// forward through the tabs one at a time.
				pageInformations.setDisable(false);
				panneauReservation.getSelectionModel().select(pageInformations);
				pageSelection.setDisable(true);
				// The list is replaced by the earlier cart entries before the new reservation joins
				// the cart, so no entry is listed twice.
				if (!Session.panier.listeReservations.isEmpty())
				{
					listeReservations.getItems().setAll(Session.panier.listeReservations);
				}

				Session.panier.listeReservations.add(reservation);
				// Row numbers come from the cell index, so they are positions in the list and
				// shift after a deletion.
				listeReservations.setCellFactory(listView -> new ListCell<Reservation>() {
					@Override
					protected void updateItem(Reservation item, boolean empty) {
						super.updateItem(item, empty);
						if (empty || item == null) {
							setText(null);
						} else {
							setText("Reservation n°" + (getIndex() + 1) + "\n" + item.toString());
						}
					}
				});
				
				listeReservations.getItems().add(reservation);
				// The label shows the cart total rather than a sum over the list rows.
				prixTotalReservations.setText(String.valueOf(Session.panier.total())+" €");

			}else{
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("Erreur de dates");
                alert.setHeaderText("Il faut saisir des dates valides ( arrivée avant le départ )");
                alert.getDialogPane().setStyle("-fx-font-size: 12px;");
                alert.getDialogPane().setPrefWidth(600);
                alert.getDialogPane().setPrefHeight(300);
                alert.showAndWait();
            }
		}
	}

	/**
	 * Opens payment, locks informations, and shows the cart total together with the user's details
	 * for confirmation.
	 */
	@FXML
	private void validerInformations(ActionEvent event){
		pagePaiement.setDisable(false);
		panneauReservation.getSelectionModel().select(pagePaiement);
		pageInformations.setDisable(true);
		prixTotalPaiement.setText(String.valueOf(Session.panier.total())+" €");
		infosPerso.setText(Session.currentUser.toString());
	}

	@FXML
	private void retourPageSelection(ActionEvent event) {
		pageSelection.setDisable(false);
		panneauReservation.getSelectionModel().select(pageSelection);
		pageInformations.setDisable(true);
	}

	@FXML
	private void validerPaiement(ActionEvent event){
		// A normal user needs a total above 0, so an empty cart is refused; the default user
		// passes because its totals are always 0.
		if(Session.panier.total()>0 || Session.currentUser == Session.DEFAULT_USER)
		{
			if(confirmInfos.isSelected()){
				Alert alert = new Alert(AlertType.CONFIRMATION);
				alert.setHeaderText("Êtes-vous sûr ?");
				ButtonType oui = new ButtonType("Oui");
				ButtonType non = new ButtonType("Non");
				alert.getButtonTypes().setAll(oui, non);
				Optional<ButtonType> result = alert.showAndWait();
				// Only an explicit "Non" cancels; closing the dialog without choosing leaves the
				// result empty and the payment goes ahead.
				if (result.isPresent() && result.get() == non)
				{
					return;
				}
				pagePaiement.setDisable(true);
				// Each cart booking is saved, then the ticket is built from the cart; the cart is
				// cleared only afterwards because creerTicket reads it.
				for (Reservation r:Session.panier.listeReservations)
				{
					ReservationDataBase.addReservation(r);
				}
				TicketPDF.creerTicket(Session.panier);
				Session.panier.listeReservations.clear();
				Home(event);

			} else{
                Alert alert = new Alert(AlertType.INFORMATION);
                alert.setHeaderText("Veuillez confirmer vos infos");
                alert.show();
            }
		} else {
			Alert alert = new Alert(AlertType.ERROR);
			alert.setHeaderText("La commande est invalide");
			alert.show();
		}

	}

	//formats saisies
	private void configurerChampsBancaires() {
		// Caret and selection moves pass through unchanged. For text edits, every digit of the
		// proposed text is kept and any 17th digit is refused. The whole field is then rewritten
		// and the caret placed at the end.
		numCB.setTextFormatter(new TextFormatter<>(change -> {
			if (!change.isContentChange()) return change;
			String chiffres = change.getControlNewText().replaceAll("\\D", "");
			if (chiffres.length() > 16) return null;

			// chiffres groupes par 4, separes par un espace
			String format = chiffres.replaceAll("(.{4})(?=.)", "$1 ");
			change.setRange(0, change.getControlText().length());
			change.setText(format);
			change.setCaretPosition(format.length());
			change.setAnchor(format.length());
			return change;
		}));
		nomCB.setTextFormatter(new TextFormatter<>(change -> {
			String texte = change.getControlNewText();
			// Letters of any script, spaces, apostrophes and hyphens are accepted. Only the newly
			// typed text is upper-cased, with Locale.ROOT so the result does not vary with the
			// system language.
			if (!texte.matches("[\\p{L} '\\-]*")) return null;
			change.setText(change.getText().toUpperCase(Locale.ROOT));
			return change;
		}));
		// Accepts at most four digits in MMYY form. The month is checked once two digits exist, so
		// 13 is refused while a lone 1 is allowed. A slash goes in after the month, e.g. 1225
		// becomes 12/25.
		dateCB.setTextFormatter(new TextFormatter<>(change -> {
			if (!change.isContentChange()) return change;
			String chiffres = change.getControlNewText().replaceAll("\\D", "");
			if (chiffres.length() > 4) return null;
			if (chiffres.length() >= 2) {
				int mois = Integer.parseInt(chiffres.substring(0, 2));
				if (mois < 1 || mois > 12) return null;
			}
			String format = chiffres.length() > 2 ? chiffres.substring(0, 2) + "/" + chiffres.substring(2) : chiffres;

			change.setRange(0, change.getControlText().length());
			change.setText(format);
			change.setCaretPosition(format.length());
			change.setAnchor(format.length());
			return change;
		}));


		// At most three digits; any other edit is refused and nothing is reformatted.
		CVV.setTextFormatter(new TextFormatter<>(change ->
				change.getControlNewText().matches("\\d{0,3}") ? change : null
		));
	}

	/**
	 * Logs in as the default user without a password, then calls initialize to switch the header
	 * buttons on the current scene.
	 */
	@FXML
	private void autoConnect()
    {
		Session.currentUser = Session.DEFAULT_USER;
        UpdateInterface();
		initialize();
	}

	/**
	 * Emptying the cart and the user together means the next login starts fresh; initialize then
	 * puts the log-in buttons back.
	 */
	@FXML
	private void deconnexion()
	{
		Session.currentUser = null;
		Session.panier.listeReservations.clear();
		initialize();
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setHeaderText("Vous avez été déconnecté avec succés");
		alert.show();
	}

	/**
	 * Moves TOUT 200 px down or back up over one second. When the side panel is open it is closed
	 * first. Each flag is flipped before calling the other method, so modifierInfos takes its
	 * closing branch and never calls back here.
	 */
	@FXML
	private void mesDonnees()
	{
		donneesCompte.setText(Session.currentUser.toString());
		TranslateTransition tt = new TranslateTransition(Duration.millis(1000), TOUT);
		if (!descendu) {
			tt.setByY(200);
			descendu = true;
			donneesCompte.setVisible(true);
			donnees.setVisible(false);
			if(glisse)
			{
				modifierInfos();
			}
		} else {
			tt.setByY(-200);
			descendu = false;
			donneesCompte.setVisible(false);
			donnees.setVisible(true);

		}
		tt.setInterpolator(Interpolator.EASE_BOTH);
		tt.play();
	}
	/**
	 * Reopens room selection to add another booking; the cart and its list keep their entries.
	 */
	@FXML
	private void addLine(ActionEvent event)
	{
		pageSelection.setDisable(false);
		panneauReservation.getSelectionModel().select(pageSelection);
	}

	/**
	 * The selected booking is removed from both the cart and the list so the two stay matched, and
	 * the total is recomputed from the cart.
	 */
	@FXML
	private void deleteLine()
	{
		Reservation selected = listeReservations.getSelectionModel().getSelectedItem();
		if (selected != null) {
			Session.panier.listeReservations.remove(selected);
			listeReservations.getItems().remove(selected);
			prixTotalReservations.setText(String.valueOf(Session.panier.total())+" €");
		} else
		{
			Alert alert = new Alert(AlertType.INFORMATION);
			alert.setHeaderText("Selectionnez une ligne");
			alert.show();
		}
	}

	@FXML
	private void retirerTout()
	{
		Session.panier.listeReservations.clear();
		listeReservations.getItems().clear();
		// The total label is emptied rather than set to 0 €.
		prixTotalReservations.setText("");
	}

	/**
	 * Slides the panel 700 px right or back over 1.5 s and closes the account panel if it is down.
	 * glisse is set before that call, so mesDonnees cannot loop back here.
	 */
	@FXML
	private void modifierInfos()
	{
		texteModif.setText(Session.currentUser.toString());
		TranslateTransition tt = new TranslateTransition(Duration.millis(1500), slide);
		if (!glisse) {
			tt.setByX(700);
			glisse = true;
			texteModif.setVisible(true);
			infosModif.setVisible(false);
			if(descendu)
			{
				mesDonnees();
			}
		} else {
			tt.setByX(-700);
			glisse = false;
			texteModif.setVisible(false);
			infosModif.setVisible(true);

		}
		tt.setInterpolator(Interpolator.EASE_BOTH);
		tt.play();
	}
	/**
	 * Moves slide 650 px left or back over three seconds and closes the account panel if it is
	 * down.
	 */
	@FXML
	private void imagesVilla()
	{
		TranslateTransition tt = new TranslateTransition(Duration.seconds(3), slide);
		if (!fleches) {
			tt.setByX(-650);
			fleches = true;
			if(descendu)
			{
				mesDonnees();
			}
		} else {
			tt.setByX(650);
			fleches = false;
		}
		tt.setInterpolator(Interpolator.EASE_BOTH);
		tt.play();

	}

	@FXML
	private void afficherAllReservations()
    {
		// Reloads the user's bookings from the database into the session user before listing them.
		Session.currentUser.mesReservations = ClientDataBase.getReservations(Session.currentUser);
		allReservations.setCellFactory(listView -> new ListCell<Reservation>() {
			@Override
			protected void updateItem(Reservation item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || item == null) {
					setText(null);
				} else {
					setText("Reservation n°" + (getIndex() + 1) +"\n"+ item.toString());
				}
			}
		});
		// Rows are added to whatever the list already contains.
		for (Reservation r:Session.currentUser.mesReservations)
		{
			allReservations.getItems().add(r);
		}

	}

	@FXML
	private void modifierReservation()
	{
		// Nothing happens without a selection. Otherwise the booking goes to
		// Session.reservationAModifier and the form is filled from it.
		Reservation selected = allReservations.getSelectionModel().getSelectedItem();
		System.out.println(selected);
		if (selected == null) return;
		Session.reservationAModifier = selected;
		pageModifier.setDisable(false);
		panneauModification.getSelectionModel().select(pageModifier);
		pageSelectionModif.setDisable(true);
		if (selected.getChambre().getType().equals("CLASSIQUE")) chambreClassique.setSelected(true);
		else if (selected.getChambre().getType().equals("DOUBLE")) chambreDouble.setSelected(true);
		else if (selected.getChambre().getType().equals("VIP")) suiteVIP.setSelected(true);
		prixChambre.setText(String.valueOf(selected.getChambre().getPrix()));
		// Options are restored by searching the stored options text for the labels that
		// validerSelection writes.
		parking.setSelected(selected.getOptions().contains("Parking"));
		petitDej.setSelected(selected.getOptions().contains("Petit Dejeuner"));
		wifi.setSelected(selected.getOptions().contains("WiFi"));
		annulerReservation.setSelected(false);
		dateArrivee.setValue(selected.getDateDebut());
		dateDepart.setValue(selected.getDateFin());

	}

	@FXML
	private void retourSelectionModif()
	{
		pageSelectionModif.setDisable(false);
		panneauModification.getSelectionModel().select(pageSelectionModif);
		pageModifier.setDisable(true);
	}


	//MODIFICATION
	@FXML
	private void validerModifReservation(ActionEvent event)
	{
		ancien = Session.reservationAModifier;
		// Cancelling looks up the stored number using the old booking's client id, type, price,
		// dates and options, then deletes it. The refund ticket pairs it with a booking of type
		// "---", price 0 and today's dates, and refunds the full old price.
		if(annulerReservation.isSelected()){
			ReservationDataBase.deleteReservation(ReservationDataBase.getNum(ClientDataBase.getIdByMail(Session.currentUser.getEmail()), ancien.getChambre().getType(), ancien.getPrixTotal(), ancien.getDateDebut(),ancien.getDateFin(),ancien.getOptions()));

            Home(event);
            TicketPDF.reservationAnnulee = new Reservation(Session.currentUser, new Chambre("---",0,"---"),0,LocalDate.now(),LocalDate.now(),"---");
            TicketPDF.creerTicketRemboursement(ancien,TicketPDF.reservationAnnulee,ancien.getPrixTotal());
            return;
		}
        // The copy starts from the old values; the old booking stays untouched for the lookup and
        // comparison below.
        Chambre nvChambre = new Chambre(ancien.getChambre().getType(),ancien.getChambre().getPrix(),ancien.getChambre().getOptions());
        nouvelle = new Reservation(ancien.getClient(),nvChambre,ancien.getPrixTotal(), ancien.getDateDebut(),ancien.getDateFin(),ancien.getOptions());


		LocalDate debut = dateArrivee.getValue();
		LocalDate fin = dateDepart.getValue();

		String type;
		// Same date rule and per-night pricing as validerSelection.
		if(debut !=null && fin!=null && debut.isBefore(fin)) 
		{
			if (chambreClassique.isSelected()) type = "CLASSIQUE";
			else if (chambreDouble.isSelected()) type = "DOUBLE";
			else if (suiteVIP.isSelected()) type = "VIP";
			else return;
			System.out.println(type);

			int prixNuit = Chambre.TYPES.get(type);
			int options = 0;
			String OPTIONS = "";
			if (petitDej.isSelected())
			{
				options+=5;
				OPTIONS+=" : Petit Dejeuner : ";
			}
			if (wifi.isSelected())
			{
				options+=2;
				OPTIONS+=" : WiFi : ";
			}
			if (parking.isSelected())
			{
				options+=3;
				OPTIONS+=" : Parking : ";
			}

			int nbNuit = Reservation.getDuree(debut,fin);
			int total = (prixNuit+options)*nbNuit;
            if (Session.currentUser == Session.DEFAULT_USER) total=0;

            nouvelle.getChambre().setType(type);
            nouvelle.getChambre().setPrix(prixNuit);
            nouvelle.getChambre().setOptions(OPTIONS);
            nouvelle.setPrixTotal(total);
            nouvelle.setDateDebut(debut);
            nouvelle.setDateFin(fin);
            nouvelle.setOptions(nouvelle.getChambre().getOptions());
			System.out.println(nouvelle.toString());
            System.out.println(ancien.getChambre().getType());

            // The lookup must use the old booking's values, since those are what the database
            // holds; the number is kept in a field for the confirm handlers.
            numReservation = ReservationDataBase.getNum(ClientDataBase.getIdByMail(ancien.getClient().getEmail()), ancien.getChambre().getType(), ancien.getPrixTotal(), ancien.getDateDebut(),ancien.getDateFin(),ancien.getOptions());
            System.out.println("ancien= "+ancien.getPrixTotal()+" nouveau= "+nouvelle.getPrixTotal());
            // Example: old 300 and new 240 opens the refund tab showing 60 €. A dearer booking
            // opens the extra-payment tab instead, and an equal price saves at once with a simple
            // ticket.
            if (ancien.getPrixTotal() > nouvelle.getPrixTotal())
            {
                pageRemboursement.setDisable(false);
                pageRemboursement.setText("Remboursement");
                prixTotalRemboursement.setText((ancien.getPrixTotal()-nouvelle.getPrixTotal())+" €");
                panneauModification.getSelectionModel().select(pageRemboursement);
                pageModifier.setDisable(true);
            } else if(ancien.getPrixTotal() < nouvelle.getPrixTotal())
            {
                pageRajout.setDisable(false);
                pageRajout.setText("Rajout");
                prixTotalRajout.setText((nouvelle.getPrixTotal()-ancien.getPrixTotal())+" €");
                panneauModification.getSelectionModel().select(pageRajout);
                pageModifier.setDisable(true);
            } else {
                ReservationDataBase.updateReservation(numReservation,nouvelle);
                Home(event);
                TicketPDF.creerTicketModificationSimple(ancien,nouvelle);


            }

		}else{
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("Erreur de dates");
			alert.setHeaderText("Il faut saisir des dates valides ( arrivée avant le départ )");
			alert.getDialogPane().setStyle("-fx-font-size: 12px;");
			alert.getDialogPane().setPrefWidth(600);
			alert.getDialogPane().setPrefHeight(300);
			alert.showAndWait();
		}

	}

	/**
	 * Returns to the edit tab and locks both payment tabs, emptying their titles.
	 */
	@FXML
    private void retourModif()
    {
        pageModifier.setDisable(false);
        panneauModification.getSelectionModel().select(pageModifier);
        pageRajout.setDisable(true);
        pageRajout.setText("");
        pageRemboursement.setDisable(true);
        pageRemboursement.setText("");

    }

	/**
	 * The refund is recomputed from the two bookings, then saved only once the bank details box is
	 * ticked and the user confirms.
	 */
	@FXML
    private void confirmRemboursement(ActionEvent event)
    {
        int prix = ancien.getPrixTotal()-nouvelle.getPrixTotal();
        if(prix>0 || Session.currentUser == Session.DEFAULT_USER)
        {
            if (validRIB.isSelected()) {
                Alert alert = new Alert(AlertType.CONFIRMATION);
                alert.setHeaderText("Êtes-vous sûr ?");
                ButtonType oui = new ButtonType("Oui");
                ButtonType non = new ButtonType("Non");
                alert.getButtonTypes().setAll(oui, non);
                Optional<ButtonType> result = alert.showAndWait();
                if (result.isPresent() && result.get() == non) {
                    return;
                }
                pageRemboursement.setDisable(true);
                ReservationDataBase.updateReservation(numReservation, nouvelle);
                Home(event);

                TicketPDF.creerTicketRemboursement(ancien,nouvelle,prix);

            } else {
                Alert alert = new Alert(AlertType.INFORMATION);
                alert.setHeaderText("Veuillez valider le RIB");
                alert.show();
            }
        } else {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setHeaderText("La commande est invalide mec");
            alert.show();
        }
    }

    /**
     * Unlike the refund, no bank-details box is checked here; the difference is saved after
     * confirmation and the extra-payment ticket is created.
     */
    @FXML
    private void confirmRajout(ActionEvent event)
    {
        int prix = nouvelle.getPrixTotal()-ancien.getPrixTotal();
        if(prix>0 || Session.currentUser == Session.DEFAULT_USER) {
            Alert alert = new Alert(AlertType.CONFIRMATION);
            alert.setHeaderText("Êtes-vous sûr ?");
            ButtonType oui = new ButtonType("Oui");
            ButtonType non = new ButtonType("Non");
            alert.getButtonTypes().setAll(oui, non);
            Optional<ButtonType> result = alert.showAndWait();
            if (result.isPresent() && result.get() == non) {
                return;
            }
            pageRajout.setDisable(true);
            ReservationDataBase.updateReservation(numReservation, nouvelle);
            Home(event);
            TicketPDF.creerTicketRajout(ancien,nouvelle,prix);

        } else {
            Alert alert = new Alert(AlertType.ERROR);
            alert.setHeaderText("La commande est invalide");
            alert.show();
        }
    }



}
