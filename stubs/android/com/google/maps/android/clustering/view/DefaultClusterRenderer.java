package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for android-maps-utils' DefaultClusterRenderer (served, but it needs the real
 * GoogleMap): a group that shouldRenderAsCluster accepts becomes one marker titled with its size;
 * any other item gets a marker of its own, made after onBeforeClusterItemRendered, and keeps it
 * while it stays apart.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private final GoogleMap map;
    private final Map<T, Marker> itemMarkers = new HashMap<>();
    private final Map<Cluster<T>, Marker> clusterMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 4;
    }

    /**
     * Draws the groups that ClusterManager made.
     */
    public void render(Collection<Cluster<T>> clusters) {
        for (Marker marker : clusterMarkers.values()) {
            marker.remove();
        }
        clusterMarkers.clear();
        Map<T, Marker> kept = new HashMap<>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                clusterMarkers.put(cluster, map.addMarker(new MarkerOptions().position(cluster.getPosition())
                        .title(String.valueOf(cluster.getSize()))));
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = itemMarkers.remove(item);
                if (marker == null || !map.getMarkers().contains(marker)) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition())
                            .title(item.getTitle());
                    onBeforeClusterItemRendered(item, options);
                    marker = map.addMarker(options);
                }
                kept.put(item, marker);
            }
        }
        for (Marker marker : itemMarkers.values()) {
            marker.remove();
        }
        itemMarkers.clear();
        itemMarkers.putAll(kept);
    }

    /**
     * The item a marker stands for, or null for a group's marker.
     */
    public T itemOf(Marker marker) {
        for (Map.Entry<T, Marker> entry : itemMarkers.entrySet()) {
            if (entry.getValue() == marker) {
                return entry.getKey();
            }
        }
        return null;
    }
}
