/* Stand-in for the IDE's image helper: loads an icon from a URL. */
package oracle.ide.util;

import java.net.URL;

import javax.swing.ImageIcon;

public class GraphicsUtils {
    public static ImageIcon createImageIcon(URL url) {
        return new ImageIcon(url);
    }
}
