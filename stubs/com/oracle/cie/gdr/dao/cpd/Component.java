// Stand-in for the installer framework's component: a name, a version and its member files.
package com.oracle.cie.gdr.dao.cpd;

import java.util.List;
import java.util.Objects;

public class Component
{
  private final String _name;
  private final String _version;
  private final List<String> _files;

  /** files are home-relative paths. */
  public Component(String name, String version, List<String> files)
  {
    _name = name;
    _version = version;
    _files = files;
  }

  public String getName()
  {
    return _name;
  }

  public String getVersion()
  {
    return _version;
  }

  public List<String> getFiles()
  {
    return _files;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof Component && _name.equals(((Component)o)._name) && Objects.equals(_version, ((Component)o)._version);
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
