// Stand-in for the installer framework's regeneration installer: the home and the metadata cache processors read.
package com.oracle.cie.gdr.installation;

import com.oracle.cie.common.dao.DataHandlerException;
import com.oracle.cie.dependency.DependencyException;
import com.oracle.cie.gdr.Home;
import com.oracle.cie.gdr.dao.cpd.Component;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.libraries.LibraryTargetHolder;
import com.oracle.cie.gdr.utils.GdrException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class RegenInstallerWrapper
{
  private final Home _home;
  private final Map<FeatureSet, Collection<Component>> _components = new HashMap<>();

  public RegenInstallerWrapper(Home home)
  {
    _home = home;
  }

  public abstract Map<FeatureSet, LibraryTargetHolder> getLibraryTargets()
      throws GdrException, DataHandlerException, DependencyException, IOException;

  public void addMetadataCache(Map<FeatureSet, Collection<Component>> components)
  {
    _components.putAll(components);
  }

  public Map<FeatureSet, Collection<Component>> getMetadataCache()
  {
    return _components;
  }

  public Home getHome()
  {
    return _home;
  }
}
