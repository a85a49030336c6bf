/*
 * Stand-in for the installer framework's regeneration state, a singleton: the modified files,
 * query mode and target library types of the current run, the modified components and feature
 * sets, what a query found, and the metadata backups taken by a rollback.
 */
package com.oracle.cie.gdr.helpers;

import com.oracle.cie.common.util.StringUtil;
import com.oracle.cie.gdr.Home;
import com.oracle.cie.gdr.dao.cpd.Component;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.libraries.LibraryType;
import com.oracle.cie.gdr.patch.PatchHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RegenerationHelper
{
  private static final RegenerationHelper INSTANCE = new RegenerationHelper();

  private final Set<Path> _modifiedPaths = new HashSet<>();
  private boolean _queryMode;
  private final Set<String> _types = new HashSet<>();
  private final Set<Path> _files = new LinkedHashSet<>();
  private final Map<Path, Set<Path>> _sources = new LinkedHashMap<>();
  private final Set<Component> _components = new LinkedHashSet<>();
  private final Set<FeatureSet> _featureSets = new LinkedHashSet<>();
  private final Map<Path, Path> _backups = new LinkedHashMap<>();

  public static RegenerationHelper getInstance()
  {
    return INSTANCE;
  }

  /** Starts a run: targetLibraryTypes is a comma separated list of type names, blank for all. */
  public static void setUp(Map<Path, Set<String>> modifiedFiles, boolean queryMode, String targetLibraryTypes)
  {
    RegenerationHelper h = INSTANCE;
    h._modifiedPaths.clear();
    for(Path file : modifiedFiles.keySet())
      h._modifiedPaths.add(file.toAbsolutePath().normalize());
    h._queryMode = queryMode;
    h._types.clear();
    if(!StringUtil.isNullOrEmpty(targetLibraryTypes, true))
      h._types.addAll(Arrays.asList(targetLibraryTypes.trim().toLowerCase().split("\\s*,\\s*")));
    h._files.clear();
    h._sources.clear();
    h._components.clear();
    h._featureSets.clear();
  }

  public static boolean hasModifiedMetaData()
  {
    return !INSTANCE._components.isEmpty() || !INSTANCE._featureSets.isEmpty();
  }

  public boolean getQueryMode()
  {
    return _queryMode;
  }

  public Set<Path> getModifiedPaths()
  {
    return _modifiedPaths;
  }

  public boolean isTargetType(LibraryType type)
  {
    return _types.isEmpty() || _types.contains(type.name().toLowerCase());
  }

  /** Records a library found by a query with the modified files it sources (none: due to modified metadata). */
  public void record(Path library, Set<Path> sources)
  {
    if(sources.isEmpty())
      _files.add(library);
    else
      _sources.computeIfAbsent(library, l -> new LinkedHashSet<>()).addAll(sources);
  }

  public Set<Path> getFilesToRegenerate()
  {
    return _files;
  }

  public Map<Path, Set<Path>> getSourceFilesToRegenerate()
  {
    return _sources;
  }

  public Set<Component> getModifiedComponents()
  {
    return _components;
  }

  public Set<FeatureSet> getModifiedFeatureSets()
  {
    return _featureSets;
  }

  public void addModifiedComponents(Collection<Component> components)
  {
    _components.addAll(components);
  }

  public void addModifiedFeatureSets(Collection<FeatureSet> featureSets)
  {
    _featureSets.addAll(featureSets);
  }

  public void rollBackMetadata(Path home, String patchID)
  {
    rollBackMetadata(home, Set.of(patchID));
  }

  /**
   * Starts a fresh regeneration run, backs up the metadata file, rolls back the patches' metadata
   * and records the components they had patched as modified.
   */
  public void rollBackMetadata(Path home, Set<String> patchIDs)
  {
    setUp(Map.of(), false, null);
    try
    {
      Path metadata = Home.metadataFile(home);
      Path backup = metadata.resolveSibling(metadata.getFileName() + ".rollback");
      Files.copy(metadata, backup, StandardCopyOption.REPLACE_EXISTING);
      _backups.clear();
      _backups.put(metadata, backup);
      Properties meta = Home.load(metadata);
      for(String patchID : patchIDs)
        for(String component : PatchHandler.rollBack(meta, patchID))
          _components.add(Home.component(meta, component));
      Home.store(meta, metadata);
    }
    catch(IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /** Puts back the metadata saved by the last rollback. */
  public void restorePatchRollbackBackupPaths() throws IOException
  {
    for(Map.Entry<Path, Path> backup : _backups.entrySet())
      Files.move(backup.getValue(), backup.getKey(), StandardCopyOption.REPLACE_EXISTING);
    _backups.clear();
  }
}
