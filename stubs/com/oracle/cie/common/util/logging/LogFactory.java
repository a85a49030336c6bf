// Stand-in for the installer framework's logging setup: console logging at a level.
package com.oracle.cie.common.util.logging;

import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public class LogFactory
{
  private static final LogFactory FACTORY = new LogFactory();

  public static LogFactory getFactory()
  {
    return FACTORY;
  }

  /** Replaces the root handlers with one writing "LEVEL: message" lines to stdout (else stderr). */
  public void setupLogging(String log, String level)
  {
    Logger root = Logger.getLogger("");
    for(Handler handler : root.getHandlers())
      root.removeHandler(handler);
    Formatter formatter = new Formatter()
    {
      @Override
      public String format(LogRecord record)
      {
        return record.getLevel() + ": " + formatMessage(record) + System.lineSeparator();
      }
    };
    Handler handler = new StreamHandler("stdout".equals(log) ? System.out : System.err, formatter)
    {
      @Override
      public synchronized void publish(LogRecord record)
      {
        super.publish(record);
        flush();
      }
    };
    handler.setLevel(Level.parse(level));
    root.addHandler(handler);
  }
}
