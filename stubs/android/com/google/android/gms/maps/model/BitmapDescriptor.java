package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' BitmapDescriptor: a marker's image, a default pin of some hue or a
 * bitmap.
 */
public final class BitmapDescriptor {
    public final float hue;
    public final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }
}
