// Stand-in for the installer framework's library targets of one feature set: component and feature set libraries.
package com.oracle.cie.gdr.libraries;

import com.oracle.cie.gdr.Mode;
import com.oracle.cie.gdr.dao.ftr.FeatureLibrary;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LibraryTargetHolder
{
  private final FeatureSet _feature;
  private final Map<LibraryKey, List<LibraryTarget>> _targets = new LinkedHashMap<>();
  private final Map<LibraryKey, FeatureLibrary> _featureLibraries = new LinkedHashMap<>();

  public LibraryTargetHolder(FeatureSet feature)
  {
    _feature = feature;
  }

  public void addLibraryTarget(LibraryKey key, LibraryTarget target)
  {
    _targets.computeIfAbsent(key, k -> new ArrayList<>()).add(target);
  }

  public void addFeatureLibrary(LibraryKey key, FeatureLibrary library)
  {
    _featureLibraries.put(key, library);
  }

  public FeatureSet getFeature()
  {
    return _feature;
  }

  public Set<LibraryKey> getLibraryKeys()
  {
    return _targets.keySet();
  }

  public List<LibraryTarget> getLibraryTargets(LibraryKey key)
  {
    return _targets.get(key);
  }

  public Set<LibraryKey> getFeatureLibraryKeys()
  {
    return _featureLibraries.keySet();
  }

  public FeatureLibrary getFeatureLibrary(LibraryKey key)
  {
    return _featureLibraries.get(key);
  }

  public String getProductHome(FeatureLibrary library, Mode mode)
  {
    return library.productHome();
  }

  public List<String> getFeaturesetJarLocations(LibraryKey key)
  {
    return List.of(_featureLibraries.get(key).location());
  }
}
