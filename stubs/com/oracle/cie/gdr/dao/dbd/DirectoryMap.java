// Stand-in for the installer framework's directory map of a distribution.
package com.oracle.cie.gdr.dao.dbd;

import java.util.List;

public record DirectoryMap(List<Mapping> mappings)
{
  public List<Mapping> getMappings()
  {
    return mappings;
  }

  /** The mapped directory holding the home-relative path, or null. */
  public String directoryOf(String path)
  {
    for(Mapping mapping : mappings)
      if(path.startsWith(mapping.getDirectory() + "/"))
        return mapping.getDirectory();
    return null;
  }
}
