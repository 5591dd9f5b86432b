package com.belvalix.trackAndTrace.map;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's algorithm with a working removeItem: the item is taken out and the rest are
 * added again. Removing null, or an item that isn't there, removes nothing.
 */
public class CustomNonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {

    @Override
    public void removeItem(T item) {
        List<T> items = new ArrayList<T>(getItems());
        if (items.remove(item)) {
            clearItems();
            addItems(items);
        }
    }
}
