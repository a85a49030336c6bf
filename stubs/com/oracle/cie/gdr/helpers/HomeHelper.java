// Stand-in for the installer framework's home queries over installed feature sets and components.
package com.oracle.cie.gdr.helpers;

import com.oracle.cie.gdr.DistributionTarget;
import com.oracle.cie.gdr.dao.cpd.Component;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.services.ServiceHolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HomeHelper
{
  /** Per feature set of the distribution, its components installed in the home (those with a compDef.xml). */
  public static Map<FeatureSet, Collection<Component>> getInstalledComponents(DistributionTarget dist, ServiceHolder services, Path metaDataHome)
  {
    Map<FeatureSet, Collection<Component>> installed = new LinkedHashMap<>();
    for(FeatureSet featureSet : dist.getFeatureSets())
    {
      List<Component> components = new ArrayList<>();
      for(String name : dist.home().list("fs." + featureSet.getName() + ".components"))
        if(Files.exists(metaDataHome.resolve("Components").resolve(name).resolve("compDef.xml")))
          components.add(dist.home().component(name));
      installed.put(featureSet, components);
    }
    return installed;
  }

  /** The distribution's installed feature sets, taken from the home-wide merged set. */
  public static Set<FeatureSet> getInstalledFeaturesets(DistributionTarget dist, FeatureSetHelper helper, Set<FeatureSet> installedFeatures)
  {
    Set<FeatureSet> featureSets = new LinkedHashSet<>();
    for(FeatureSet featureSet : installedFeatures)
      if(dist.getInstalledFeatureSets().contains(featureSet))
        featureSets.add(featureSet);
    return featureSets;
  }

  /** Installed feature sets that no distribution of this home installed: they live in the external home. */
  public static Set<FeatureSet> getExternalDummyFeatures(Collection<DistributionTarget> dists)
  {
    Set<FeatureSet> installed = new HashSet<>();
    for(DistributionTarget dist : dists)
      installed.addAll(dist.getInstalledFeatureSets());
    Set<FeatureSet> external = new LinkedHashSet<>();
    for(DistributionTarget dist : dists)
      for(FeatureSet featureSet : dist.getFeatureSets())
        if(featureSet.getStatus().isInstalled() && !installed.contains(featureSet))
          external.add(featureSet);
    return external;
  }
}
