/*
 * Stand-in for the installer framework's Maven POM processor. For every library due in this pass
 * that lies under one of the distribution's mapped directories, a POM and a .location file listing
 * the library are written under <mapped directory>/POM_DIRECTORY/<feature set>/<artifact>/<version>/.
 */
package com.oracle.cie.gdr.maven;

import com.oracle.cie.gdr.Mode;
import com.oracle.cie.gdr.dao.dbd.DirectoryMap;
import com.oracle.cie.gdr.dao.dbd.Mapping;
import com.oracle.cie.gdr.dao.ftr.FeatureSet;
import com.oracle.cie.gdr.dependency.FeatureSelectionTarget;
import com.oracle.cie.gdr.helpers.RegenerationHelper;
import com.oracle.cie.gdr.installation.RegenInstallerWrapper;
import com.oracle.cie.gdr.libraries.LibraryException;
import com.oracle.cie.gdr.libraries.LibraryProcessor;
import com.oracle.cie.gdr.libraries.LibraryTargetHolder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class PomProcessor
{
  public static final String POM_DIRECTORY = "plugins/maven";

  private static final Map<Path, Path> PENDING = new LinkedHashMap<>();

  public static void process(FeatureSet feature, RegenInstallerWrapper wrapper, FeatureSelectionTarget selection, Mode mode,
                             DirectoryMap directoryMap, LibraryTargetHolder holder, boolean regenerate)
  {
    if(RegenerationHelper.getInstance().getQueryMode())
      return;
    Path home = wrapper.getHome().getHomePath().toAbsolutePath().normalize();
    for(LibraryProcessor.Due due : LibraryProcessor.due(holder, wrapper.getHome(), wrapper, mode))
      for(Mapping mapping : directoryMap.getMappings())
        if(due.jar().startsWith(home.resolve(mapping.getDirectory())))
        {
          String artifact = due.jar().getFileName().toString().replaceFirst("\\.jar$", "");
          PENDING.put(home.resolve(mapping.getDirectory()).resolve(POM_DIRECTORY).resolve(feature.getName()).resolve(artifact)
                          .resolve(due.version()).resolve(artifact + "-" + due.version() + ".pom"), due.jar());
        }
  }

  public static void processPendingPOMs(RegenInstallerWrapper wrapper, Mode mode) throws LibraryException
  {
    Path home = wrapper.getHome().getHomePath().toAbsolutePath().normalize();
    try
    {
      for(Map.Entry<Path, Path> pending : PENDING.entrySet())
      {
        Path pom = pending.getKey();
        Path version = pom.getParent();
        Files.createDirectories(version);
        Files.writeString(pom, "<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n  <modelVersion>4.0.0</modelVersion>\n"
                               + "  <groupId>" + version.getParent().getParent().getFileName() + "</groupId>\n"
                               + "  <artifactId>" + version.getParent().getFileName() + "</artifactId>\n"
                               + "  <version>" + version.getFileName() + "</version>\n</project>\n");
        Files.writeString(version.resolve(pom.getFileName().toString().replaceFirst("\\.pom$", ".location")),
                          home.relativize(pending.getValue()).toString().replace('\\', '/') + "\n");
      }
    }
    catch(IOException e)
    {
      throw new LibraryException(e);
    }
    finally
    {
      PENDING.clear();
    }
  }
}
