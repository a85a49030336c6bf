// Stand-in for the installer framework's library types: a manifest-only jar, or none (not generated).
package com.oracle.cie.gdr.libraries;

public enum LibraryType
{
  JAR, NONE;

  public boolean isNone()
  {
    return this == NONE;
  }

  public JarLibraryHandler getHandler()
  {
    return isNone() ? null : new JarLibraryHandler();
  }
}
