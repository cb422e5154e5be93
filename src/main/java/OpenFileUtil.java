/*
 * Checks that the desktop can open files, then hands the path to the default viewer on a separate
 * thread, so openFile returns at once without waiting for the viewer.
 */
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Opens a written file with the desktop's default viewer.
 */
public class OpenFileUtil {

    /**
     * Throws when the desktop cannot open files, for example on a headless machine; the file stays
     * as it is. The viewer is launched on its own thread, since the desktop call can block for
     * good when no viewer answers, and the JavaFX thread must not wait for it.
     */
    public static void openFile(String chemin) throws IOException {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
            throw new IOException("Aucun lecteur disponible pour ouvrir : " + chemin);
        }
        Thread ouverture = new Thread(() -> {
            try {
                Desktop.getDesktop().open(new File(chemin));
            } catch (Exception e) {
                // Failures here happen after openFile has returned, so they are only printed and
                // never reach the caller.
                e.printStackTrace();
            }
        }, "ouverture-pdf");
        ouverture.setDaemon(true);
        ouverture.start();
    }
}
