// Stand-in for the installer framework's file utilities.
package com.oracle.cie.gdr.utils;

public class FileUtils
{
  /** The path with every / or \ replaced by the given separator. */
  public static String formatPath(String path, String separator)
  {
    return path.replace('\\', '/').replace("/", separator);
  }

  public static String formatPath(String path)
  {
    return formatPath(path, "/");
  }
}
