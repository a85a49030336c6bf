// Stand-in for the installer framework's path factory.
package com.oracle.cie.gdr.nio;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NioHelper
{
  private static final NioHelper INSTANCE = new NioHelper();

  public static NioHelper getInstance()
  {
    return INSTANCE;
  }

  public Path getPath(File file)
  {
    return file.toPath();
  }

  public Path getPath(String path)
  {
    return Paths.get(path);
  }
}
