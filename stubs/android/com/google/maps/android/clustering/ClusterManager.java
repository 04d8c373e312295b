package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for android-maps-utils' ClusterManager (served, but it needs the real GoogleMap): a
 * plain grouping of the items that lie within 100 pixels of a group's first item at the camera's
 * zoom, drawn by the renderer again whenever the camera comes to rest, and the clicks on their
 * markers.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> onItemClick;

    /**
     * No renderer is made here, unlike android-maps-utils, which sets a default one, so cluster
     * throws NullPointerException until setRenderer is called.
     */
    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onItemClick = listener;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void cluster() {
        // Closeness is a square of plain degrees in latitude and longitude, not projected pixels
        // as in android-maps-utils; at zoom 10 the half-side is 36000 / 262144, about 0.137
        // degrees.
        double radius = 100 * 360 / (256 * Math.pow(2, map.getCameraPosition().zoom));
        List<Cluster<T>> clusters = new ArrayList<>();
        List<T> left = new ArrayList<>(items);
        while (!left.isEmpty()) {
            LatLng first = left.get(0).getPosition();
            final List<T> near = new ArrayList<>();
            for (T item : left) {
                LatLng position = item.getPosition();
                if (Math.abs(position.latitude - first.latitude) <= radius
                        && Math.abs(position.longitude - first.longitude) <= radius) {
                    near.add(item);
                }
            }
            left.removeAll(near);
            clusters.add(new Group<>(near));
        }
        renderer.render(clusters);
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.itemOf(marker);
        return item != null && onItemClick != null && onItemClick.onClusterItemClick(item);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    private static final class Group<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;

        Group(List<T> items) {
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T item : items) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / items.size(), longitude / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
