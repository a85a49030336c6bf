/*
 * Stand-in for the installer framework's library processor. A generated library is due when one
 * of its members is a modified file, or when its owner (or, for a feature set library, one of the
 * feature set's components) is modified metadata. In query mode the due libraries are recorded in
 * the RegenerationHelper; otherwise they are queued for LibraryProcessorManager.
 */
package com.oracle.cie.gdr.libraries;

import com.oracle.cie.gdr.Home;
import com.oracle.cie.gdr.Mode;
import com.oracle.cie.gdr.dao.cpd.Component;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.helpers.RegenerationHelper;
import com.oracle.cie.gdr.installation.RegenInstallerWrapper;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LibraryProcessor
{
  /** A library due in this pass: its jar, owner, members and the modified files among them. */
  public record Due(Path jar, JarLibraryHandler handler, String owner, String version, List<Path> members, Set<Path> sources)
  {
  }

  public static void process(LibraryTargetHolder holder, Home home, RegenInstallerWrapper wrapper, Mode mode)
  {
    RegenerationHelper helper = RegenerationHelper.getInstance();
    for(Due due : due(holder, home, wrapper, mode))
    {
      if(helper.getQueryMode())
        helper.record(due.jar(), due.sources());
      else
        LibraryProcessorManager.add(due);
    }
  }

  public static List<Due> due(LibraryTargetHolder holder, Home home, RegenInstallerWrapper wrapper, Mode mode)
  {
    RegenerationHelper helper = RegenerationHelper.getInstance();
    List<Due> due = new ArrayList<>();
    for(LibraryKey key : holder.getLibraryKeys())
    {
      JarLibraryHandler handler = handler(key, home, mode);
      for(LibraryTarget target : handler == null ? List.<LibraryTarget>of() : holder.getLibraryTargets(key))
        add(due, handler, handler.getAbsoluteComponentJarPaths(key, target), target.getComponent().getName(), target.getComponent().getVersion(),
            List.of(target.getComponent()), helper.getModifiedComponents().contains(target.getComponent()), home);
    }
    FeatureSet feature = holder.getFeature();
    Collection<Component> components = wrapper.getMetadataCache().getOrDefault(feature, List.of());
    boolean modified = helper.getModifiedFeatureSets().contains(feature) || components.stream().anyMatch(helper.getModifiedComponents()::contains);
    for(LibraryKey key : holder.getFeatureLibraryKeys())
    {
      JarLibraryHandler handler = handler(key, home, mode);
      if(handler != null)
        add(due, handler, handler.getAbsoluteFeaturesetJarPaths(key, holder), feature.getName(), feature.getVersion(), components, modified, home);
    }
    return due;
  }

  /** The key's handler, or null for a type that is none or not among this run's target types. */
  private static JarLibraryHandler handler(LibraryKey key, Home home, Mode mode)
  {
    if(key.getType().isNone() || !RegenerationHelper.getInstance().isTargetType(key.getType()))
      return null;
    JarLibraryHandler handler = key.getType().getHandler();
    handler.setHome(home);
    handler.setMode(mode);
    return handler;
  }

  private static void add(List<Due> due, JarLibraryHandler handler, List<Path> jars, String owner, String version,
                          Collection<Component> components, boolean modified, Home home)
  {
    List<Path> members = new ArrayList<>();
    for(Component component : components)
      for(String file : component.getFiles())
        members.add(home.getHomePath().resolve(file).toAbsolutePath().normalize());
    Set<Path> sources = new LinkedHashSet<>(members);
    sources.retainAll(RegenerationHelper.getInstance().getModifiedPaths());
    if(modified || !sources.isEmpty())
      for(Path jar : jars)
        due.add(new Due(jar, handler, owner, version, members, sources));
  }
}
