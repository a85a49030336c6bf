/* Stands in for the intradoc host's log: writes to a java.util.logging logger named by the section. */
package intradoc.common;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Report {
    public static void info(String section, String msg, Throwable t) {
        Logger.getLogger(section).log(Level.INFO, msg, t);
    }

    public static void trace(String section, String msg, Throwable t) {
        Logger.getLogger(section).log(Level.FINE, msg, t);
    }

    public static void error(String section, String msg, Throwable t) {
        Logger.getLogger(section).log(Level.SEVERE, msg, t);
    }
}
