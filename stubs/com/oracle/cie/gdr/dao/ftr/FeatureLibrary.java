// Stand-in for the installer framework's feature set library: where it lies under a product home.
package com.oracle.cie.gdr.dao.ftr;

public record FeatureLibrary(String productHome, String location)
{
}
