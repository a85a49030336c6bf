// Stand-in for the installer framework's library target: a component's generated library under a product home.
package com.oracle.cie.gdr.libraries;

import com.oracle.cie.gdr.Mode;
import com.oracle.cie.gdr.dao.cpd.Component;

import java.util.List;

public record LibraryTarget(Component component, String productHome, String location)
{
  public Component getComponent()
  {
    return component;
  }

  public String getProductHome(Mode mode)
  {
    return productHome;
  }

  public List<String> getLibraryJarLocations()
  {
    return List.of(location);
  }
}
