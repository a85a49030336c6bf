// Stand-in for the installer framework's command-line option: a flag or an option taking a value.
package com.oracle.cie.nextgen.common.inputs.apis;

public class Option
{
  private final boolean _flag;
  private Object _value;

  public Option(boolean flag)
  {
    _flag = flag;
  }

  public boolean isFlag()
  {
    return _flag;
  }

  public boolean isValueSet()
  {
    return _value != null;
  }

  public Object getValue()
  {
    return _value;
  }

  public void setValue(Object value)
  {
    _value = value;
  }
}
