// Stand-in for the installer framework's directory mapping: a directory of the home a distribution owns.
package com.oracle.cie.gdr.dao.dbd;

public record Mapping(String directory)
{
  public String getDirectory()
  {
    return directory;
  }
}
