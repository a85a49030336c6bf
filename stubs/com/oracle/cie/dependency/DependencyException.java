// Stand-in for the installer framework's dependency resolution error.
package com.oracle.cie.dependency;

public class DependencyException extends Exception
{
}
