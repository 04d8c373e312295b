/*
 * Holds one latitude and longitude pair as a plain bean with getters and setters, built empty with
 * both at 0.0 or copied from a Google Maps LatLng.
 */
package vn.velmeza.agrivinhlong3.object;

import com.google.android.gms.maps.model.LatLng;

/**
 * One corner of an area as the server keeps it.
 */
public class LatLong {
    private double lat;
    private double lng;

    public LatLong() {
    }

    /**
     * A null argument throws here, since both fields are read from it.
     */
    public LatLong(LatLng latLng) {
        this.lat = latLng.latitude;
        this.lng = latLng.longitude;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
