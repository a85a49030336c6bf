// Stand-in for the installer framework's feature set helper: builds library targets from the home's metadata.
package com.oracle.cie.gdr.helpers;

import com.oracle.cie.gdr.Home;
import com.oracle.cie.gdr.dao.cpd.Component;
import com.oracle.cie.gdr.dao.dbd.DirectoryMap;
import com.oracle.cie.gdr.dao.ftr.FeatureLibrary;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.libraries.LibraryKey;
import com.oracle.cie.gdr.libraries.LibraryTarget;
import com.oracle.cie.gdr.libraries.LibraryTargetHolder;
import com.oracle.cie.gdr.libraries.LibraryType;
import com.oracle.cie.gdr.services.ServiceHolder;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FeatureSetHelper
{
  private static final FeatureSetHelper INSTANCE = new FeatureSetHelper();

  public static FeatureSetHelper getInstance(ClassLoader loader)
  {
    return INSTANCE;
  }

  /**
   * A holder per feature set with the generated libraries, under the distribution's mapped
   * directories, that the feature set or one of its components owns. External feature sets get
   * an empty holder.
   */
  public Map<FeatureSet, LibraryTargetHolder> getLibraryTargets(Set<FeatureSet> featureSets, Set<FeatureSet> externalDummyFeatures,
                                                                 Home home, Map<FeatureSet, Collection<Component>> components,
                                                                 ServiceHolder services, DirectoryMap directoryMap)
  {
    Map<FeatureSet, LibraryTargetHolder> targets = new LinkedHashMap<>();
    for(FeatureSet featureSet : featureSets)
    {
      LibraryTargetHolder holder = new LibraryTargetHolder(featureSet);
      for(Map.Entry<String, String[]> library : home.libraries().entrySet())
      {
        String productHome = directoryMap.directoryOf(library.getKey());
        if(productHome == null)
          continue;
        LibraryKey key = new LibraryKey(library.getKey(), LibraryType.valueOf(library.getValue()[0].toUpperCase()));
        String location = library.getKey().substring(productHome.length() + 1);
        String owner = library.getValue()[1];
        if(owner.equals(featureSet.getName()))
          holder.addFeatureLibrary(key, new FeatureLibrary(productHome, location));
        for(Component component : components.getOrDefault(featureSet, List.of()))
          if(owner.equals(component.getName()))
            holder.addLibraryTarget(key, new LibraryTarget(component, productHome, location));
      }
      targets.put(featureSet, holder);
    }
    if(externalDummyFeatures != null)
      for(FeatureSet featureSet : externalDummyFeatures)
        targets.putIfAbsent(featureSet, new LibraryTargetHolder(featureSet));
    return targets;
  }
}
