// Stand-in for the installer framework's general error.
package com.oracle.cie.gdr.utils;

public class GdrException extends Exception
{
  public GdrException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
