// Stand-in for the installer framework's feature selection: the feature sets in processing order.
package com.oracle.cie.gdr.dependency;

import com.oracle.cie.gdr.dao.ftr.FeatureSet;

import java.util.List;

public class FeatureSelectionTarget
{
  private final List<FeatureSet> _items;

  FeatureSelectionTarget(List<FeatureSet> items)
  {
    _items = items;
  }

  public List<FeatureSet> getOrderedItems()
  {
    return _items;
  }
}
