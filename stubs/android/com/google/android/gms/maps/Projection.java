/*
 * x and y give world-pixel positions. Screen points are these offset from the target plus half the
 * view's size, and fromScreenLocation reverses that.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps' Projection: Web Mercator, 256 pixels for the world at zoom 0, with the
 * camera's target at the centre of the map's view.
 */
public final class Projection {
    private final LatLng target;
    private final double world;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.world = 256 * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    private double x(double longitude) {
        return (longitude + 180) / 360 * world;
    }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(x(point.longitude) - x(target.longitude) + width / 2.0),
                (int) Math.round(y(point.latitude) - y(target.latitude) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + x(target.longitude);
        double y = point.y - height / 2.0 + y(target.latitude);
        double longitude = x / world * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, longitude);
    }
}
