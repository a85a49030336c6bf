/*
 * Regenerates the generated library jars and Maven POM files in an installation home after files
 * in it change, and answers queries about which files such a run would touch. Every public entry
 * point turns its input into a map from changed path to class names and passes it to
 * RegenerationHelper.setUp. It may then reprocess inventory patches, and then runs the private
 * regenerateLibrary, which merges library targets from all installed distributions and feeds them
 * to LibraryProcessor and PomProcessor. Query methods take the same path with the helper in query
 * mode and read back what it collected. State is shared through the RegenerationHelper singleton,
 * the static logger, and per-instance maps of extra feature sets and components that callers add
 * before a run.
 */
package com.oracle.cie.gdr.external.impl;

import com.oracle.cie.common.dao.DataHandlerException;
import com.oracle.cie.common.util.StringUtil;
import com.oracle.cie.common.util.logging.LogFactory;
import com.oracle.cie.dependency.DependencyException;
import com.oracle.cie.gdr.DistributionTarget;
import com.oracle.cie.gdr.Home;
import com.oracle.cie.gdr.Mode;
import com.oracle.cie.gdr.dao.cpd.Component;
import com.oracle.cie.gdr.dao.dbd.Distribution;
import com.oracle.cie.gdr.dao.dbd.Mapping;
import com.oracle.cie.gdr.dao.ftr.FeatureLibrary;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.dependency.FeatureSelectionTarget;
import com.oracle.cie.gdr.dependency.FeatureSelectionTargetFactory;
import com.oracle.cie.gdr.external.LibraryGenerator;
import com.oracle.cie.gdr.helpers.FeatureSetHelper;
import com.oracle.cie.gdr.helpers.HomeHelper;
import com.oracle.cie.gdr.helpers.RegenerationHelper;
import com.oracle.cie.gdr.installation.RegenInstallerWrapper;
import com.oracle.cie.gdr.libraries.JarLibraryHandler;
import com.oracle.cie.gdr.libraries.LibraryException;
import com.oracle.cie.gdr.libraries.LibraryKey;
import com.oracle.cie.gdr.libraries.LibraryProcessor;
import com.oracle.cie.gdr.libraries.LibraryProcessorManager;
import com.oracle.cie.gdr.libraries.LibraryTarget;
import com.oracle.cie.gdr.libraries.LibraryTargetHolder;
import com.oracle.cie.gdr.libraries.LibraryType;
import com.oracle.cie.gdr.maven.PomProcessor;
import com.oracle.cie.gdr.nio.NioDelete;
import com.oracle.cie.gdr.nio.NioHelper;
import com.oracle.cie.gdr.patch.PatchHandlerFactory;
import com.oracle.cie.gdr.services.ServiceHolder;
import com.oracle.cie.gdr.utils.FileUtils;
import com.oracle.cie.gdr.utils.GdrException;
import com.oracle.cie.nextgen.common.inputs.apis.Inputs;
import com.oracle.cie.nextgen.common.inputs.helpers.InputHandler;
import com.oracle.cie.nextgen.common.inputs.impl.InputHandlerException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * This is an implementation of the LibraryGenerator that separates the library generation process 
 * into two distinct phases: query and regeneration. The query phase will return the set of files
 * that need to be regenerated for the specified inputs and the regeneration phase will actually
 * perform the necessary processing.
 */

public class LibraryGeneratorImpl implements LibraryGenerator
{
  /**
   * One logger is shared by every instance, so the level set in the constructor and any handler
   * added by configureLog apply to all instances until the handler is removed.
   */
  private static final Logger _log = Logger.getLogger(LibraryGeneratorImpl.class.getName());
  
  /**
   * Full path of this instance's log file, fixed in the constructor; configureLog opens it and
   * getLogFile reports it.
   */
  private String _logPath;
  /**
   * Handler opened by the latest configureLog call; closeLog detaches and closes it.
   */
  private FileHandler _handler;
  /**
   * Root of the home; inventory copies, metadata rollback, patch handling and the tempInventory
   * directory all resolve against it.
   */
  private Path _oracleHome;
  /**
   * Feature sets registered through addFeatureSetToAdd, merged into a distribution's installed
   * feature sets during regenerateLibrary when the distribution names match; nothing in this class
   * clears it, so entries apply to every later pass on this instance.
   */
  private Map<Distribution, Set<FeatureSet>> _featureSetsToAdd = new HashMap<Distribution, Set<FeatureSet>>();
  /**
   * Component maps registered through addExtraComponents, laid over the installed components of
   * the matching distribution during regenerateLibrary; like the map above it is kept across
   * passes.
   */
  private Map<Distribution, Map<FeatureSet, Set<Component>>> _extraComponents = 
      new HashMap<Distribution, Map<FeatureSet, Set<Component>>>();
  /**
   * Turned on by setUpRegeneration only for a non-query run that carries over earlier modified
   * metadata, and turned off in the finally block of the four-argument regenerateLibrary, so stale
   * jar cleanup is tied to that single run.
   */
  private boolean _cleanupStaleGeneratedLibraries = false;
  
  /**
   * Creates an instance of a library generator that can be used to query libraries that may need
   * to be regenerated as well as perform the actual regeneration of those libraries.
   * @param oracleHome path to the oracle home
   */
  public LibraryGeneratorImpl(File oracleHome)
  {
    // Both constructors share one setup path; NioHelper produces the Path from the File.
    this(NioHelper.getInstance().getPath(oracleHome));
  }
  
  /**
   * @param oracleHome path to the oracle home
   */
  public LibraryGeneratorImpl(Path oracleHome)
  {
    _oracleHome = oracleHome;
    // hh is a 12-hour field, so the trailing a (the AM/PM marker) is what keeps morning and
    // evening runs apart in the file name.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss-a");
    
    // The log goes under cfgtoollogs/oui of the absolute home path, whatever the current working
    // directory is.
    Path logParent = oracleHome.toAbsolutePath().resolve("cfgtoollogs").resolve("oui");
    
    // A missing log directory is created here. If that fails the error is only logged;
    // configureLog will then be unable to open the file and will log at FINE instead of failing.
    if(!Files.exists(logParent))
    {
      try
      {
        Files.createDirectories(logParent);
      }
      catch(IOException e)
      {
        _log.log(Level.SEVERE, "Unable to create path " + logParent, e);
      }
    }

    // The timestamp is taken once at construction, so every configureLog call on this instance
    // targets this same path.
    _logPath = logParent.resolve("libraryRegeneration" + df.format(new Date()) + ".log").toString();
    
    // FINEST lets every record reach the attached handlers; because the logger is static, this
    // level applies to all instances.
    _log.setLevel(Level.FINEST);
  }
  
  /**
   * This method will configure the log to write out to the default location 
   * which is an oui log in the cfgtoollogs directory in the oracle home that 
   * is provided when this impl is instantiated. The file name contains the creation time
   * down to the second.
   * If a different logging mechanism is desired, 
   * consumers may configure their own java.util.logging Handlers and associate them with
   * com.oracle.cie.gdr.external.impl.LibraryGeneratorImpl logger. Be sure any custom logger
   * is removed from com.oracle.cie.gdr.external.impl.LibraryGeneratorImpl before closing or it will remain open.
   */
  public void configureLog()
  {    
    // Each call creates a fresh FileHandler, adds it and replaces the previous _handler reference,
    // so it is paired with closeLog in the finally blocks of regenerateLibrary and
    // rollbackLibraries.
    try 
    {  
        // This block configure the logger with filehandler and formatter  
        _handler = new FileHandler(_logPath);
        // SimpleFormatter writes plain text records instead of the XML that FileHandler uses by
        // default.
        SimpleFormatter formatterTxt = new SimpleFormatter();  
        _handler.setFormatter(formatterTxt);
        
        
        _log.addHandler(_handler);
        
    } catch (Exception e) {
        // Any failure, such as an unwritable log directory, is swallowed so that regeneration
        // still proceeds without a file log.
        _log.fine("Unable to configure the log");
    }
  }
  
  /**
   * Closes the log that was previously configured
   */
  public void closeLog()
  {    
    // A null handler means configureLog never succeeded, so there is nothing to detach.
    if(_handler != null)
    {
      // The handler is removed before it is closed so no record is published to a closed handler.
      _log.removeHandler(_handler);
      _handler.close();
    }
  }
  
  /**
   * Retrieves full path of log file being used for the operation
   * @return full path of the log file
   */
  @Override
  public String getLogFile()
  {
    return _logPath;
  }
  
  /**
   * This query method will perform all actions up to actually regenerating the library and
   * will return the set of libraries that would be regenerated for the given set of modified
   * files.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   * that has been modified and the value is a set of strings that represent the names of the
   * modified classes.
   * @return this returns a set of jar files that are expected to be modified when the library operation is 
   * completed for the given inputs
   */
  @Override
  public Set<File> queryLibraries(Map<File, Set<String>> modifiedFiles) throws LibraryException
  {
    // This default query skips inventory patch processing.
    return queryLibraries(modifiedFiles, false);
  }
  
  /**
   * This query method will perform all actions up to actually regenerating the library and
   * will return the set of libraries that would be regenerated for the given set of modified
   * files.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   * that has been modified and the value is a set of strings that represent the names of the
   * modified classes.
   * @return this returns a set of jar files that are expected to be modified when the library operation is 
   * completed for the given inputs
   */
  @Override
  public Set<Path> queryLibraryPaths(Map<Path, Set<String>> modifiedFiles) throws LibraryException
  {
    // Like the File form, the default leaves inventory patches unprocessed.
    return queryLibraryPaths(modifiedFiles, false);
  }

  /**
   * This query method will perform all actions up to actually regenerating the library and
   * will return the set of libraries that would be regenerated for the given set of modified
   * files.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   * that has been modified and the value is a set of strings that represent the names of the
   * modified classes.
   * @param processInventoryPatches flag to determine if inventory patches should be processed or skipped
   * @return this returns a set of jar files that are expected to be modified when the library operation is 
   * completed for the given inputs
   */
  @Override
  public Set<File> queryLibraries(Map<File, Set<String>> modifiedFiles, boolean processInventoryPatches) throws LibraryException
  {
    // File keys become Path keys; the class-name sets are placed in the new map as the same
    // objects, not copies. Equal paths collapse into one key.
    Map<Path, Set<String>> modifiedFilePaths = new HashMap<Path, Set<String>>();
    
    for(File file : modifiedFiles.keySet())
    {
      Set<String> value = modifiedFiles.get(file);
      modifiedFilePaths.put(Paths.get(file.toString()), value);
    }
    
    // Path results are converted back to File for callers of this File-based form.
    Set<Path> paths = queryLibraryPaths(modifiedFilePaths, processInventoryPatches);
    
    Set<File> files = new HashSet<File>();
    
    for(Path path : paths)
    {
      files.add(path.toFile());
    }
    
    return files;
  }
  
  /**
   * This query method will perform all actions up to actually regenerating the library and
   * will return the set of libraries that would be regenerated for the given set of modified
   * files.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   * that has been modified and the value is a set of strings that represent the names of the
   * modified classes.
   * @param processInventoryPatches flag to determine if inventory patches should be processed or skipped
   * @return this returns a set of jar files that are expected to be modified when the library operation is 
   * completed for the given inputs
   */
  @Override
  public Set<Path> queryLibraryPaths(Map<Path, Set<String>> modifiedFiles, boolean processInventoryPatches) throws LibraryException
  {
    // Runs setup and a query-mode pass; the results are then read back from the RegenerationHelper
    // singleton.
    processLibraryQuery(modifiedFiles, processInventoryPatches);
    
    Set<Path> filesToRegenerate = new HashSet<Path>();
    
    // The result is the union of the single files to regenerate and the keys of the source-file
    // map; when nothing is affected both are empty and an empty set is returned.
    Set<Path> singleFiles = RegenerationHelper.getInstance().getFilesToRegenerate();

    if(singleFiles != null && !singleFiles.isEmpty())
    {
      filesToRegenerate.addAll(singleFiles);
    }
    
    Set<Path> sourceFiles = RegenerationHelper.getInstance().getSourceFilesToRegenerate().keySet();
    
    if(sourceFiles != null && !sourceFiles.isEmpty())
    {
      filesToRegenerate.addAll(sourceFiles);
    }
  
    // A new HashSet is returned, so callers can change it without touching the helper's sets.
    return filesToRegenerate;
  }

  /**
   * Queries the source files that would be used by the regeneration process based on the provided
   * set of modified files.
   * 
   * @param modifiedFilePaths the set of path files that are being modified by a patch
   * @return a map of source paths to all files referenced by those source paths that would need 
   * to be modified as part of the patch process.
   */
  @Override
  public Map<Path, Set<Path>> queryLibrarySource(Set<Path> modifiedFilePaths) throws LibraryException
  {
    // true here means inventory patches are processed and modified metadata recorded earlier is
    // not carried over.
    return processLibraryQuery(modifiedFilePaths, true);
  }
  
  /**
   * Queries the source files that would be used by the regeneration process based on the provided
   * set of modified files.
   * 
   * @param modifiedFilePaths the set of path files that are being modified by a patch
   * @param modifiedCompPaths the set of path files for components that are being modified by a patch
   * @return a map of source paths to all files referenced by those source paths that would need 
   * to be modified as part of the patch process.
   */
  @Override
  public Map<Path, Set<Path>> queryLibrarySource(Set<Path> modifiedFilePaths, Set<Path> modifiedCompPaths) throws LibraryException
  {
    // Component patch files copied into the inventory; removed again once the query is done.
    Set<Path> createdFiles = new HashSet<Path>();
    
    // The component path is formatted with / as its separator so the split below behaves the same
    // on every platform.
    String fileSeparator = "/";

    try
    {

      // Make a copy of all the modified component inventory files.
      if(modifiedCompPaths != null && !modifiedCompPaths.isEmpty())
      {
        // Everything after inventory/Components/ in a patch file's path is its location relative
        // to the home's Components directory.
        String separator = "inventory" + fileSeparator + "Components" + fileSeparator;
        for(Path compPath : modifiedCompPaths)
        {
          if(compPath.isAbsolute())
          {
            String absolutePath = FileUtils.formatPath(compPath.toString(), fileSeparator);

            // split takes a regex, but this separator has no special characters. A path without
            // the segment, with it twice, or ending right after it yields a count other than 2,
            // because split drops trailing empty parts, and is rejected.
            String[] pathParts = absolutePath.split(separator);
            if(pathParts.length != 2)
            {
              throw new LibraryException("Could not parse component path: " + compPath);
            }

            // For example /stage/p/inventory/Components/a/b/c/x.xml is copied to the home's
            // inventory/Components/a/b/c/x.xml.
            Path compPathDest = _oracleHome.resolve("inventory").resolve("Components").resolve(pathParts[1]);

            // Only copy patch files for components that are installed
            if(Files.exists(compPathDest.getParent().getParent().getParent().resolve("compDef" + ".xml")))
            {
              // The check above looks for compDef.xml two levels above the copy's own directory;
              // for Components/a/b/c/x.xml that is Components/a/compDef.xml. Components without
              // that file are skipped.
              _log.info("Copying component patch file to " + compPathDest);
              // Missing parent directories are created, REPLACE_EXISTING overwrites any file
              // already at the target, and each copied path is recorded so the finally block
              // deletes it.
              Files.createDirectories(compPathDest.getParent());
              Files.copy(compPath, compPathDest, StandardCopyOption.REPLACE_EXISTING);
              createdFiles.add(compPathDest);
            }
            else
              _log.info("Ignoring component patch file " + compPathDest + " since component is not installed.");
          }
          else
          {
            // A relative path is refused because the inventory location cannot be taken from it.
            throw new LibraryException("Provided modified component path was not absolute: " + compPath);
          }
        }
      }

      // If we've made it this far we'll process the normal installed files first, then
      // process inventory patches and then return the mappings.
      return queryLibrarySource(modifiedFilePaths);
    }
    catch(IOException e)
    {
      // An IOException from copying is wrapped; the finally block still removes whatever was
      // already copied.
      throw new LibraryException(e);
    } finally
    {
      // Clean up our component files created
      try
      {
        // Cleanup runs whether the query succeeded or failed. An exception thrown in this block
        // replaces whatever the try block returned or threw.
        if(!createdFiles.isEmpty())
        {
          for(Path createdFile : createdFiles)
          {
            Files.deleteIfExists(createdFile);
            // Only each file's immediate directory is removed, and only when empty; higher
            // directories created by createDirectories are left in place.
            Path patchDir = createdFile.getParent();
            try(DirectoryStream<Path> dirStream = Files.newDirectoryStream(patchDir))
            {
              if(!dirStream.iterator().hasNext())
              {
                // clean up the patch directory if theres nothing left.
                Files.delete(patchDir);
              }
            }
          }
          // Reprocess inventory so metadata is in the right place for normal installed files.
          processInventoryPatches();
        }
      }
      catch(GdrException | IOException e)
      {
        // A cleanup failure is reported as LibraryException even when the query itself succeeded.
        throw new LibraryException(e);
      }
    }
  }
  
  /**
   * The same as queryLibrarySource but rolls back all inventory patches after processing
   */
  @Override
  public Map<Path, Set<Path>> queryLibraryRollbackSource(Set<Path> modifiedFilePaths, Set<String> patchUPIs) throws LibraryException
  {
    try
    {
      // Metadata for the given patch IDs is rolled back first, so the query runs against the home
      // as it would be without those patches.
      RegenerationHelper.getInstance().rollBackMetadata(_oracleHome, patchUPIs);
      // false means inventory patches are not reprocessed before this query, and the modified
      // components and feature sets recorded by the rollback are carried through setUp.
      return processLibraryQuery(modifiedFilePaths, false);
    }
    finally
    {
      try
      {
        // Backups saved during the rollback are restored whether or not the query failed, then
        // patches are reprocessed so later calls see the normal metadata. A failure here replaces
        // the query's result.
        RegenerationHelper.getInstance().restorePatchRollbackBackupPaths();
        processInventoryPatches(); // Reload the metadata for later calls using the normal metadata.
      }
      catch(IOException | GdrException e)
      {
        throw new LibraryException("Failed to restore backup metadata patches.", e);
      }
    }
  }

  /**
   * Path-only query: every path maps to one shared empty class-name set, and the result is the
   * helper's map from source file to the files it references, returned as the helper provides it.
   */
  private Map<Path, Set<Path>> processLibraryQuery(Set<Path> modifiedFilePaths, boolean processInventoryPatches)
      throws LibraryException
  {
    try
    {
      Set<String> modifiedClasses = new HashSet<String>();
      Map<Path, Set<String>> modifiedFilesMap = new HashMap<Path, Set<String>>();

      for(Path modifiedFile : modifiedFilePaths)
      {
        // The same empty set is used for every key, so no class names are given and only the paths
        // drive the query.
        modifiedFilesMap.put(modifiedFile, modifiedClasses);
      }

      processLibraryQuery(modifiedFilesMap, processInventoryPatches);

      return RegenerationHelper.getInstance().getSourceFilesToRegenerate();
    }
    catch(Exception e)
    {
      // Every failure, including a LibraryException from the inner call, is wrapped in a new
      // LibraryException.
      throw new LibraryException(e);
    }
  }
  
  /**
   * Shared query path: setup in query mode with no library-type filter, optional patch processing,
   * then the common pass. Carrying over recorded modified metadata is always the opposite of
   * processInventoryPatches.
   */
  private void processLibraryQuery(Map<Path, Set<String>> modifiedFiles, boolean processInventoryPatches) throws LibraryException
  {
    try
    {
      setUpRegeneration(modifiedFiles, true, null, !processInventoryPatches);
      
      if(processInventoryPatches)
      {
        processInventoryPatches();
      }
      
      // Patch processing, when requested, runs after setUp and before the pass, so the pass works
      // on the patched metadata.
      regenerateLibrary();
    }
    catch(Exception e)
    {
      throw new LibraryException(e);
    }
  }
  
  /**
   * This will perform all actions required to regenerate the full library for the given inputs.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   * that has been modified and the value is a set of strings that represent the names of the
   * modified classes.
   * @param patchID the patch string
   * @return {@code true} if processing was successful, {@code false} otherwise.
   */
  @Override
  public  boolean regenerateLibrary(Map<File, Set<String>> modifiedFiles, String patchID) throws LibraryException
  {
    // The default processes inventory patches.
    return  regenerateLibrary(modifiedFiles, patchID, true);
  }
  
  /**
   * This will perform all actions required to regenerate the full library for the given inputs.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   * that has been modified and the value is a set of strings that represent the names of the
   * modified classes.
   * @param patchID the patch string
   * @return {@code true} if processing was successful, {@code false} otherwise.
   */
  @Override
  public  boolean regenerateLibraryPaths(Map<Path, Set<String>> modifiedFiles, String patchID) throws LibraryException
  {
    // As with the File form, inventory patches are processed by default.
    return  regenerateLibraryPaths(modifiedFiles, patchID, true);
  }

  /**
   * This will perform all actions required to regenerate the full library for the given inputs.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   *                      that has been modified and the value is a set of strings that represent the names of the
   *                      modified classes.
   * @param patchID the patch string
   * @param processInventoryPatches flag to determine if inventory patches should be processed or skipped
   * @return {@code true} if processing was successful, {@code false} otherwise.
   */
  @Override
  public  boolean regenerateLibrary(Map<File, Set<String>> modifiedFiles, String patchID, boolean processInventoryPatches) throws LibraryException
  {
    // File keys are converted to Path keys with the same class-name sets; equal paths collapse
    // into one key.
    Map<Path, Set<String>> modifiedFilePaths = new HashMap<Path, Set<String>>();
    
    for(File file : modifiedFiles.keySet())
    {
      Set<String> value = modifiedFiles.get(file);
      modifiedFilePaths.put(Paths.get(file.toString()), value);
    }
    
    return regenerateLibraryPaths(modifiedFilePaths, patchID, processInventoryPatches);
  }
  
  /**
   * This will perform all actions required to regenerate the full library for the given inputs.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   *                      that has been modified and the value is a set of strings that represent the names of the
   *                      modified classes.
   * @param patchID the patch string
   * @param processInventoryPatches flag to determine if inventory patches should be processed or skipped
   * @return {@code true} if processing was successful, {@code false} otherwise.
   */
  @Override
  public  boolean regenerateLibraryPaths(Map<Path, Set<String>> modifiedFiles, String patchID, boolean processInventoryPatches) throws LibraryException
  {
    // null means no library-type list is passed to setup.
    return  regenerateLibrary(modifiedFiles, patchID, null, processInventoryPatches);
  }
  
  
  /**
   * This will perform all actions required to regenerate the full library for the given inputs.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   *                      that has been modified and the value is a set of strings that represent the names of the
   *                      modified classes.
   * @param patchID the patch string
   * @param targetLibraryTypes this should be a comma separated list of library types to regenerate.
   *                            This param can be null.
   * @return {@code true} if processing was successful, {@code false} otherwise.
   */
  @Override
  public boolean regenerateLibrary(Map<File, Set<String>> modifiedFiles, String patchID, String targetLibraryTypes) throws LibraryException
  {
    // Same File-to-Path conversion as the other File-based overloads.
    Map<Path, Set<String>> modifiedFilePaths = new HashMap<Path, Set<String>>();
    
    for(File file : modifiedFiles.keySet())
    {
      Set<String> value = modifiedFiles.get(file);
      modifiedFilePaths.put(Paths.get(file.toString()), value);
    }
    
    return regenerateLibraryPaths(modifiedFilePaths, patchID, targetLibraryTypes);
  }
  
  /**
   * This will perform all actions required to regenerate the full library for the given inputs.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   *                      that has been modified and the value is a set of strings that represent the names of the
   *                      modified classes.
   * @param patchID the patch string
   * @param targetLibraryTypes this should be a comma separated list of library types to regenerate.
   *                            This param can be null.
   * @return {@code true} if processing was successful, {@code false} otherwise.
   */
  @Override
  public  boolean regenerateLibraryPaths(Map<Path, Set<String>> modifiedFiles, String patchID, String targetLibraryTypes) throws LibraryException
  {
    // Inventory patches are processed by default for this overload.
    return  regenerateLibrary(modifiedFiles, patchID, targetLibraryTypes, true);
  }
  
  /**
   * This will perform all actions required to regenerate the full library for the given inputs.
   * 
   * @param modifiedFiles a key/value pair where the key is an absolute path to a user file
   *                      that has been modified and the value is a set of strings that represent the names of the
   *                      modified classes.
   * @param patchID the patch string
   * @param targetLibraryTypes this should be a comma separated list of library types to regenerate.
   *                            This param can be null.
   * @param processInventoryPatches flag to determine if inventory patches should be processed or skipped
   * @return {@code true} if processing was successful, {@code false} otherwise.
   */
  public boolean regenerateLibrary(Map<Path, Set<String>> modifiedFiles, String patchID, String targetLibraryTypes, boolean processInventoryPatches) throws LibraryException
  {
    // Never changed below, so the method returns true or throws.
    boolean success = true;

    // The file log is opened before any work and closed in finally, so it also records the failure
    // path.
    configureLog();
    try
    {
      // An empty map skips setup and the pass entirely, leaving the helper's state as it was.
      if(!modifiedFiles.isEmpty())
      {
        // Not a query. When patches are processed here, earlier modified metadata is not carried
        // over; otherwise it is, and stale jar cleanup is turned on for this run.
        setUpRegeneration(modifiedFiles, false, targetLibraryTypes, !processInventoryPatches);
        
        if(processInventoryPatches)
        {
          // Patch processing sits between setUp and the pass so the pass sees its result.
          processInventoryPatches();
        }
        regenerateLibrary();
        
        _log.info("Successfully regenerated libraries.");
      }
      else
      {
        _log.info("Modified files is empty, there are no libraries to be regenerated.");
      }
    }
    catch(Exception e)
    {
      _log.fine("Library regeneration failed.");
      
      // Metadata is rolled back only when this run processed patches and a non-blank patch ID
      // names them; this happens before the exception is rethrown.
      if(processInventoryPatches && !StringUtil.isNullOrEmpty(patchID, true))
      {
        //rollback metadata changes if necessary
        RegenerationHelper.getInstance().rollBackMetadata(_oracleHome, patchID);  
      }
      
      // The cause is wrapped, recorded with throwing (a FINER record) and rethrown.
      LibraryException libraryException =  new LibraryException(e);
      _log.throwing(this.getClass().getName(), "regenerateLibrary", libraryException);
      
      throw libraryException;
    }
    finally
    {
      // Clearing the flag after every run means a later call starts with stale jar cleanup off
      // unless its own setup turns it on.
      closeLog();
      _cleanupStaleGeneratedLibraries = false;
    }

    return success;
  }

  /**
   * Prepares the helper for a run. With preserveModifiedMetaData, the modified components and
   * feature sets already in the helper are copied before setUp and added back after it in their
   * original order; only then, and outside query mode, is stale jar cleanup enabled.
   */
  private void setUpRegeneration(Map<Path, Set<String>> modifiedFiles, 
                                  boolean queryMode, 
                                  String targetLibraryTypes, 
                                  boolean preserveModifiedMetaData) 
    throws DataHandlerException, GdrException, IOException
  {
    Set<Component> modifiedComponents = null;
    Set<FeatureSet> modifiedFeatureSets = null;
    
    if(preserveModifiedMetaData)
    {
      // The copies are taken into new sets before setUp, so they do not depend on the helper
      // objects that setUp is about to prepare.
      modifiedComponents = new LinkedHashSet<Component>(RegenerationHelper.getInstance().getModifiedComponents());
      modifiedFeatureSets = new LinkedHashSet<FeatureSet>(RegenerationHelper.getInstance().getModifiedFeatureSets());
    }
    
    RegenerationHelper.setUp(modifiedFiles, queryMode, targetLibraryTypes);
    
    if(preserveModifiedMetaData)
    {
      RegenerationHelper.getInstance().addModifiedComponents(modifiedComponents);
      RegenerationHelper.getInstance().addModifiedFeatureSets(modifiedFeatureSets);
      
      if(!queryMode)
      {
        _cleanupStaleGeneratedLibraries = true;
      }
    }    
  }
  
  /**
   * This will provide the next step in the regeneration workflow.
   * This should not be run on its own and should instead have 
   * a setUpRegeneration issued prior to this with the files that will
   * be processed.
   * 
   * setUpRegeneration must be called prior to this call.
   * 
   * @throws LibraryException
   */
  public void regenerateLibraries() throws LibraryException
  {
    // Does nothing when the helper reports no modified metadata; a failure is recorded with
    // throwing and rethrown unchanged.
    if(RegenerationHelper.hasModifiedMetaData())
    {
      try
      {
       regenerateLibrary();
      }
      catch(LibraryException e)
      {
        _log.throwing(this.getClass().getName(), "regenerateLibraries", e);
        throw e;
      }
    }
  }

  /**
   * process all of the inventory patches.
   * @throws GdrException 
   */
  public void processInventoryPatches() throws GdrException
  {
    // The patch ID passed is the literal unknown with a false flag, and the helper singleton is
    // passed along as well.
    PatchHandlerFactory.getPatchHandler(_oracleHome).processUpdatePatch("unknown", false, RegenerationHelper.getInstance());
  }

  /**
   * Merges installed feature sets from all distributions. The first instance of each feature set,
   * compared by equals, is kept. A later equal instance only adds something when it upgrades; its
   * upgrades and in-home upgrades are then added to a copy of the kept instance, so the object a
   * distribution returned is not altered. copied marks entries that are already copies, so each is
   * copied at most once.
   */
  public static Set<FeatureSet> getInstalledFeatures(Home home) throws GdrException
  {
    List<FeatureSet> installed = new ArrayList<FeatureSet>();
    List<FeatureSet> copied = new ArrayList<FeatureSet>();
    Collection<DistributionTarget> installedDists = home.getInstalledDistributions();

    if(installedDists != null && !installedDists.isEmpty())
    {
      for(DistributionTarget target : installedDists)
      {
        for(FeatureSet featureSet : target.getInstalledFeatureSets())
        {
          // indexOf compares with equals, so a feature set installed in two distributions is found
          // here even when the objects differ.
          int index = installed.indexOf(featureSet);

          if(index > -1)
          {
            if(featureSet.isUpgrades())
            {
              FeatureSet existing = installed.get(index);

              // if we have not already copied this feature we need to create a copy 
              if(!copied.contains(existing))
              {
                FeatureSet copy = existing.copy();
                copied.add(copy);
                // Removing and appending moves the copy to the end; the order does not matter
                // because the list becomes a HashSet at the end.
                installed.remove(index);
                installed.add(copy);
                existing = copy;
              }

              Collection<FeatureSet> upgrades = featureSet.getUpgrades();

              if(upgrades != null)
              {
                for(FeatureSet upgraded : upgrades)
                {
                  existing.addUpgrades(upgraded);
                }
              }

              upgrades = featureSet.getUpgradesInHome();

              if(upgrades != null)
              {
                for(FeatureSet upgraded : upgrades)
                {
                  existing.addUpgradesInHome(upgraded);
                }
              }
            }
          }
          else
          {
            // A first-seen feature set is stored as it is, without copying; later equal ones that
            // do not upgrade are ignored.
            installed.add(featureSet);
          }
        }
      }
    }

    return new HashSet<FeatureSet>(installed);
  }

  /**
   * Registers a feature set to treat as installed for dist in later passes; duplicates collapse in
   * the HashSet. regenerateLibrary matches the entry by distribution name.
   */
  public void addFeatureSetToAdd(Distribution dist, FeatureSet feature)
  {
    if(!_featureSetsToAdd.containsKey(dist))
    {
      Set<FeatureSet> features = new HashSet<>();
      features.add(feature);
      _featureSetsToAdd.put(dist, features);
    }
    else
    {
      _featureSetsToAdd.get(dist).add(feature);
    }   
  }

  /**
   * The first map given for a distribution is stored itself, and later maps are merged into that
   * same object, so the caller's first map changes. When a feature set is given twice, the later
   * component set wins.
   */
  public void addExtraComponents(Distribution dist, Map<FeatureSet, Set<Component>> components)
  {
    if(!_extraComponents.containsKey(dist))
    {
      _extraComponents.put(dist, components);
    }
    else
    {
      _extraComponents.get(dist).putAll(components);
    }
  }

  /**
   * Core pass shared by queries and regeneration. It builds library targets per distribution,
   * merges them into home-wide maps, processes each feature set's libraries and POM once, then
   * removes stale artifacts and the tempInventory directory. Every failure is wrapped in
   * LibraryException.
   */
  private void regenerateLibrary() throws LibraryException
  {
    try
    {
      Home oraHome = Home.getHome(_oracleHome);

      // One ServiceHolder serves every lookup in this pass.
      ServiceHolder serviceHolder = new ServiceHolder();
      
      // Linked maps keep distributions and feature sets in the order the home reports them, which
      // is the order used for processing below.
      Map<DistributionTarget, Map<FeatureSet, LibraryTargetHolder>> distributionLibraryTargets = 
          new LinkedHashMap<DistributionTarget, Map<FeatureSet, LibraryTargetHolder>>();
      
      Map<FeatureSet, LibraryTargetHolder> globalLibraryTargets = new LinkedHashMap<FeatureSet, LibraryTargetHolder>();
      Map<FeatureSet, Collection<Component>> globalComponents = new HashMap<FeatureSet, Collection<Component>>();

      FeatureSetHelper featureHelper = FeatureSetHelper.getInstance(oraHome.getClassLoader());
      
      for(DistributionTarget dist : oraHome.getInstalledDistributions())
      {
        // Installed components per feature set for this distribution, read from the home's
        // metadata.
        Map<FeatureSet, Collection<Component>> installedComponents = HomeHelper.getInstalledComponents(dist, serviceHolder,
                                                                                                       oraHome.getMetaDataHome());
        
        // Extra components from addExtraComponents replace the installed entry for the same
        // feature set.
        if(_extraComponents.containsKey(dist.getDistribution()) && !_extraComponents.get(dist.getDistribution()).isEmpty())
        {
          installedComponents.putAll(_extraComponents.get(dist.getDistribution()));
        }
        // getInstalledFeatures is recomputed for each distribution, so its merged upgrade copies
        // always reflect the whole home.
        Set<FeatureSet> installedFeaturesets = HomeHelper.getInstalledFeaturesets(dist, 
                                                                                  featureHelper, 
                                                                                  getInstalledFeatures(oraHome));
        
        // Added feature sets are matched by distribution name, not by object equality.
        for(Entry<Distribution, Set<FeatureSet>> entry : _featureSetsToAdd.entrySet())
        {
          if(entry.getKey().getName().equals(dist.getDistributionName()) && !entry.getValue().isEmpty())
          {
            installedFeaturesets.addAll(entry.getValue());
          }
        }
        
        // In a federated home, collect the external dummy features as well.
        Set<FeatureSet> externalDummyFeatures = null;
        if(oraHome.isFederatedHome())
        {
          externalDummyFeatures = HomeHelper.getExternalDummyFeatures(oraHome.getInstalledDistributions());
        }
        
        // Library targets per feature set, built from the installed feature sets, the external
        // dummy features (null outside a federated home), the components and this distribution's
        // directory map.
        Map<FeatureSet, LibraryTargetHolder> libraryTargets =
            featureHelper.getLibraryTargets(installedFeaturesets, externalDummyFeatures,
                                            oraHome,
                                            installedComponents, 
                                            serviceHolder, 
                                            dist.getDirectoryMap());
        
        distributionLibraryTargets.put(dist, libraryTargets);
        
        // Home-wide merge: a later distribution's holder replaces an earlier one for the same
        // feature set unless it is null or has no library keys. If distributions A and B both hold
        // feature set F and only A's holder has keys, A's holder stays.
        for(Entry<FeatureSet, LibraryTargetHolder> entry : libraryTargets.entrySet())
        {
          if(globalLibraryTargets.containsKey(entry.getKey()) &&
             (entry.getValue() == null || entry.getValue().getLibraryKeys() == null ||
              entry.getValue().getLibraryKeys().isEmpty()))
          {
            continue;
          }
          
          globalLibraryTargets.put(entry.getKey(), entry.getValue());
        }
        
        // Components merge the same way: a null or empty collection never replaces an existing
        // entry.
        for(Entry<FeatureSet, Collection<Component>> entry : installedComponents.entrySet())
        {
          if(globalComponents.containsKey(entry.getKey()) &&
             (entry.getValue() == null || entry.getValue().isEmpty()))
          {
            continue;
          }
          
          globalComponents.put(entry.getKey(), entry.getValue());
        }
      }
      
      // The wrapper answers getLibraryTargets with the merged home-wide map captured here, so
      // processors see the targets of every distribution.
      RegenInstallerWrapper installerWrapper = new RegenInstallerWrapper(oraHome){
        @Override
        public Map<FeatureSet, LibraryTargetHolder> getLibraryTargets() 
            throws GdrException, DataHandlerException, DependencyException, IOException
        {
          return globalLibraryTargets;
        }
      };
      
      // The merged component map is handed to the wrapper as its metadata cache.
      installerWrapper.addMetadataCache(globalComponents);
      
      boolean globalPomGen = false;
      
      // Feature sets whose libraries are already processed; a feature set present in several
      // distributions is processed only once, for the first.
      Set<FeatureSet> processedFeatureSets = new HashSet<FeatureSet>();
      
      // Feature sets whose POM has already been processed in this pass.
      Set<FeatureSet> processedPOMs = new HashSet<FeatureSet>();
      
      /*
       * Once we have all the mappings for FeatureSet
       * to LibraryTargetHolders for each distribution in the Home
       * we can actually process each set of mappings per Distribution
       */
      for(Entry<DistributionTarget, Map<FeatureSet, LibraryTargetHolder>> entry : distributionLibraryTargets.entrySet())
      {
        // POM generation is switched per distribution; globalPomGen turns true as soon as any
        // distribution processes a POM.
        boolean distPomGen = entry.getKey().getDistribution().hasPomGen();
        Map<FeatureSet, LibraryTargetHolder> libraryTargets = entry.getValue();
        
        if(libraryTargets != null && !libraryTargets.isEmpty())
        {
          // The selection target over this distribution's feature sets gives the order in which
          // features are processed.
          FeatureSelectionTarget selectionTarget = 
              FeatureSelectionTargetFactory.getFeatureSelectionTarget(entry.getKey().
                    getFeatureSets(), null);

          for(FeatureSet feature : selectionTarget.getOrderedItems())
          {
            // Only installed feature sets are processed; if one has no holder, that is an error
            // that aborts the whole pass.
            if(feature.getStatus().isInstalled())
            {
              LibraryTargetHolder holder = libraryTargets.get(feature);
              
              if(holder == null)
              {
                throw new LibraryException("Library target holder for feature set did not exist " + feature);
              }

              // Set.add returns false for a repeat, so process runs once per feature set across
              // distributions, using the holder from the first distribution where it is installed.
              if(processedFeatureSets.add(feature))
              {
                LibraryProcessor.process(holder, oraHome, installerWrapper, Mode.DEINSTALL);
              }

              // A feature set already handled for a POM is skipped here and, when this
              // distribution generates POMs, nothing is logged for it either.
              if(distPomGen && !processedPOMs.contains(feature))
              {
                globalPomGen = true;

                //regenerate the pom file
                PomProcessor.process(feature,
                                     installerWrapper,
                                     selectionTarget,
                                     Mode.DEINSTALL,
                                     entry.getKey().getDirectoryMap(),
                                     holder, true);

                processedPOMs.add(feature);
              }
              else if(!distPomGen)
              {
                _log.info("POM generation for distribution " + entry.getKey().getDistribution() + 
                    " has been disabled. Skipping POM generation for FeatureSet " + feature);
              }
            }
          }
          
          // Process the current library types
          LibraryProcessorManager.processLibraries();
        }
      }
      
      // Pending POMs are finished once, after all distributions, and only when at least one POM
      // was processed.
      if(globalPomGen)
      {
        PomProcessor.processPendingPOMs(installerWrapper, Mode.DEINSTALL);
      }
      else
      {
        _log.info("POM generation disabled for all distributions in the current Oracle Home." + 
                  " Skipping POM generation post processing.");        
      }

      // Cleanup follows generation, so artifacts written in this pass already exist when they are
      // checked; both cleanups do nothing in query mode.
      cleanupStaleGeneratedPomArtifacts(oraHome, distributionLibraryTargets.keySet());
      cleanupStaleGeneratedLibraryArtifacts(oraHome, distributionLibraryTargets);
      
      // The home's tempInventory directory is deleted at the end of every successful pass, query
      // or not.
      NioDelete.delete(_oracleHome.resolve("tempInventory"));
    }
    catch(Exception e)
    {
      throw new LibraryException(e);
    }
  }

  /**
   * Removes jars generated for a modified component or feature set that this pass no longer
   * expects. It runs only outside query mode, when the helper has modified metadata, when the
   * setup flag is on and when at least one owner key exists. Any failure is logged at FINE and
   * ignored, so the regeneration still counts as successful.
   */
  private void cleanupStaleGeneratedLibraryArtifacts(Home oraHome,
                                                     Map<DistributionTarget, Map<FeatureSet, LibraryTargetHolder>> distributionLibraryTargets)
  {
    if(RegenerationHelper.getInstance().getQueryMode() || !RegenerationHelper.hasModifiedMetaData())
    {
      return;
    }
    
    if(!_cleanupStaleGeneratedLibraries)
    {
      return;
    }
    
    Set<String> modifiedOwnerKeys = getModifiedGeneratedLibraryOwnerKeys();
    
    if(modifiedOwnerKeys.isEmpty())
    {
      return;
    }
    
    try
    {
      Set<Path> expectedLibraryFiles = getExpectedGeneratedLibraryFiles(oraHome, distributionLibraryTargets);
      Set<Path> productHomes = getProductHomePaths(oraHome, distributionLibraryTargets.keySet());
      
      for(Path productHome : productHomes)
      {
        deleteStaleGeneratedLibraryArtifacts(productHome, expectedLibraryFiles, modifiedOwnerKeys);
      }
    }
    catch(Exception e)
    {
      _log.log(Level.FINE, "Unable to clean stale generated library artifacts.", e);
    }
  }

  /**
   * Builds name:version owner keys for every modified component and feature set, in insertion
   * order.
   */
  private Set<String> getModifiedGeneratedLibraryOwnerKeys()
  {
    Set<String> ownerKeys = new LinkedHashSet<>();
    
    for(Component component : RegenerationHelper.getInstance().getModifiedComponents())
    {
      addOwnerKey(ownerKeys, component.getName(), component.getVersion());
    }
    
    for(FeatureSet featureSet : RegenerationHelper.getInstance().getModifiedFeatureSets())
    {
      addOwnerKey(ownerKeys, featureSet.getName(), featureSet.getVersion());
    }
    
    return ownerKeys;
  }

  private void addOwnerKey(Set<String> ownerKeys, String name, String version)
  {
    // Blank names or versions give no key, so such owners never cause jar deletion.
    if(StringUtil.isNullOrEmpty(name, true) || StringUtil.isNullOrEmpty(version, true))
    {
      return;
    }
    
    ownerKeys.add(getOwnerKey(name, version));
  }

  /**
   * For name foo and version 1.0 the key is foo:1.0; the same format is built from jar manifests
   * when matching.
   */
  private String getOwnerKey(String name, String version)
  {
    return name + ":" + version;
  }

  /**
   * Collects the absolute, normalized paths of jars that should exist after this pass: those of
   * library targets whose component was modified, and the feature-set libraries of modified
   * feature sets. Keys whose type has no jar handler are skipped.
   */
  private Set<Path> getExpectedGeneratedLibraryFiles(Home oraHome,
                                                     Map<DistributionTarget, Map<FeatureSet, LibraryTargetHolder>> distributionLibraryTargets) 
                                                     throws Exception
  {
    Set<Path> expected = new LinkedHashSet<>();
    Set<Component> modifiedComponents = RegenerationHelper.getInstance().getModifiedComponents();
    Set<FeatureSet> modifiedFeatureSets = RegenerationHelper.getInstance().getModifiedFeatureSets();
    
    for(Map<FeatureSet, LibraryTargetHolder> libraryTargets : distributionLibraryTargets.values())
    {
      for(LibraryTargetHolder holder : libraryTargets.values())
      {
        for(LibraryKey key : holder.getLibraryKeys())
        {
          JarLibraryHandler handler = getJarLibraryHandler(oraHome, key.getType());
          
          if(handler == null)
          {
            continue;
          }

          for(LibraryTarget target : holder.getLibraryTargets(key))
          {
            if(modifiedComponents.contains(target.getComponent()))
            {
              // The handler, already set to this home and DEINSTALL mode, is called for the key
              // and target before the target's jar locations are read.
              handler.getAbsoluteComponentJarPaths(key, target);
              addGeneratedLibraryFiles(expected,
                                       oraHome.getHomePath(),
                                       target.getProductHome(Mode.DEINSTALL),
                                       target.getLibraryJarLocations());
            }
          }
        }
        
        if(modifiedFeatureSets.contains(holder.getFeature()))
        {
          for(LibraryKey key : holder.getFeatureLibraryKeys())
          {
            JarLibraryHandler handler = getJarLibraryHandler(oraHome, key.getType());
            
            if(handler == null)
            {
              continue;
            }

            // As for components, the handler call comes before the feature library and its jar
            // locations are read.
            handler.getAbsoluteFeaturesetJarPaths(key, holder);
            FeatureLibrary featureLibrary = holder.getFeatureLibrary(key);
            addGeneratedLibraryFiles(expected,
                                     oraHome.getHomePath(),
                                     holder.getProductHome(featureLibrary, Mode.DEINSTALL),
                                     holder.getFeaturesetJarLocations(key));
          }
        }
      }
    }
    
    return expected;
  }

  /**
   * Returns null for a missing or none type. Otherwise the type's handler is cast to
   * JarLibraryHandler, which throws ClassCastException for other handler kinds and so ends the
   * cleanup through its catch; the handler is then set to this home and DEINSTALL mode.
   */
  private JarLibraryHandler getJarLibraryHandler(Home oraHome, LibraryType type) throws Exception
  {
    if(type == null || type.isNone())
    {
      return null;
    }
    
    JarLibraryHandler handler = (JarLibraryHandler)type.getHandler();
    handler.setHome(oraHome);
    handler.setMode(Mode.DEINSTALL);
    
    return handler;
  }

  /**
   * Resolves jar locations against the product home, which is itself resolved against the home
   * path when relative; product home prod and location lib/a.jar give the home's prod/lib/a.jar. A
   * blank product home or a null list adds nothing, and blank locations are skipped.
   */
  private void addGeneratedLibraryFiles(Set<Path> expected, Path homePath, String productHome, List<String> jarLocations)
  {
    if(StringUtil.isNullOrEmpty(productHome, true) || jarLocations == null)
    {
      return;
    }
    
    Path productHomePath = NioHelper.getInstance().getPath(productHome);
    
    if(!productHomePath.isAbsolute())
    {
      productHomePath = homePath.resolve(productHomePath);
    }
    
    for(String jarLocation : jarLocations)
    {
      if(!StringUtil.isNullOrEmpty(jarLocation, true))
      {
        // Normalizing makes these paths comparable with the ones found by the directory walk,
        // which are normalized the same way.
        expected.add(productHomePath.resolve(jarLocation).toAbsolutePath().normalize());
      }
    }
  }

  /**
   * Every directory mapping of every distribution, resolved against the normalized home path;
   * distributions without mappings and blank directories are skipped, and duplicates collapse.
   */
  private Set<Path> getProductHomePaths(Home oraHome, Set<DistributionTarget> distributions)
  {
    Path homePath = oraHome.getHomePath().toAbsolutePath().normalize();
    Set<Path> productHomes = new LinkedHashSet<>();
    
    for(DistributionTarget distribution : distributions)
    {
      if(distribution.getDirectoryMap() == null || distribution.getDirectoryMap().getMappings() == null)
      {
        continue;
      }
      
      for(Mapping mapping : distribution.getDirectoryMap().getMappings())
      {
        String directory = mapping.getDirectory();
        
        if(!StringUtil.isNullOrEmpty(directory, true))
        {
          productHomes.add(homePath.resolve(directory).normalize());
        }
      }
    }
    
    return productHomes;
  }

  /**
   * Depth-first walk that skips symbolic links, so it stays inside the real tree and cannot loop.
   * A .jar is deleted only when it is not in the expected set and its manifest names a modified
   * owner. An I/O error ends only the walk of that directory; the parent keeps going.
   */
  private void deleteStaleGeneratedLibraryArtifacts(Path directory, 
                                                    Set<Path> expectedLibraryFiles,
                                                    Set<String> modifiedOwnerKeys)
  {
    if(!Files.exists(directory) || !Files.isDirectory(directory) || Files.isSymbolicLink(directory))
    {
      return;
    }
    
    try(DirectoryStream<Path> stream = Files.newDirectoryStream(directory))
    {
      for(Path entry : stream)
      {
        if(Files.isDirectory(entry) && !Files.isSymbolicLink(entry))
        {
          deleteStaleGeneratedLibraryArtifacts(entry, expectedLibraryFiles, modifiedOwnerKeys);
        }
        else if(entry.getFileName().toString().endsWith(".jar"))
        {
          Path jarFile = entry.toAbsolutePath().normalize();
          
          // Both conditions must hold; a jar without a manifest or without a Library-Version
          // attribute is never deleted here.
          if(!expectedLibraryFiles.contains(jarFile) && 
              isGeneratedLibraryForModifiedOwner(jarFile, modifiedOwnerKeys))
          {
            Files.deleteIfExists(jarFile);
            _log.fine("Deleted stale generated library artifact " + jarFile);
          }
        }
      }
    }
    catch(IOException e)
    {
      _log.log(Level.FINE, "Unable to inspect generated library directory " + directory, e);
    }
  }

  /**
   * A jar counts as generated only when its main manifest attributes contain Library-Version; its
   * Implementation-Title and Implementation-Version must then form a modified owner key. An
   * unreadable jar gives false, so it is kept.
   */
  private boolean isGeneratedLibraryForModifiedOwner(Path jarFile, Set<String> modifiedOwnerKeys)
  {
    try(JarFile jar = new JarFile(jarFile.toFile()))
    {
      Manifest manifest = jar.getManifest();
      
      if(manifest == null)
      {
        return false;
      }
      
      Attributes attributes = manifest.getMainAttributes();
      
      if(attributes.getValue(new Attributes.Name("Library-Version")) == null)
      {
        return false;
      }
      
      String implementationTitle = attributes.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
      String implementationVersion = attributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
      
      // A missing title or version is written as the text null in the key.
      return modifiedOwnerKeys.contains(getOwnerKey(implementationTitle, implementationVersion));
    }
    catch(IOException e)
    {
      _log.log(Level.FINE, "Unable to inspect generated library artifact " + jarFile, e);
      return false;
    }
  }

  /**
   * Removes POM and location file pairs whose listed artifacts are all gone. Unlike jar cleanup it
   * only requires a non-query run, and it looks only under the POM directory of each mapping of
   * distributions that generate POMs.
   */
  private void cleanupStaleGeneratedPomArtifacts(Home oraHome, Set<DistributionTarget> distributions)
  {
    if(RegenerationHelper.getInstance().getQueryMode())
    {
      return;
    }
    
    Path homePath = oraHome.getHomePath().toAbsolutePath().normalize();
    Set<Path> pomDirectories = new LinkedHashSet<>();
    
    for(DistributionTarget distribution : distributions)
    {
      if(!distribution.getDistribution().hasPomGen())
      {
        _log.info("POM generation for distribution " + distribution.getDistribution() + 
            " has been disabled. Skipping stale generated POM cleanup for its Maven metadata.");

        continue;
      }
      
      if(distribution.getDirectoryMap() == null || distribution.getDirectoryMap().getMappings() == null)
      {
        continue;
      }
      
      for(Mapping mapping : distribution.getDirectoryMap().getMappings())
      {
        String directory = mapping.getDirectory();
        
        if(!StringUtil.isNullOrEmpty(directory, true))
        {
          // For mapping directory prod, the tree searched is the home's prod directory joined with
          // PomProcessor.POM_DIRECTORY.
          pomDirectories.add(homePath.resolve(directory).resolve(PomProcessor.POM_DIRECTORY).normalize());
        }
      }
    }
    
    for(Path pomDirectory : pomDirectories)
    {
      List<Path> staleLocationFiles = new ArrayList<>();
      // Stale files are collected first and deleted afterwards, so no directory is changed while
      // its stream is still being read.
      collectStaleGeneratedLocationFiles(pomDirectory, homePath, staleLocationFiles);
      
      for(Path staleLocationFile : staleLocationFiles)
      {
        deleteStaleGeneratedPomArtifacts(staleLocationFile, pomDirectory);
      }
    }
  }

  /**
   * Depth-first walk like the jar cleanup, skipping symbolic links; only .location files that pass
   * the stale test are collected, and I/O errors are logged at FINE.
   */
  private void collectStaleGeneratedLocationFiles(Path directory, 
                                                  Path homePath,
                                                  Collection<Path> staleLocationFiles)
  {
    if(!Files.exists(directory) || !Files.isDirectory(directory) || Files.isSymbolicLink(directory))
    {
      return;
    }
    
    try(DirectoryStream<Path> stream = Files.newDirectoryStream(directory))
    {
      for(Path entry : stream)
      {
        if(Files.isDirectory(entry) && !Files.isSymbolicLink(entry))
        {
          collectStaleGeneratedLocationFiles(entry, homePath, staleLocationFiles);
        }
        else if(entry.getFileName().toString().endsWith(".location") && 
                isStaleGeneratedLocationFile(entry, homePath))
        {
          staleLocationFiles.add(entry);
        }
      }
    }
    catch(IOException e)
    {
      _log.log(Level.FINE, "Unable to inspect generated POM directory " + directory, e);
    }
  }

  /**
   * A location file is stale only when its sibling .pom exists, it has at least one non-blank
   * entry, and none of the listed artifacts exists. Relative entries are resolved against the
   * home. An empty file or a read error gives false, so the pair is kept.
   */
  private boolean isStaleGeneratedLocationFile(Path locationFile, Path homePath)
  {
    Path pomFile = getSiblingPomFile(locationFile);
    
    if(pomFile == null || !Files.exists(pomFile))
    {
      return false;
    }
    
    boolean hasEntries = false;
    
    try(BufferedReader br = Files.newBufferedReader(locationFile, StandardCharsets.UTF_8))
    {
      String line = null;
      
      while((line = br.readLine()) != null)
      {
        String filePath = normalizeLocationEntry(line);
        
        if(StringUtil.isNullOrEmpty(filePath, true))
        {
          continue;
        }
        
        hasEntries = true;
        Path artifactPath = NioHelper.getInstance().getPath(filePath);
        
        if(!artifactPath.isAbsolute())
        {
          artifactPath = homePath.resolve(artifactPath).normalize();
        }
        
        // A single existing artifact is enough to keep the POM.
        if(Files.exists(artifactPath))
        {
          return false;
        }
      }
    }
    catch(IOException e)
    {
      _log.log(Level.FINE, "Unable to read generated location file " + locationFile, e);
      return false;
    }
    
    return hasEntries;
  }

  /**
   * Formats and trims the entry, then drops everything up to the first colon followed by a space;
   * sources: lib/a-sources.jar becomes lib/a-sources.jar. A blank entry is returned as it is.
   */
  private String normalizeLocationEntry(String locationEntry)
  {
    String filePath = FileUtils.formatPath(locationEntry).trim();
    
    if(StringUtil.isNullOrEmpty(filePath, true))
    {
      return filePath;
    }
    
    int classifierSeparator = filePath.indexOf(": ");
    
    if(classifierSeparator > -1)
    {
      filePath = filePath.substring(classifierSeparator + 2).trim();
    }
    
    return filePath;
  }

  /**
   * Maps a-1.0.location to a-1.0.pom in the same directory; a name that does not end in .location
   * gives null.
   */
  private Path getSiblingPomFile(Path locationFile)
  {
    String fileName = locationFile.getFileName().toString();
    
    if(!fileName.endsWith(".location"))
    {
      return null;
    }
    
    String pomName = fileName.substring(0, fileName.length() - ".location".length()) + 
                     ".pom";
    
    return locationFile.getParent().resolve(pomName);
  }

  /**
   * Deletes the location file and its POM, then prunes emptied directories up to the POM root; an
   * I/O error is logged at FINE and the rest of the cleanup carries on.
   */
  private void deleteStaleGeneratedPomArtifacts(Path locationFile, Path pomDirectory)
  {
    try
    {
      Files.deleteIfExists(locationFile);
      
      Path pomFile = getSiblingPomFile(locationFile);
      
      if(pomFile != null)
      {
        Files.deleteIfExists(pomFile);
      }
      
      cleanupEmptyPomDirectories(locationFile.getParent(), pomDirectory);
      _log.fine("Deleted stale generated POM artifacts for " + locationFile.toAbsolutePath());
    }
    catch(IOException e)
    {
      _log.log(Level.FINE, "Unable to delete stale generated POM artifacts for " + locationFile, e);
    }
  }

  /**
   * Climbs from startDirectory toward rootDirectory, deleting each empty directory and stopping at
   * the first non-empty one; rootDirectory itself is never deleted. Both paths come from the same
   * normalized root, so equals ends the climb.
   */
  private void cleanupEmptyPomDirectories(Path startDirectory, Path rootDirectory) throws IOException
  {
    Path current = startDirectory;
    
    while(current != null && !current.equals(rootDirectory))
    {
      try(DirectoryStream<Path> dirStream = Files.newDirectoryStream(current))
      {
        if(dirStream.iterator().hasNext())
        {
          return;
        }
      }
      
      Files.deleteIfExists(current);
      current = current.getParent();
    }
  }
  
  /**
   * Rolls back the metadata for the given patch and regenerates the libraries.
   *  
   * @param patchID the patch string
   * @return {@code true} if processing was successful, {@code false} otherwise.
   */
  @Override
  public boolean rollbackLibraries(String patchID) throws LibraryException
  {
    // Never changed, so the method returns true or throws.
    boolean success = true;    
    configureLog();
    try
    {
      // Metadata is rolled back first, so the pass below regenerates libraries from the
      // rolled-back state; inside the try, so a failed rollback still closes the log.
      RegenerationHelper.getInstance().rollBackMetadata(_oracleHome, patchID);    
      regenerateLibrary();
    }
    catch(LibraryException e)
    {
      _log.throwing(this.getClass().getName(), "rollbackLibraries", e);
      throw e;
    }
    finally
    {
      closeLog();
    }
    return success;
  }
  
  /**
   * Command-line entry point: parses options, sets up console logging, then either queries or
   * regenerates for the comma-separated modified files. Only input-parsing errors are caught here;
   * a LibraryException leaves main.
   */
  public static void main(String ... args) throws LibraryException
  {    
    String oracleHome = "";
    String patchID = "";
    Map<Path, Set<String>> libraryFiles = new LinkedHashMap<>();
    boolean query = false;
    String libraryType = "";
    
    _log.info("Invoked libraries regeneration.");
                 
    Inputs inputs = InputHandler.getInputs();
    
    try
    {
      ArrayList<String> cmdWithOpMode = new ArrayList<>(Arrays.asList(args));
      // The operation-mode flag -regenerateLibraries is appended to the user's arguments before
      // parsing.
      cmdWithOpMode.add("-regenerateLibraries");
      
      boolean success = inputs.parseCommandLineArgs(cmdWithOpMode.toArray(new String[cmdWithOpMode.size()]) ,false);
           
      if(success)
      {
        String log = "stdout";
        String logLevel = Level.INFO.getName();
       
        if(inputs.isHelpRequested())
        {
          _log.info("Basic regeneration example:");
          _log.info("LibraryGeneratorImpl -oracleHome <OracleHome> -patchID <patchString> -modifiedFiles <comma separated list of paths that were modified>");
          _log.info("Query example:");
          _log.info("LibraryGeneratorImpl -oracleHome <OracleHome> -modifiedFiles <comma separated list of paths that were modified> -query");
        }
        else
        {
          if(inputs.getOptions().getValidOptions().get("oracleHome").isValueSet())
          {
            oracleHome = inputs.getOptions().getValidOptions().get("oracleHome").getValue().toString();
          }
          else
          {
            // The home is the only option that must be given.
            throw new LibraryException("-oracleHome parameter must be set.");
          }
          
          if(inputs.getOptions().getValidOptions().get("patchID").isValueSet())
          {
            patchID = inputs.getOptions().getValidOptions().get("patchID").getValue().toString();
          }
        
          // query is a flag: being set is enough.
          query = inputs.getOptions().getValidOptions().get("query").isValueSet();
          
          if(inputs.getOptions().getValidOptions().get("libraryType").isValueSet())
          {
            libraryType = inputs.getOptions().getValidOptions().get("libraryType").getValue().toString();
          }
                    
          if(inputs.getOptions().getValidOptions().get("modifiedFiles").isValueSet())
          {
            String modifiedFiles = inputs.getOptions().getValidOptions().get("modifiedFiles").getValue().toString();
            
            // Each comma-separated entry becomes a path with its own empty class-name set; the
            // linked map keeps the given order and drops repeats.
            for(String file : modifiedFiles.split(","))
            {
              libraryFiles.put(NioHelper.getInstance().getPath(file), new LinkedHashSet<String>());
            }
          }
          
          if(inputs.getOptions().getValidOptions().get("logLevel").isValueSet())
          {
            logLevel = inputs.getOptions().getValidOptions().get("logLevel").getValue().toString();
          }
        }
        
        // Logs go to stdout at INFO unless a logLevel option was given.
        LogFactory.getFactory().setupLogging(log, logLevel);
        
        LibraryGenerator generator = new LibraryGeneratorImpl(NioHelper.getInstance().getPath(oracleHome));
        
        _log.info("Processing libraries at " + FileUtils.formatPath(oracleHome)); 
               
        if(libraryFiles.size() > 0)
        {
          String msg = "Files to be proccessed: \n\r";
          
          for(Path file : libraryFiles.keySet())
          {
            msg += file + "\n\r";
          }
          
          _log.info(msg);
        }
        
        if(query)
        {
          // The query form leaves inventory patches unprocessed.
          Set<Path> result = generator.queryLibraryPaths(libraryFiles);
          
          if(result.size() > 0)
          {
            _log.info("Libraries that need regeneration: "); 
            
            for(Path library : result)
            {   
              _log.info(library.toString()); 
            }
          }
          else
          {
            _log.info("There aren't any libraries that need regeneration."); 
          }
        }
        else
        {
          // Regeneration processes inventory patches; when no libraryType option is given, an
          // empty string is passed, not null.
          generator.regenerateLibraryPaths(libraryFiles, patchID, libraryType);
        }  
        
        _log.info("Completed library regeneration at " + FileUtils.formatPath(oracleHome)); 
      }
      else
      {
        _log.info("Failed to parse library regeneration arguments: " + inputs.getErrorMessages());
      }      
    }
    catch(InputHandlerException e)
    {
      // Parse errors are printed to standard error, after which main returns normally.
      e.printStackTrace();
    }    
  }
}
