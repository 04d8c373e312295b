/*
 * Decodes the report from the "bug" JSON extra with Gson and asks the map fragment for its map.
 * When the map is ready, one marker titled with the report's name goes at its lat and lng on a
 * hybrid map, and the camera centres on that point.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Bug;

/**
 * The report given as the "bug" extra, at its place on the map.
 */
public class MapsBugActivity extends FragmentActivity implements OnMapReadyCallback {
    private Bug bug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_bug);
        // Parsed before getMapAsync, so bug is already set when onMapReady runs.
        bug = new Gson().fromJson(getIntent().getStringExtra("bug"), Bug.class);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        LatLng place = new LatLng(bug.getLat(), bug.getLng());
        googleMap.addMarker(new MarkerOptions().position(place).title(bug.getTen()));
        // moveCamera jumps straight to the point, without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
    }
}
