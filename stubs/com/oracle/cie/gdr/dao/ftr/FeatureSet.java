// Stand-in for the installer framework's feature set: name, version, status and upgrades.
package com.oracle.cie.gdr.dao.ftr;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FeatureSet
{
  public enum Status
  {
    INSTALLED, UPGRADED, AVAILABLE;

    public boolean isInstalled()
    {
      return this == INSTALLED;
    }
  }

  private final String _name;
  private final String _version;
  private final Status _status;
  private final List<FeatureSet> _upgrades = new ArrayList<>();
  private final List<FeatureSet> _upgradesInHome = new ArrayList<>();

  public FeatureSet(String name, String version, Status status)
  {
    _name = name;
    _version = version;
    _status = status;
  }

  public String getName()
  {
    return _name;
  }

  public String getVersion()
  {
    return _version;
  }

  public Status getStatus()
  {
    return _status;
  }

  public boolean isUpgrades()
  {
    return !_upgrades.isEmpty();
  }

  public List<FeatureSet> getUpgrades()
  {
    return _upgrades;
  }

  /** The upgraded feature sets that this home's metadata defines. */
  public List<FeatureSet> getUpgradesInHome()
  {
    return _upgradesInHome;
  }

  public void addUpgrades(FeatureSet featureSet)
  {
    if(!_upgrades.contains(featureSet))
      _upgrades.add(featureSet);
  }

  public void addUpgradesInHome(FeatureSet featureSet)
  {
    if(!_upgradesInHome.contains(featureSet))
      _upgradesInHome.add(featureSet);
  }

  public FeatureSet copy()
  {
    FeatureSet copy = new FeatureSet(_name, _version, _status);
    copy._upgrades.addAll(_upgrades);
    copy._upgradesInHome.addAll(_upgradesInHome);
    return copy;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof FeatureSet && _name.equals(((FeatureSet)o)._name) && Objects.equals(_version, ((FeatureSet)o)._version);
  }

  @Override
  public int hashCode()
  {
    return _name.hashCode();
  }

  @Override
  public String toString()
  {
    return _name + ":" + _version;
  }
}
