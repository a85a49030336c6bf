/* Stand-in for the host runtime's logger: a thin layer over java.util.logging. */
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps a java.util.logging logger named after the given class, and each method passes its message
 * on at the matching level.
 */
public class ADFLogger {
    private final Logger logger;

    private ADFLogger(Logger logger) {
        this.logger = logger;
    }

    public static ADFLogger createADFLogger(Class<?> c) {
        return new ADFLogger(Logger.getLogger(c.getName()));
    }

    public void finest(String msg) { logger.finest(msg); }
    public void finer(String msg) { logger.finer(msg); }
    public void fine(String msg) { logger.fine(msg); }
    public void info(String msg) { logger.info(msg); }
    public void warning(String msg) { logger.warning(msg); }
    public void info(String msg, Throwable t) { logger.log(Level.INFO, msg, t); }
    public void warning(String msg, Throwable t) { logger.log(Level.WARNING, msg, t); }
    public void warning(Throwable t) { logger.log(Level.WARNING, String.valueOf(t), t); }
}
