// Stand-in for the installer framework's command-line inputs: parses -name [value] arguments.
package com.oracle.cie.nextgen.common.inputs.apis;

import com.oracle.cie.nextgen.common.inputs.impl.InputHandlerException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inputs
{
  public static class Options
  {
    private final Map<String, Option> _valid;

    Options(Map<String, Option> valid)
    {
      _valid = valid;
    }

    public Map<String, Option> getValidOptions()
    {
      return _valid;
    }
  }

  private final Options _options;
  private final List<String> _errors = new ArrayList<>();

  public Inputs(Map<String, Option> validOptions)
  {
    _options = new Options(validOptions);
  }

  /** A missing value is an error message; an unknown option (unless allowed) or a stray value throws. */
  public boolean parseCommandLineArgs(String[] args, boolean allowUnknown) throws InputHandlerException
  {
    for(int i = 0; i < args.length; i++)
    {
      if(!args[i].startsWith("-"))
        throw new InputHandlerException("Unexpected argument " + args[i]);
      Option option = _options.getValidOptions().get(args[i].substring(1));
      if(option == null)
      {
        if(allowUnknown)
          continue;
        throw new InputHandlerException("Unknown option " + args[i]);
      }
      if(option.isFlag())
        option.setValue(Boolean.TRUE);
      else if(i + 1 < args.length && !args[i + 1].startsWith("-"))
        option.setValue(args[++i]);
      else
        _errors.add("Option " + args[i] + " needs a value.");
    }
    return _errors.isEmpty();
  }

  public boolean isHelpRequested()
  {
    return _options.getValidOptions().get("help").isValueSet();
  }

  public Options getOptions()
  {
    return _options;
  }

  public List<String> getErrorMessages()
  {
    return _errors;
  }
}
