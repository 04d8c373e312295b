/*
 * Lets the user pick a point with a draggable marker on a hybrid map, starting from the
 * "lat"/"lng" extras. Pressing OK returns the marker position in the same extras with `RESULT_OK`.
 * Areas fetched for `idloaicay` and the current search text are drawn as red outlines with a white
 * name label. Each text change re-fetches them, and a counter makes only the latest reply draw.
 * `onCreate` builds the views and asks for the map. Everything that touches `mMap` or `mMarker`,
 * including the first `getArea`, waits for `onMapReady`.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import config.Config;
import config.JsonResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.LatLong;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private Button btnOk;
    /**
     * Read from the launching intent and sent with every area query.
     */
    private String idloaicay;

    /**
     * Replaced by each drawn reply with the parsed areas, or with an empty list.
     */
    private static List<Area> list;
    private static ClusterManager<Area> mClusterManager;

    /**
     * Gson target type for the vertex array stored in an area's `getVitri` string.
     */
    private static Type typeLatlng = new TypeToken<List<LatLong>>() {
    }.getType();
    /**
     * Gson target type for the `items` array in an area reply.
     */
    private static Type type = new TypeToken<List<Area>>() {
    }.getType();

    /**
     * Built in `onCreate` and disconnected in `onDestroy`.
     */
    public static GoogleApiClient mGoogleApiClient;
    /**
     * A box from latitude 10.0 to 11.0 and longitude 106.0 to 106.1.
     */
    public static final LatLngBounds BOUNDS_VINH_LONG = new LatLngBounds(
            new LatLng(10.0, 106.0), new LatLng(11.0, 106.1));
    private GoogleMap mMap;
    /**
     * Holds the starting point from the intent. The map also falls back to it when a reply's code
     * is not 1000.
     */
    private Location location;
    private EditText edtName;
    /**
     * Stays null until the search box first changes, so the first query is sent with null text.
     */
    private String charsearch;
    /**
     * The user's pick marker. Its position at OK time is the result, and it is re-created on every
     * redraw.
     */
    private Marker mMarker;
    /**
     * How many area searches were sent; a reply to an earlier one draws nothing.
     */
    private int searches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map2);
        btnOk = (Button) findViewById(R.id.btnok);
        idloaicay = getIntent().getStringExtra("idloaicay");
        edtName = (EditText) findViewById(R.id.edtname);
        // The search box is shown only for permission 0 or 2. For any other user `charsearch`
        // stays null and only the query from `onMapReady` runs.
        if (Config.getInstance().getUserPermision() != 0 && Config.getInstance().getUserPermision() != 2) {
            edtName.setVisibility(View.GONE);
        }
        // The client is auto-managed with this activity and connected straight away. Its
        // connection callbacks here do nothing.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(LocationServices.API)
                .addApi(Places.PLACE_DETECTION_API)
                .enableAutoManage(this, 0, this)
                .build();
        mGoogleApiClient.connect();

        // Missing extras default to 0, so without them the map opens at latitude 0, longitude 0.
        location = new Location("");

        location.setLatitude(getIntent().getDoubleExtra("lat", 0));
        location.setLongitude(getIntent().getDoubleExtra("lng", 0));
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // `onMapReady` runs later, and only from then on are `mMap` and `mMarker` set.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        mMarker = mMap.addMarker(new MarkerOptions().position(here));
        mMarker.setDraggable(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 16f));
        // A tap moves the pick marker to the tapped point and centres the camera there at zoom 16.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mMarker.setPosition(latLng);
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16f));
            }
        });
        // Only the pick marker is draggable, so the dragged marker here is `mMarker`. The camera
        // re-centres when the drag ends.
        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                mMarker.setPosition(marker.getPosition());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 16f));

            }
        });
        // First query, sent before any text is typed.
        getArea();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent is returned with "lat" and "lng" overwritten, so its other
                // extras go back to the caller too.
                Intent intent = getIntent();
                intent.putExtra("lat", mMarker.getPosition().latitude);
                intent.putExtra("lng", mMarker.getPosition().longitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit sends a new query. Replies to older edits are dropped in `getArea` by
                // comparing against `searches`.
                charsearch = s.toString();

                getArea();

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the client built in `onCreate`.
        mGoogleApiClient.disconnect();
    }


    /**
     * Clears the map, re-adds the pick marker at its current place, then asks for the areas of
     * `idloaicay` matching `charsearch`. Only the reply to the newest call can change the map.
     */
    private void getArea() {
        // The map is drawn anew with the marker where it was, so the marker is there whatever the
        // answer, and only the answer to the latest search draws.
        LatLng marked = mMarker.getPosition();
        // Clearing removes the outlines, labels and the old marker alike, which is why the marker
        // is re-added at once.
        mMap.clear();
        mMarker = mMap.addMarker(new MarkerOptions().position(marked));
        mMarker.setDraggable(true);
        // Example: typing "a" then "ab" sends searches 2 and 3. A reply to 2 that arrives after 3
        // was sent finds 2 != 3 and returns. A reply to 2 that arrives earlier draws, then gets
        // cleared by search 3.
        final int asked = ++searches;
        JsonResult.getAreaByIduser(MapsActivity.this, idloaicay, charsearch, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (asked != searches) {
                    return;
                }
                // On code 1000 the `items` string inside `data` is parsed as a list of areas.
                if (response.getInt("code") == 1000) {
                    list = new Gson().fromJson(response.getJSONObject("data").getString("items")
                            , type);
                    // A null or empty list becomes an empty list, so nothing is drawn and the
                    // marker stays where it was.
                    if (list == null || list.size() == 0) {
                        list = new ArrayList<>();
                    }
                    // When there are matches, the pick marker jumps to the first area's position
                    // and the camera follows, then every area is outlined.
                    if (list.size() > 0) {
                        if (mMarker == null) {
                            mMarker = mMap.addMarker(new MarkerOptions().position(list.get(0).getPosition()));
                            mMarker.setDraggable(true);
                        } else {
                            mMarker.setPosition(list.get(0).getPosition());
                        }
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 16));
                        for (Area area : list) {
                            initArea(area);
                        }
                    }
                } else {
                    // Any other code clears the stored areas and sends the marker and camera back
                    // to the starting point from the intent.
                    list = new ArrayList<>();
                    LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
                    if (mMarker == null) {
                        mMarker = mMap.addMarker(new MarkerOptions().position(here));
                        mMarker.setDraggable(true);
                    } else {
                        mMarker.setPosition(here);
                    }
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarker.getPosition(), 16f));
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            // A failed request leaves the map as `getArea` redrew it, with only the pick marker.
            @Override
            public void onError(VolleyError response) throws JSONException {

            }
        });
    }


    /**
     * Parses the area's vertex JSON into the outline points and its user JSON for the label name.
     * The label goes at the area's position, and the outline is drawn with the `text_red` colour
     * at stroke width 2.
     */
    private void initArea(final Area item) {
        List<LatLong> latLongList = new Gson().fromJson(item.getVitri(), typeLatlng);
        PolygonOptions polygonOptions = new PolygonOptions();
        Log.e("soze lat lng ", latLongList.size() + " ");
        InfoUser infoUser = new Gson().fromJson(item.getUser(), InfoUser.class);
        addText(infoUser.getTen(), item.getPosition());
        for (LatLong latLong : latLongList) {
            polygonOptions.add(new LatLng(latLong.getLat(), latLong.getLng()));
        }

        polygonOptions.strokeColor(getResources().getColor(R.color.text_red));
        polygonOptions.strokeWidth(2);
        mMap.addPolygon(polygonOptions);

    }

    // Draws the text into a bitmap and places it on the map as a marker icon
    private void addText(String text, LatLng latLng) {
        // The text is measured at size 16, bold and white, and the bitmap is sized to exactly
        // those bounds. For example, a 40×12 box gives a 40×12 bitmap.
        Rect boundsText = new Rect();
        Paint paintText = new android.graphics.Paint();
        paintText.setTextSize(16);
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setColor(getResources().getColor(R.color.white));
        paintText.getTextBounds(text, 0, text.length(), boundsText);
        // A name that draws nothing gets no label.
        if (boundsText.isEmpty()) {
            return;
        }

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmpText = Bitmap.createBitmap(boundsText.width(), boundsText.height(), conf);

        Canvas canvasText = new Canvas(bmpText);

        // The baseline is placed at the bitmap's bottom edge.
        canvasText.drawText(text, 0, canvasText.getHeight(), paintText);

        // Anchor (0, 0) puts the label's top-left corner at the area's position.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bmpText))
                .anchor(0, 0);
        mMap.addMarker(markerOptions);

    }

    /**
     * Adds the given outline to the map with a red stroke of width 2.
     */
    private void changeColor(PolygonOptions polygonOptions) {
        polygonOptions.strokeColor(Color.RED);
        polygonOptions.strokeWidth(2);
        mMap.addPolygon(polygonOptions);
    }

    /**
     * Cluster renderer over `Area` items. Areas are grouped into one cluster marker only when more
     * than four fall together.
     */
    public class AreaCluster extends DefaultClusterRenderer<Area> {

        public AreaCluster() {
            // Takes `mMap` and `mClusterManager` as they are at construction, so both must be set
            // before this renderer is built.
            super(MapsActivity.this, mMap, mClusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Area item, MarkerOptions markerOptions) {

            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Only group when more than four items fall together.
            return cluster.getSize() > 4;
        }
    }
}
