/*
 * Declares the library generator's operations, most in a pair of overloads, one taking
 * java.io.File keys and one taking Path keys, with further overloads adding a
 * processInventoryPatches flag or a targetLibraryTypes string. Query methods return the affected
 * libraries, or a map from each library to source paths; regenerate methods take a patch ID and
 * return a boolean; rollbackLibraries takes only a patch ID. Every method except getLogFile
 * declares LibraryException.
 */
package com.oracle.cie.gdr.external;

import com.oracle.cie.gdr.libraries.LibraryException;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

/**
 * Queries and regenerates the generated libraries of a home after files in it change.
 * The keys of a modified-files map are changed files, the values the names of changed classes.
 */
public interface LibraryGenerator
{
  String getLogFile();

  Set<File> queryLibraries(Map<File, Set<String>> modifiedFiles) throws LibraryException;

  Set<Path> queryLibraryPaths(Map<Path, Set<String>> modifiedFiles) throws LibraryException;

  /**
   * Same query as the two-argument form, with the flag saying whether inventory patches are
   * processed first.
   */
  Set<File> queryLibraries(Map<File, Set<String>> modifiedFiles, boolean processInventoryPatches) throws LibraryException;

  Set<Path> queryLibraryPaths(Map<Path, Set<String>> modifiedFiles, boolean processInventoryPatches) throws LibraryException;

  Map<Path, Set<Path>> queryLibrarySource(Set<Path> modifiedFilePaths) throws LibraryException;

  Map<Path, Set<Path>> queryLibrarySource(Set<Path> modifiedFilePaths, Set<Path> modifiedCompPaths) throws LibraryException;

  /**
   * Takes patch UPIs besides the modified paths, for working out library sources when those
   * patches are rolled back.
   */
  Map<Path, Set<Path>> queryLibraryRollbackSource(Set<Path> modifiedFilePaths, Set<String> patchUPIs) throws LibraryException;

  boolean regenerateLibrary(Map<File, Set<String>> modifiedFiles, String patchID) throws LibraryException;

  boolean regenerateLibraryPaths(Map<Path, Set<String>> modifiedFiles, String patchID) throws LibraryException;

  boolean regenerateLibrary(Map<File, Set<String>> modifiedFiles, String patchID, boolean processInventoryPatches) throws LibraryException;

  boolean regenerateLibraryPaths(Map<Path, Set<String>> modifiedFiles, String patchID, boolean processInventoryPatches) throws LibraryException;

  boolean regenerateLibrary(Map<File, Set<String>> modifiedFiles, String patchID, String targetLibraryTypes) throws LibraryException;

  boolean regenerateLibraryPaths(Map<Path, Set<String>> modifiedFiles, String patchID, String targetLibraryTypes) throws LibraryException;

  boolean rollbackLibraries(String patchID) throws LibraryException;
}
