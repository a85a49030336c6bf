/*
 * Stand-in for the installer framework's inventory patch handler. A component patch file is
 * inventory/Components/<component>/patches/<patch id>/<file>, a properties file whose keys are the
 * component's metadata keys (files, version) or whole lib.* keys. Processing brings the home's
 * metadata in line with the patch files present: a new patch is applied, keeping each replaced
 * value as <key>@<patch id> and the patched components as patch.<patch id>; a patch whose folder
 * is gone is rolled back. The components changed are recorded as modified.
 */
package com.oracle.cie.gdr.patch;

import com.oracle.cie.gdr.Home;
import com.oracle.cie.gdr.helpers.RegenerationHelper;
import com.oracle.cie.gdr.utils.GdrException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PatchHandler
{
  private final Path _home;

  PatchHandler(Path home)
  {
    _home = home;
  }

  public void processUpdatePatch(String patchID, boolean rollback, RegenerationHelper helper) throws GdrException
  {
    try
    {
      Path metadata = Home.metadataFile(_home);
      Properties meta = Home.load(metadata);
      Path components = _home.resolve("inventory").resolve("Components");
      List<Path> patchFiles = new ArrayList<>();
      if(Files.isDirectory(components))
        try(Stream<Path> walk = Files.walk(components))
        {
          patchFiles = walk.filter(f -> Files.isRegularFile(f) && components.relativize(f).getNameCount() == 4
                                        && components.relativize(f).getName(1).toString().equals("patches")).sorted().collect(Collectors.toList());
        }
      Set<String> changed = new LinkedHashSet<>();
      Set<String> present = new HashSet<>();
      Set<String> appliedNow = new HashSet<>();
      for(Path patchFile : patchFiles)
      {
        String component = components.relativize(patchFile).getName(0).toString();
        String id = patchFile.getParent().getFileName().toString();
        present.add(id);
        if(meta.containsKey("patch." + id) && !appliedNow.contains(id))
          continue;
        meta.setProperty("patch." + id, (appliedNow.add(id) ? "" : meta.getProperty("patch." + id) + ",") + component);
        for(Map.Entry<Object, Object> entry : Home.load(patchFile).entrySet())
        {
          String key = entry.getKey().toString().startsWith("lib.") ? entry.getKey().toString() : "comp." + component + "." + entry.getKey();
          meta.setProperty(key + "@" + id, meta.getProperty(key, ""));
          Home.set(meta, key, entry.getValue().toString().trim());
        }
        changed.add(component);
      }
      for(String key : meta.stringPropertyNames())
        if(key.startsWith("patch.") && !present.contains(key.substring(6)))
          changed.addAll(rollBack(meta, key.substring(6)));
      if(!changed.isEmpty())
      {
        Home.store(meta, metadata);
        for(String component : changed)
          helper.addModifiedComponents(Set.of(Home.component(meta, component)));
      }
    }
    catch(IOException e)
    {
      throw new GdrException("Unable to process the inventory patches of " + _home, e);
    }
  }

  /** Restores the values the patch replaced; returns the components it had patched (none if not applied). */
  public static List<String> rollBack(Properties meta, String patchID)
  {
    List<String> components = Home.split((String)meta.remove("patch." + patchID));
    for(String key : meta.stringPropertyNames())
      if(key.endsWith("@" + patchID))
        Home.set(meta, key.substring(0, key.length() - patchID.length() - 1), (String)meta.remove(key));
    return components;
  }
}
