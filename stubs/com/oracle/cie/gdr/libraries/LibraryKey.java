// Stand-in for the installer framework's library key: a generated library's home-relative path and type.
package com.oracle.cie.gdr.libraries;

public record LibraryKey(String path, LibraryType type)
{
  public LibraryType getType()
  {
    return type;
  }
}
