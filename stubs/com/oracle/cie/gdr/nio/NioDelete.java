// Stand-in for the installer framework's recursive delete.
package com.oracle.cie.gdr.nio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class NioDelete
{
  /** Deletes a file or a directory tree; a missing path is left alone. */
  public static void delete(Path path) throws IOException
  {
    if(!Files.exists(path))
      return;
    List<Path> paths;
    try(Stream<Path> walk = Files.walk(path))
    {
      paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }
    for(Path p : paths)
      Files.delete(p);
  }
}
