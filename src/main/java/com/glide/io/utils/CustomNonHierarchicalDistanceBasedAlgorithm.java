package com.glide.io.utils;

import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * Clusters the search map's parking markers by their distance on screen (the maps-utils algorithm under the app's
 * name; the map's renderer decides when a cluster is drawn as one marker).
 */
public class CustomNonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> extends NonHierarchicalDistanceBasedAlgorithm<T> {
}
