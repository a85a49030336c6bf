// Stand-in for the installer framework's library generation error.
package com.oracle.cie.gdr.libraries;

public class LibraryException extends Exception
{
  public LibraryException(String message)
  {
    super(message);
  }

  public LibraryException(Throwable cause)
  {
    super(cause);
  }

  public LibraryException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
