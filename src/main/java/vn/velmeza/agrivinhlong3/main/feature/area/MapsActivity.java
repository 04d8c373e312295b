/*
 * Lets the user place, view or pick the four corner points of a land area on a hybrid Google Map,
 * and hands them back to the launching screen as JSON. onCreate reads the "view" and "noviewpos"
 * extras, wires the views in init, then goes through requestPermission. Once location permission
 * is granted, onMapReady starts GPS updates, decodes the "list" extra into latLngList, draws it
 * with initMarker and only then attaches the button handlers in initListener. Corners come from
 * the current fix, a stored position, ChooseAreaActivity's result or dragging, and each marker
 * update redraws the outline through addPostion.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Config;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.LatLong;

/**
 * Registered as marker-drag, long-click and marker-click listener on the map in onMapReady; of
 * these callbacks only the drag end does work.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Null until onMapReady, so every handler that touches the map is attached only from there.
     */
    private GoogleMap mMap;
    /**
     * Latest known fix, written by both the LocationManager listener and the map's my-location
     * listener; the position buttons do nothing while it is null.
     */
    private Location myLocation;
    PolygonOptions polygonOptions;
    /**
     * The one outline on the map; addPostion removes it before drawing a new one so outlines never
     * stack.
     */
    Polygon polygon;
    private LocationManager mLocationManager;
    /**
     * Created and registered only when fine location is granted in initListener, and unregistered
     * in onDestroy.
     */
    private GpsStatus.Listener gpsStatusListener;

    private Button btnPos1, btnPos2, btnPos3, btnPos4, btnPaste, btnSave, btnGetPos, btnChoose;
    /**
     * Corners in marker order 1 to 4; it comes from the "list" extra, the paste button or a
     * ChooseAreaActivity result, and is rebuilt on save.
     */
    List<LatLong> latLngList;
    private FloatingActionButton actionButton;
    private LinearLayout layoutButton;
    private GoogleApiClient googleApiClient;
    /**
     * Set by the location button when no fix is known, so the next GPS fix recentres the camera
     * once and clears it.
     */
    private boolean isMove;
    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private final static int REQUEST_CODE = 342;
    /**
     * Request code for ChooseAreaActivity, matched in onActivityResult.
     */
    private final static int REQUEST_POSITION = 6236;
    /**
     * Read-only mode from the "view" extra: button bar and location button hidden, markers not
     * draggable, no my-location layer.
     */
    private boolean isView;
    /**
     * Null until placed; the save button appears only once all four exist.
     */
    private Marker marker1, marker2, marker3, marker4;
    /**
     * Gson needs this token to decode the JSON into a List of LatLong rather than raw maps.
     */
    private static Type type = new TypeToken<List<LatLong>>() {
    }.getType();
    /**
     * Defaults to true when the "noviewpos" extra is absent, which hides the get-position button.
     */
    private boolean isChoose;
    /**
     * Starts as the configured user id, is replaced by a ChooseAreaActivity result, and is
     * returned on save.
     */
    private String iduser;
    /**
     * Gates the GPS alert so it is not shown after onDestroy has cleared it.
     */
    boolean isVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        isVisible = true;
        iduser = Config.getInstance().getUserId();
        isView = getIntent().getBooleanExtra("view", false);
        isChoose = getIntent().getBooleanExtra("noviewpos", true);

        // Closes the static progress dialog of the screen that launched this one: InfoAreaActivity
        // in view mode, AddAreaActivity otherwise.
        if (isView) {
            if (InfoAreaActivity.progressDialog != null) {
                InfoAreaActivity.progressDialog.dismiss();
            }
        } else {
            if (AddAreaActivity.progressDialog != null) {
                AddAreaActivity.progressDialog.dismiss();
            }
        }


        // Must run before the provider check below, because init assigns mLocationManager.
        init();

        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        // The map itself is loaded only through this permission step.
        requestPermission();


    }


    /**
     * With a my-location fix the camera zooms to level 16 on it. Without one, the 10 ms/15 m GPS
     * registration is dropped and replaced by one with no minimum time or distance, and isMove
     * makes the first fix that arrives recentre the camera.
     */
    private void userLocationFAB() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLocation = mMap.getMyLocation();
                if (myLocation != null) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 16));
                } else {
                    mLocationManager.removeUpdates(mLocationListener);
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        isMove = true;
                        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
                    }
                }
            }
        });

    }

    private void init() {
        btnPos1 = (Button) findViewById(R.id.btnpos1);
        btnPos2 = (Button) findViewById(R.id.btnpos2);
        btnPos3 = (Button) findViewById(R.id.btnpos3);
        btnPos4 = (Button) findViewById(R.id.btnpos4);
        btnPaste = (Button) findViewById(R.id.btnpaste);
        btnGetPos = (Button) findViewById(R.id.btngetpos);
        btnChoose = (Button) findViewById(R.id.btnchoose);
        actionButton = (FloatingActionButton) findViewById(R.id.myLocationButton);
        layoutButton = (LinearLayout) findViewById(R.id.layoutbutton);
        if (isView) {
            layoutButton.setVisibility(View.GONE);
        }
        // Any user permission value other than 0 hides the choose button.
        if (Config.getInstance().getUserPermision() != 0) {
            btnChoose.setVisibility(View.GONE);
        }
        // With the "noviewpos" default of true the get-position button is hidden.
        if (isChoose) {
            btnGetPos.setVisibility(View.GONE);
        }

        polygonOptions = new PolygonOptions();
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        btnSave = (Button) findViewById(R.id.btnok);
        // Hidden until addPostion sees all four markers.
        btnSave.setVisibility(View.GONE);
        // Paste is offered only when the stored position passes checkDataInput.
        if (!ValidationUtils.checkDataInput(Config.getInstance().getPosition())) {
            btnPaste.setVisibility(View.GONE);
        }
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }


    /**
     * Acts only when latLngList holds exactly four points; a null or other-sized list leaves the
     * map unchanged. Existing markers are moved instead of re-added, so repeated paste or choose
     * never duplicates them. Each corner has its own hue (0, 30, 60, 240) and is draggable only
     * outside view mode.
     */
    private void initMarker() {
        boolean isDrag;
        if (isView) {
            isDrag = false;
        } else {
            isDrag = true;
        }
        if (latLngList != null && latLngList.size() == 4) {

            if (marker1 != null) {
                marker1.setPosition(new LatLng(latLngList.get(0).getLat(), latLngList.get(0).getLng()));
            } else {
                marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(latLngList.get(0).getLat(), latLngList.get(0).getLng())).title("Vị trí 1").draggable(isDrag).icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
            }
            if (marker2 != null) {
                marker2.setPosition(new LatLng(latLngList.get(1).getLat(), latLngList.get(1).getLng()));
            } else {
                marker2 = mMap.addMarker(new MarkerOptions().position(new LatLng(latLngList.get(1).getLat(), latLngList.get(1).getLng())).title("Vị trí 2").draggable(isDrag).icon(BitmapDescriptorFactory.defaultMarker(30.0f)));
            }
            if (marker3 != null) {
                marker3.setPosition(new LatLng(latLngList.get(2).getLat(), latLngList.get(2).getLng()));
            } else {
                marker3 = mMap.addMarker(new MarkerOptions().position(new LatLng(latLngList.get(2).getLat(), latLngList.get(2).getLng())).title("Vị trí 3").draggable(isDrag).icon(BitmapDescriptorFactory.defaultMarker(60.0f)));
            }
            if (marker4 != null) {
                marker4.setPosition(new LatLng(latLngList.get(3).getLat(), latLngList.get(3).getLng()));
            } else {
                marker4 = mMap.addMarker(new MarkerOptions().position(new LatLng(latLngList.get(3).getLat(), latLngList.get(3).getLng())).title("Vị trí 4").draggable(isDrag).icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
            }
            // Redraws the outline and may reveal the save button.
            addPostion();
            // Zoom 16 on corner 1 so the pasted or chosen area is in view.
            if (marker1 != null && marker1.getPosition() != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker1.getPosition(), 16));
            }
        }
    }

    /**
     * Called only from onMapReady after permission, so mMap is non-null in every handler here.
     */
    private void initListener() {
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the stored position JSON; a result that is null or not four points leaves
                // the markers as they are.
                latLngList = new Gson().fromJson(Config.getInstance().getPosition(), type);
                initMarker();
            }
        });

        btnGetPos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the current latLngList under "position" on the launching intent, for a
                // caller that only picks an area.
                Intent intent = getIntent();
                intent.putExtra("position", new Gson().toJson(latLngList));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapsActivity.this, ChooseAreaActivity.class);
                // The chosen area arrives in onActivityResult under REQUEST_POSITION.
                startActivityForResult(intent, REQUEST_POSITION);
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt from the markers so dragged positions are saved; the button shows only
                // once all four markers exist, so none is null here.
                latLngList = new ArrayList<>();
                latLngList.add(new LatLong(marker1.getPosition()));
                latLngList.add(new LatLong(marker2.getPosition()));
                latLngList.add(new LatLong(marker3.getPosition()));
                latLngList.add(new LatLong(marker4.getPosition()));

                Intent intent = getIntent();
                intent.putExtra("list", new Gson().toJson(latLngList));
                intent.putExtra("iduser", iduser);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Each position button moves its marker to the current fix, or creates it there, with the
        // same title and hue as initMarker; it does nothing before a first fix. The camera
        // recentres without changing zoom.
        btnPos1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocation != null) {
                    if (marker1 != null) {
                        marker1.setPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                    } else {
                        marker1 = mMap.addMarker(new MarkerOptions().position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).title("Vị trí 1").draggable(true).icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
                    }
                    addPostion();
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
                }

            }
        });

        btnPos2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocation != null) {
                    if (marker2 != null) {
                        marker2.setPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                    } else {
                        marker2 = mMap.addMarker(new MarkerOptions().position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).title("Vị trí 2").draggable(true).icon(BitmapDescriptorFactory.defaultMarker(30.0f)));
                    }
                    addPostion();
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
                }

            }
        });

        btnPos3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocation != null) {
                    if (marker3 != null) {
                        marker3.setPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                    } else {
                        marker3 = mMap.addMarker(new MarkerOptions().position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).title("Vị trí 3").draggable(true).icon(BitmapDescriptorFactory.defaultMarker(60.0f)));
                    }
                    addPostion();
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
                }

            }
        });

        btnPos4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myLocation != null) {
                    if (marker4 != null) {
                        marker4.setPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                    } else {
                        marker4 = mMap.addMarker(new MarkerOptions().position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())).title("Vị trí 4").draggable(true).icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
                    }
                    addPostion();
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
                }

            }
        });

        // Re-shows the GPS alert whenever a GPS status event finds the provider off.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsStatusListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    /*Check whether GPS is turn off*/
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGPSDisabledAlertToUser();
                    }
                }
            };
            mLocationManager.addGpsStatusListener(gpsStatusListener);
        }


    }

    /**
     * The dialog cannot be dismissed by back or outside taps; the positive button opens the system
     * location settings.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Ứng dụng cần bật GPS để sử dụng tính năng này!").setCancelable(false).setPositiveButton("Đi đến cài đặt GPS",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(callGPSSettingIntent);
                    }
                });
        alertDialogBuilder.setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling while GPS is still off shows the alert again, so it stays until GPS
                // is on or settings are opened.
                dialog.cancel();
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        // Skipped while the activity is finishing or after onDestroy cleared isVisible.
        if (!isFinishing() && isVisible) {
            alert.show();
        }
    }

    /**
     * The first fix is always stored and, outside view mode, zoomed to at level 16. Later fixes
     * replace it only if they moved more than 0.01 m. For example, a fix 0.005 m away is ignored
     * unless isMove is set.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if (myLocation != null) {

                if (myLocation.distanceTo(location) > 0.01) {
                    myLocation = location;
                }

            } else {
                myLocation = location;
                if (!isView) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 16));
                }
            }
            // Overrides the distance rule once after the location button asked for a fresh fix.
            if (isMove) {
                myLocation = location;
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 16));
                isMove = false;
            }

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * Builds the outline from the markers that exist, in order 1 to 4, skipping nulls. With only
     * markers 1 and 3 placed it has two vertices. The old polygon is removed first. Once all four
     * markers exist the save button is shown, and nothing here hides it again.
     */
    private void addPostion() {
        polygonOptions = new PolygonOptions();

        if (marker1 != null) {
            polygonOptions.add(marker1.getPosition());
        }
        if (marker2 != null) {
            polygonOptions.add(marker2.getPosition());
        }
        if (marker3 != null) {
            polygonOptions.add(marker3.getPosition());
        }
        if (marker4 != null) {
            polygonOptions.add(marker4.getPosition());
        }
        if (polygon != null) {
            polygon.remove();
        }

        if (marker1 != null && marker2 != null && marker3 != null && marker4 != null) {
            btnSave.setVisibility(View.VISIBLE);
        }
        polygon = mMap.addPolygon(polygonOptions);
    }


    /**
     * From API 23, either fine or coarse location is enough to load the map; otherwise both are
     * requested and the map waits for onRequestPermissionsResult. Below API 23 permissions are
     * granted at install, so the map loads directly.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Get the SupportMapFragment and request notification when the map is ready to be used.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(this);
            } else {
                requestPermissions(new String[]{
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
            }
        } else {
            // Get the SupportMapFragment and request notification when the map is ready to be used.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows the GPS alert to show again.
        isVisible = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blocks any alert that a late GPS status event would try to show.
        isVisible = false;
        if (mLocationManager != null) {
            // Stops GPS updates and status so the listeners do not outlive the activity.
            mLocationManager.removeUpdates(mLocationListener);
            if (gpsStatusListener != null) {
                mLocationManager.removeGpsStatusListener(gpsStatusListener);
            }
        }
    }

    /**
     * Sets a hybrid map. All remaining setup runs only with location permission, so without it the
     * map has no markers and no button handlers.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (isView) {
                mMap.setMyLocationEnabled(false);
            } else {
                mMap.setMyLocationEnabled(true);
            }
            // GPS updates at least 10 ms and 15 m apart feed mLocationListener.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10, 15, mLocationListener);

            // A second source of fixes, with the same 0.01 m rule but no camera movement.
            mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    if (myLocation != null) {
                        if (myLocation.distanceTo(location) > 0.01) {
                            myLocation = location;
                        }

                    } else {
                        myLocation = location;
                    }
                }
            });

            if (!isView) {
                userLocationFAB();
            } else {
                actionButton.setVisibility(View.GONE);
            }
            mMap.setOnMarkerDragListener(this);
            mMap.setOnMapLongClickListener(this);

            // A missing "list" extra makes Gson return null, and initMarker then does nothing.
            latLngList = new Gson().fromJson(getIntent().getStringExtra("list"), type);
            initMarker();
            // Runs after initMarker, so handlers see the markers already placed from the intent.
            initListener();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // Only the first result, fine location, is checked. A refusal asks again only
                // while Android may still ask; a cancelled request has no results.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Loads the map once fine location was granted, reaching onMapReady.
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                            .findFragmentById(R.id.map);
                    mapFragment.getMapAsync(this);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermission();
                }
                break;
        }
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
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-click behaviour.
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The outline follows a dragged marker only when the drag ends, since onMarkerDrag is
        // empty.
        addPostion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_POSITION && resultCode == RESULT_OK) {
            // Takes the area and its user id from ChooseAreaActivity; four points redraw the
            // markers, and iduser is replaced even when the extra is absent.
            latLngList = new Gson().fromJson(data.getStringExtra("position"), type);
            iduser = data.getStringExtra("iduser");
            initMarker();
        }
    }
}
