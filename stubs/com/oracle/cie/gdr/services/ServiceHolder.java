// Stand-in for the installer framework's service registry; the stand-in's helpers need no services.
package com.oracle.cie.gdr.services;

public class ServiceHolder
{
}
