// Stand-in for the installer framework's command-line parse error.
package com.oracle.cie.nextgen.common.inputs.impl;

public class InputHandlerException extends Exception
{
  public InputHandlerException(String message)
  {
    super(message);
  }
}
