// Stand-in for the installer framework's patch handler factory.
package com.oracle.cie.gdr.patch;

import java.nio.file.Path;

public class PatchHandlerFactory
{
  public static PatchHandler getPatchHandler(Path home)
  {
    return new PatchHandler(home);
  }
}
