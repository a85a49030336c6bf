/*
 * Tests LibraryGeneratorImpl against a fresh copy of stubs/sample-home for each test, capturing
 * the messages it logs through a handler on its logger. Helpers resolve paths in the copy, build
 * modified-file maps with empty class sets, read jar manifests, write patch.properties files under
 * a component's patches directory, and read or edit the home's metadata. Tests drive the generator
 * both through main with command-line flags and through instance methods, then check manifests,
 * POM and location files, the log and the metadata left after queries and failed runs.
 */
package com.oracle.cie.gdr.external.impl;

import com.oracle.cie.gdr.DistributionTarget;
import com.oracle.cie.gdr.Home;
import com.oracle.cie.gdr.dao.cpd.Component;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.helpers.RegenerationHelper;
import com.oracle.cie.gdr.libraries.LibraryException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** Runs on a copy of stubs/sample-home (see inventory/home.properties there). */
class LibraryGeneratorImplTest
{
  /**
   * JUnit creates this directory for each test and deletes it afterwards; the home copy h lives
   * inside it.
   */
  @TempDir
  Path tmp;
  Path h;
  final List<String> log = new ArrayList<>();
  /**
   * Only the raw getMessage() text is kept, without formatting or parameter substitution, so
   * assertions compare exact message strings.
   */
  final Handler capture = new Handler()
  {
    public void publish(LogRecord r) { log.add(r.getMessage()); }
    public void flush() { }
    public void close() { }
  };
  /**
   * Holding the logger in a field keeps the same instance referenced, so the handler added and
   * removed is on the logger the generator writes to.
   */
  final Logger logger = Logger.getLogger(LibraryGeneratorImpl.class.getName());

  @BeforeEach
  void copySampleHome() throws IOException
  {
    h = tmp.resolve("home");
    Path src = Paths.get("stubs/sample-home");
    // Files.walk yields each directory before its contents, so Files.copy creates every directory
    // (empty) before the files copied into it.
    try(Stream<Path> walk = Files.walk(src))
    {
      for(Path p : walk.collect(Collectors.toList()))
        Files.copy(p, h.resolve(src.relativize(p).toString()));
    }
    logger.addHandler(capture);
    RegenerationHelper.setUp(Map.of(), false, null); // the helper is a singleton: no modified metadata from other tests
  }

  @AfterEach
  void detach()
  {
    // Without removal each test's handler would stay on the shared logger and handlers would pile
    // up across tests.
    logger.removeHandler(capture);
  }

  Path f(String rel)
  {
    return h.resolve(rel);
  }

  /**
   * A LinkedHashMap keeps the argument order, and every file maps to an empty set of changed class
   * names.
   */
  static Map<Path, Set<String>> files(Path... paths)
  {
    Map<Path, Set<String>> map = new LinkedHashMap<>();
    for(Path p : paths)
      map.put(p, Set.of());
    return map;
  }

  Attributes manifest(String rel) throws IOException
  {
    // The manifest is read into memory, so its main attributes stay usable after
    // try-with-resources closes the jar.
    try(JarFile jar = new JarFile(f(rel).toFile()))
    {
      return jar.getManifest().getMainAttributes();
    }
  }

  /**
   * Writes text as the patch's properties under root/inventory/Components/component/patches/id,
   * creating the directories, and returns the file's path; patch(h, "comp_util", "P1", ...) writes
   * h/inventory/Components/comp_util/patches/P1/patch.properties.
   */
  static Path patch(Path root, String component, String id, String text) throws IOException
  {
    Path file = root.resolve("inventory/Components/" + component + "/patches/" + id + "/patch.properties");
    Files.createDirectories(file.getParent());
    return Files.writeString(file, text);
  }

  Properties metadata() throws IOException
  {
    return Home.load(Home.metadataFile(h));
  }

  void edit(String key, String value) throws IOException
  {
    // A read-modify-store round trip, so every other metadata key is kept as it was.
    Properties meta = metadata();
    meta.setProperty(key, value);
    Home.store(meta, Home.metadataFile(h));
  }

  @Test
  void queryCommandPrintsTheLibrariesHoldingTheFiles() throws Exception
  {
    // Two modified files are passed comma-separated; with -query the libraries are only logged,
    // which is why util.jar must still not exist afterwards.
    LibraryGeneratorImpl.main("-oracleHome", h.toString(), "-modifiedFiles",
                              f("common/modules/util-io.jar") + "," + f("tools/lib/cli.jar"), "-query");
    assertTrue(log.containsAll(List.of(f("common/modules/util.jar").toString(), f("common/modules/features/fs_common.jar").toString(),
                                       f("tools/lib/features/fs_tools.jar").toString())), log::toString);
    // fs_web holds neither modified file, so it is left out of the result.
    assertFalse(log.contains(f("common/modules/features/fs_web.jar").toString()));
    assertFalse(Files.exists(f("common/modules/util.jar")));

    log.clear();
    // A file that belongs to no library yields the message that nothing needs regeneration.
    LibraryGeneratorImpl.main("-oracleHome", h.toString(), "-modifiedFiles", f("common/other.jar").toString(), "-query");
    assertTrue(log.contains("There aren't any libraries that need regeneration."));
  }

  @Test
  void regenerationCommandWritesLibrariesPomsAndLog() throws Exception
  {
    // P1 lists util-core and util-nio, replacing util-io in comp_util, so util.jar's Class-Path
    // becomes "util-core.jar util-nio.jar" instead of the "util-core.jar util-io.jar" restored
    // after rollback below.
    patch(h, "comp_util", "P1", "files=common/modules/util-core.jar,common/modules/util-nio.jar");
    LibraryGeneratorImpl.main("-oracleHome", h.toString(), "-patchID", "P1", "-modifiedFiles",
                              f("common/modules/util-nio.jar") + "," + f("tools/lib/cli.jar"));

    assertEquals("util-core.jar util-nio.jar", manifest("common/modules/util.jar").getValue(Attributes.Name.CLASS_PATH));
    Attributes fs = manifest("common/modules/features/fs_common.jar");
    // The feature-set jar sits in features/, so its Class-Path entries are relative with "../",
    // and it also lists log.jar from another component.
    assertEquals("../util-core.jar ../util-nio.jar ../log.jar", fs.getValue(Attributes.Name.CLASS_PATH));
    assertEquals("fs_common", fs.getValue(Attributes.Name.IMPLEMENTATION_TITLE));
    assertEquals("14.1.0", fs.getValue("Library-Version"));
    assertEquals("../cli.jar", manifest("tools/lib/features/fs_tools.jar").getValue(Attributes.Name.CLASS_PATH));
    assertFalse(Files.exists(f("common/modules/features/fs_web.jar")));

    // POMs are laid out as plugins/maven/featureSet/library/version, and the .location file holds
    // the library's path relative to the home plus a newline.
    Path pomDir = f("common/plugins/maven/fs_common/util/14.1.0");
    assertEquals("common/modules/util.jar\n", Files.readString(pomDir.resolve("util-14.1.0.location")));
    assertTrue(Files.readString(pomDir.resolve("util-14.1.0.pom")).contains("<artifactId>util</artifactId>"));
    assertFalse(Files.exists(f("tools/plugins")), "POM generation is off for the tools distribution");
    // One regeneration run leaves exactly one log file under cfgtoollogs/oui.
    try(Stream<Path> logs = Files.list(f("cfgtoollogs/oui")))
    {
      assertEquals(1, logs.count());
    }
  }

  @Test
  void helpEndsCleanlyAndAMissingHomeFails() throws Exception
  {
    // -help runs in its own process: it also writes a log under the working directory.
    Process help = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                      "-cp", System.getProperty("java.class.path"), LibraryGeneratorImpl.class.getName(), "-help")
        .directory(tmp.toFile()).redirectErrorStream(true).start();
    // The output is read fully before waitFor, so the child can't block on a full pipe; running in
    // tmp keeps its log out of the project directory.
    String out = new String(help.getInputStream().readAllBytes());
    assertEquals(0, help.waitFor(), out);
    assertTrue(out.contains("Basic regeneration example:") && out.contains("Query example:"), out);
    assertFalse(out.contains("Exception"), out);

    LibraryException e = assertThrows(LibraryException.class,
                                      () -> LibraryGeneratorImpl.main("-modifiedFiles", f("common/modules/log.jar").toString()));
    assertEquals("-oracleHome parameter must be set.", e.getMessage());
  }

  @Test
  void libraryTypeFilterAndRollbackOfAFailedPatchRun() throws Exception
  {
    LibraryGeneratorImpl gen = new LibraryGeneratorImpl(h);
    // With the library types "none" no library is written, yet the call returns true and logs
    // success.
    assertTrue(gen.regenerateLibraryPaths(files(f("common/modules/util-io.jar")), "", "none"));
    assertFalse(Files.exists(f("common/modules/util.jar")));
    assertTrue(Files.readString(Paths.get(gen.getLogFile())).contains("Successfully regenerated libraries."));

    // Snapshot of comp_util's file list, to show the failed patch run puts the metadata back.
    String before = metadata().getProperty("comp.comp_util.files");
    patch(h, "comp_util", "P1", "files=common/modules/util-nio.jar");
    // Setting the tools distribution's installed feature sets to fs_common makes the P1 run throw;
    // afterwards no patch.P1 entry exists and comp_util's files are unchanged.
    edit("dist.tools.installed", "fs_common");
    assertThrows(LibraryException.class, () -> gen.regenerateLibraryPaths(files(f("common/modules/util-nio.jar")), "P1"));
    assertNull(metadata().getProperty("patch.P1"));
    assertEquals(before, metadata().getProperty("comp.comp_util.files"));
  }

  @Test
  void querySourceWithComponentPatchFiles() throws Exception
  {
    LibraryGeneratorImpl gen = new LibraryGeneratorImpl(h);
    Path nio = f("common/modules/util-nio.jar");
    // Without a patch, util-nio belongs to no library, so the map is empty.
    assertTrue(gen.queryLibrarySource(Set.of(nio)).isEmpty());

    Path stage = tmp.resolve("stage");
    Path installed = patch(stage, "comp_util", "P2", "files=common/modules/util-nio.jar");
    Path notInstalled = patch(stage, "comp_none", "P2", "files=common/modules/util-nio.jar");
    // Patches staged outside the home count only for the installed comp_util, mapping both
    // util.jar and fs_common.jar to util-nio; nothing is copied into the home and the metadata is
    // restored after the query.
    assertEquals(Map.of(f("common/modules/util.jar"), Set.of(nio), f("common/modules/features/fs_common.jar"), Set.of(nio)),
                 new HashMap<>(gen.queryLibrarySource(Set.of(nio), Set.of(installed, notInstalled))));
    assertFalse(Files.exists(f("inventory/Components/comp_util/patches/P2")));
    assertFalse(Files.exists(f("inventory/Components/comp_none")));
    assertTrue(gen.queryLibrarySource(Set.of(nio)).isEmpty(), "metadata is back without the patch");

    Path relative = Paths.get("inventory/Components/comp_util/patches/P2/patch.properties");
    // A component patch path that is relative is refused with LibraryException.
    assertThrows(LibraryException.class, () -> gen.queryLibrarySource(Set.of(nio), Set.of(relative)));
  }

  @Test
  void rollbackSourceQueryAndRollback() throws Exception
  {
    LibraryGeneratorImpl gen = new LibraryGeneratorImpl(h);
    Path patchFile = patch(h, "comp_util", "P1", "files=common/modules/util-core.jar,common/modules/util-nio.jar");
    // Regenerating with P1 first gives the rollback something to undo.
    gen.regenerateLibraryPaths(files(f("common/modules/util-nio.jar")), "P1");
    assertEquals("util-core.jar util-nio.jar", manifest("common/modules/util.jar").getValue(Attributes.Name.CLASS_PATH));

    Path io = f("common/modules/util-io.jar");
    assertEquals(Map.of(f("common/modules/util.jar"), Set.of(io), f("common/modules/features/fs_common.jar"), Set.of(io)),
                 new HashMap<>(gen.queryLibraryRollbackSource(Set.of(io), Set.of("P1"))));
    assertEquals("comp_util", metadata().getProperty("patch.P1"), "the rollback query restores the metadata");

    // Deleting the patch file shows rollbackLibraries succeeds without it, restoring util-io to
    // the Class-Path.
    Files.delete(patchFile);
    assertTrue(gen.rollbackLibraries("P1"));
    assertEquals("util-core.jar util-io.jar", manifest("common/modules/util.jar").getValue(Attributes.Name.CLASS_PATH));
  }

  @Test
  void extraFeatureSetsAndComponentsAndMergedUpgrades() throws Exception
  {
    Home home = Home.getHome(h);
    FeatureSet merged = LibraryGeneratorImpl.getInstalledFeatures(home).stream()
        .filter(fs -> fs.getName().equals("fs_common")).findFirst().orElseThrow();
    // The merged fs_common lists both fs_base and fs_devkit upgrades, while only fs_base counts
    // among the upgrades in the home.
    assertEquals("[fs_base:12.2.1, fs_devkit:12.2.1]", merged.getUpgrades().toString());
    assertEquals("[fs_base:12.2.1]", merged.getUpgradesInHome().toString());
    List<DistributionTarget> dists = new ArrayList<>(home.getInstalledDistributions());
    // Index 0 is taken as the core distribution and index 1 as tools, in the order
    // getInstalledDistributions iterates.
    DistributionTarget core = dists.get(0), tools = dists.get(1);
    assertEquals(1, core.getFeatureSets().get(1).getUpgrades().size(), "the distribution's own object is left alone");

    LibraryGeneratorImpl gen = new LibraryGeneratorImpl(h);
    Path extra = f("common/modules/extra.jar");
    assertTrue(gen.queryLibraryPaths(files(extra)).isEmpty());
    Map<FeatureSet, Set<Component>> components = new HashMap<>();
    // An extra component carrying extra.jar is attached to the core distribution's third feature
    // set, after which extra.jar maps to fs_web.jar.
    components.put(core.getFeatureSets().get(2), Set.of(new Component("comp_extra", "1.0", List.of("common/modules/extra.jar"))));
    gen.addExtraComponents(core.getDistribution(), components);
    assertEquals(Set.of(f("common/modules/features/fs_web.jar")), gen.queryLibraryPaths(files(extra)));

    Path cli = f("tools/lib/cli.jar");
    edit("dist.tools.installed", "fs_common");
    // With tools claiming only fs_common the query on cli.jar throws; adding tools' second feature
    // set back makes it return fs_tools.jar.
    assertThrows(LibraryException.class, () -> gen.queryLibraryPaths(files(cli)));
    gen.addFeatureSetToAdd(tools.getDistribution(), tools.getFeatureSets().get(1));
    assertEquals(Set.of(f("tools/lib/features/fs_tools.jar")), gen.queryLibraryPaths(files(cli)));
  }

  @Test
  void staleGeneratedJarsAndPomsAreRemoved() throws Exception
  {
    LibraryGeneratorImpl gen = new LibraryGeneratorImpl(h);
    Path io = f("common/modules/util-io.jar");
    gen.regenerateLibraryPaths(files(io), "");
    // A copy of fs_common.jar outside the features directory, which the cleanup must leave alone.
    Path otherOwner = Files.createDirectories(f("common/modules/old")).resolve("fs_common.jar");
    Files.copy(f("common/modules/features/fs_common.jar"), otherOwner);

    // A patch moves comp_util's library; processing it marks comp_util as modified metadata.
    patch(h, "comp_util", "P3", "lib.common/modules/util.jar=\nlib.common/modules/util2.jar=jar,comp_util\n");
    // Inventory patches are processed explicitly, so the regeneration that follows passes false to
    // avoid processing them again.
    gen.processInventoryPatches();
    gen.regenerateLibraryPaths(files(io), "P3", false);
    assertFalse(Files.exists(f("common/modules/util.jar")));
    assertTrue(Files.exists(f("common/modules/util2.jar")));
    assertTrue(Files.exists(otherOwner));

    // The old POM pair is checked before the jar went, so the next regeneration removes it.
    Path maven = f("common/plugins/maven/fs_common");
    assertTrue(Files.exists(maven.resolve("util/14.1.0/util-14.1.0.pom")));
    // The next regeneration removes the stale util POM directory and writes the util2 pair.
    gen.regenerateLibraryPaths(files(io), "", false);
    assertFalse(Files.exists(maven.resolve("util")));
    assertTrue(Files.exists(maven.resolve("util2/14.1.0/util2-14.1.0.location")));
  }
}
