// Stand-in for the installer framework's feature selection factory; order is the distribution's order.
package com.oracle.cie.gdr.dependency;

import com.oracle.cie.gdr.dao.ftr.FeatureSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeatureSelectionTargetFactory
{
  public static FeatureSelectionTarget getFeatureSelectionTarget(Collection<FeatureSet> featureSets, Collection<FeatureSet> excluded)
  {
    List<FeatureSet> items = new ArrayList<>(featureSets);
    if(excluded != null)
      items.removeAll(excluded);
    return new FeatureSelectionTarget(items);
  }
}
