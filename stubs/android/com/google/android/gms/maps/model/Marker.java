package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker: one marker the map holds until it is removed or the map is
 * cleared.
 */
public final class Marker {
    private final List<Marker> map;
    private final MarkerOptions options;
    private LatLng position;
    private boolean draggable;

    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.getPosition();
        this.draggable = options.isDraggable();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Read through the options, so changing them after the marker is made changes this title,
     * unlike Google Maps.
     */
    public String getTitle() {
        return options.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    public void remove() {
        map.remove(this);
    }
}
