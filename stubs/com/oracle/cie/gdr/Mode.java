// Stand-in for the installer framework's operation mode.
package com.oracle.cie.gdr;

public enum Mode
{
  DEINSTALL
}
