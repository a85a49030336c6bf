/*
 * Stand-in for the installer framework's home. Everything is read from one metadata file,
 * inventory/home.properties, on each getHome:
 *   distributions=d1,d2                     dist.<d>.pomGen=true|false
 *   dist.<d>.dirs=<directory>,...           (the distribution's directory mappings)
 *   dist.<d>.featureSets=<fs>,...           dist.<d>.installed=<fs>,...
 *   dist.<d>.upgrades.<fs>=<name>:<version>,... (feature sets <fs> upgrades in that distribution)
 *   fs.<fs>.version, fs.<fs>.status (installed|upgraded|available), fs.<fs>.components=<comp>,...
 *   comp.<c>.version, comp.<c>.files=<home-relative member file>,...
 *   lib.<home-relative generated library>=<type>,<owner feature set or component>
 */
package com.oracle.cie.gdr;

import com.oracle.cie.gdr.dao.cpd.Component;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.utils.GdrException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class Home
{
  private final Path _path;
  private final Properties _meta;
  private final List<DistributionTarget> _distributions = new ArrayList<>();

  private Home(Path path, Properties meta)
  {
    _path = path;
    _meta = meta;
    for(String name : list("distributions"))
      _distributions.add(new DistributionTarget(this, name));
  }

  public static Home getHome(Path path) throws GdrException
  {
    try
    {
      return new Home(path, load(metadataFile(path)));
    }
    catch(IOException e)
    {
      throw new GdrException("Unable to read the metadata of home " + path, e);
    }
  }

  public Collection<DistributionTarget> getInstalledDistributions()
  {
    return _distributions;
  }

  public ClassLoader getClassLoader()
  {
    return Home.class.getClassLoader();
  }

  public Path getMetaDataHome()
  {
    return _path.resolve("inventory");
  }

  public boolean isFederatedHome()
  {
    return Boolean.parseBoolean(_meta.getProperty("federated"));
  }

  public Path getHomePath()
  {
    return _path;
  }

  public String get(String key)
  {
    return _meta.getProperty(key, "");
  }

  public List<String> list(String key)
  {
    return split(_meta.getProperty(key));
  }

  public Component component(String name)
  {
    return component(_meta, name);
  }

  public FeatureSet featureSet(String name, String version)
  {
    String status = get("fs." + name + ".status");
    return new FeatureSet(name, version, FeatureSet.Status.valueOf(status.isEmpty() ? "AVAILABLE" : status.toUpperCase()));
  }

  /** Generated libraries: home-relative path to {type, owner}, sorted by path. */
  public Map<String, String[]> libraries()
  {
    Map<String, String[]> libraries = new TreeMap<>();
    for(String key : _meta.stringPropertyNames())
      if(key.startsWith("lib.") && !key.contains("@"))
        libraries.put(key.substring(4), split(_meta.getProperty(key)).toArray(new String[0]));
    return libraries;
  }

  public static Component component(Properties meta, String name)
  {
    return new Component(name, meta.getProperty("comp." + name + ".version"), split(meta.getProperty("comp." + name + ".files")));
  }

  public static List<String> split(String value)
  {
    return value == null || value.isBlank() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.trim().split("\\s*,\\s*")));
  }

  public static Path metadataFile(Path home)
  {
    return home.resolve("inventory").resolve("home.properties");
  }

  public static Properties load(Path file) throws IOException
  {
    Properties properties = new Properties();
    try(Reader reader = Files.newBufferedReader(file))
    {
      properties.load(reader);
    }
    return properties;
  }

  public static void store(Properties properties, Path file) throws IOException
  {
    try(Writer writer = Files.newBufferedWriter(file))
    {
      properties.store(writer, "home metadata");
    }
  }

  /** Sets a key, or removes it for an empty value. */
  public static void set(Properties properties, String key, String value)
  {
    if(value.isEmpty())
      properties.remove(key);
    else
      properties.setProperty(key, value);
  }
}
