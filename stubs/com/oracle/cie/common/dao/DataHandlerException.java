// Stand-in for the installer framework's metadata access error.
package com.oracle.cie.common.dao;

public class DataHandlerException extends Exception
{
}
