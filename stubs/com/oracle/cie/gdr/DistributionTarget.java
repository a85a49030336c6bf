// Stand-in for the installer framework's installed distribution, built from the home's metadata.
package com.oracle.cie.gdr;

import com.oracle.cie.gdr.dao.dbd.DirectoryMap;
import com.oracle.cie.gdr.dao.dbd.Distribution;
import com.oracle.cie.gdr.dao.dbd.Mapping;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;

import java.util.ArrayList;
import java.util.List;

public class DistributionTarget
{
  private final Home _home;
  private final Distribution _distribution;
  private final DirectoryMap _directoryMap;
  private final List<FeatureSet> _featureSets = new ArrayList<>();
  private final List<String> _installed;

  DistributionTarget(Home home, String name)
  {
    String prefix = "dist." + name + ".";
    _home = home;
    _distribution = new Distribution(name, Boolean.parseBoolean(home.get(prefix + "pomGen")));
    List<Mapping> mappings = new ArrayList<>();
    for(String directory : home.list(prefix + "dirs"))
      mappings.add(new Mapping(directory));
    _directoryMap = new DirectoryMap(mappings);
    for(String fs : home.list(prefix + "featureSets"))
    {
      FeatureSet featureSet = home.featureSet(fs, home.get("fs." + fs + ".version"));
      for(String upgrade : home.list(prefix + "upgrades." + fs))
      {
        String[] nameVersion = upgrade.split(":");
        FeatureSet upgraded = home.featureSet(nameVersion[0], nameVersion[1]);
        featureSet.addUpgrades(upgraded);
        if(nameVersion[1].equals(home.get("fs." + nameVersion[0] + ".version")))
          featureSet.addUpgradesInHome(upgraded);
      }
      _featureSets.add(featureSet);
    }
    _installed = home.list(prefix + "installed");
  }

  public Distribution getDistribution()
  {
    return _distribution;
  }

  public String getDistributionName()
  {
    return _distribution.getName();
  }

  public DirectoryMap getDirectoryMap()
  {
    return _directoryMap;
  }

  /** Every feature set of the distribution, installed or not. */
  public List<FeatureSet> getFeatureSets()
  {
    return _featureSets;
  }

  /** The feature sets this distribution installed. */
  public List<FeatureSet> getInstalledFeatureSets()
  {
    List<FeatureSet> installed = new ArrayList<>();
    for(FeatureSet featureSet : _featureSets)
      if(_installed.contains(featureSet.getName()))
        installed.add(featureSet);
    return installed;
  }

  public Home home()
  {
    return _home;
  }
}
