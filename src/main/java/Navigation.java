import java.util.HashMap;
import java.util.Map;

import javafx.scene.Scene;

/**
 * Scènes de l'application, rangées par nom.
 */
public class Navigation {

    /**
     * Keyed by scene name, such as "accueil"; putting an existing name replaces that scene.
     */
    public static Map<String, Scene> history = new HashMap<>();

}
