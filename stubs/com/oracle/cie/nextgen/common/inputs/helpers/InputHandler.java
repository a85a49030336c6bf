// Stand-in for the installer framework's input handler: the options of the library regeneration command.
package com.oracle.cie.nextgen.common.inputs.helpers;

import com.oracle.cie.nextgen.common.inputs.apis.Inputs;
import com.oracle.cie.nextgen.common.inputs.apis.Option;

import java.util.LinkedHashMap;
import java.util.Map;

public class InputHandler
{
  public static Inputs getInputs()
  {
    Map<String, Option> options = new LinkedHashMap<>();
    for(String name : new String[] {"oracleHome", "patchID", "modifiedFiles", "libraryType", "logLevel"})
      options.put(name, new Option(false));
    for(String name : new String[] {"query", "help", "regenerateLibraries"})
      options.put(name, new Option(true));
    return new Inputs(options);
  }
}
