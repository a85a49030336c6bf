// Stand-in for the installer framework's jar library handler: locates and writes manifest-only jars.
package com.oracle.cie.gdr.libraries;

import com.oracle.cie.gdr.Home;
import com.oracle.cie.gdr.Mode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarLibraryHandler
{
  private Home _home;
  private Mode _mode;

  public void setHome(Home home)
  {
    _home = home;
  }

  public void setMode(Mode mode)
  {
    _mode = mode;
  }

  public List<Path> getAbsoluteComponentJarPaths(LibraryKey key, LibraryTarget target)
  {
    return absolute(target.getProductHome(_mode), target.getLibraryJarLocations());
  }

  public List<Path> getAbsoluteFeaturesetJarPaths(LibraryKey key, LibraryTargetHolder holder)
  {
    return absolute(holder.getProductHome(holder.getFeatureLibrary(key), _mode), holder.getFeaturesetJarLocations(key));
  }

  private List<Path> absolute(String productHome, List<String> locations)
  {
    List<Path> paths = new ArrayList<>();
    for(String location : locations)
      paths.add(_home.getHomePath().resolve(productHome).resolve(location).toAbsolutePath().normalize());
    return paths;
  }

  /** Writes a manifest-only jar whose Class-Path lists the members relative to the jar. */
  public void write(Path jar, String owner, String version, List<Path> members) throws IOException
  {
    StringBuilder classPath = new StringBuilder();
    for(Path member : members)
      classPath.append(classPath.length() == 0 ? "" : " ").append(jar.getParent().relativize(member).toString().replace('\\', '/'));
    Manifest manifest = new Manifest();
    Attributes attributes = manifest.getMainAttributes();
    attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    attributes.put(Attributes.Name.CLASS_PATH, classPath.toString());
    attributes.putValue("Library-Version", version);
    attributes.put(Attributes.Name.IMPLEMENTATION_TITLE, owner);
    attributes.put(Attributes.Name.IMPLEMENTATION_VERSION, version);
    Files.createDirectories(jar.getParent());
    new JarOutputStream(Files.newOutputStream(jar), manifest).close();
  }
}
