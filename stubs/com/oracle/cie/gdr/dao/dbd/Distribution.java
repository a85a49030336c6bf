// Stand-in for the installer framework's distribution record.
package com.oracle.cie.gdr.dao.dbd;

public record Distribution(String name, boolean pomGen)
{
  public String getName()
  {
    return name;
  }

  public boolean hasPomGen()
  {
    return pomGen;
  }

  @Override
  public String toString()
  {
    return name;
  }
}
