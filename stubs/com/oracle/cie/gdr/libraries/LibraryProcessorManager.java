// Stand-in for the installer framework's library processor manager: writes the queued libraries.
package com.oracle.cie.gdr.libraries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LibraryProcessorManager
{
  private static final List<LibraryProcessor.Due> PENDING = new ArrayList<>();

  static void add(LibraryProcessor.Due due)
  {
    PENDING.add(due);
  }

  public static void processLibraries() throws LibraryException
  {
    try
    {
      for(LibraryProcessor.Due due : PENDING)
        due.handler().write(due.jar(), due.owner(), due.version(), due.members());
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
