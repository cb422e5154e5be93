/*
 * Holds a room's type, nightly price and options, with a fixed table mapping the three allowed
 * type names to their prices.
 */
package model;

import java.util.HashMap;
import java.util.Map;

public class Chambre{

    // Constantes
    public static final int PRIX_CHAMBRE_CLASSIQUE  = 78;
    public static final int PRIX_CHAMBRE_DOUBLE   = 132;
    public static final int PRIX_CHAMBRE_VIP = 330;

    //Types de chambre autorisés
    public static final Map<String, Integer> TYPES = new HashMap<>();
    static {
        // Keys are upper-case names, so TYPES.get("DOUBLE") gives 132 and any other spelling gives
        // null.
        TYPES.put("CLASSIQUE", PRIX_CHAMBRE_CLASSIQUE);
        TYPES.put("DOUBLE", PRIX_CHAMBRE_DOUBLE);
        TYPES.put("VIP",  PRIX_CHAMBRE_VIP);
    }

    // Attributs
    private String type;
    private int prix;
    private String options;

    // Constructeur
    public Chambre(String type, int prix,String options) {
        this.type = type;
        // The price is kept as passed in and is not looked up from TYPES.
        this.prix = prix;
        this.options = options;
    }

    // Getters
    public String getType() { return type; }
    public int getPrix() { return prix; }
    public String getOptions() { return options; }

    // Setters
    public void setType(String type) { this.type = type; }
    public void setPrix(int prix) { this.prix = prix; }
    public void setOptions(String options) { this.options = options; }

    // ToString
    @Override
    public String toString() {
        // Shows the price as whole euros followed by the € sign, for example 330€ for a VIP room.
        return "🛏 Chambre " + type + " | 💰 " + prix + "€ | ⚙️ " + options;
    }
}
