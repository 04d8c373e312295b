package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' Polygon: one polygon the map holds until it is removed or the map is
 * cleared.
 */
public final class Polygon {
    private final List<Polygon> map;
    private final List<LatLng> points;
    private final int strokeColor;

    public Polygon(List<Polygon> map, PolygonOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
        this.strokeColor = options.getStrokeColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        map.remove(this);
    }
}
