/*
 * Shows one farm area, passed in as JSON in the launching intent, on a hybrid Google map: its plot
 * is outlined as a coloured polygon with a text label, and a marker is managed by a cluster
 * manager. Tapping the marker fills a popup view with the owner's name and phone, the crop, the
 * area size and the address, and offers navigation and a phone call. A main-thread ticker keeps
 * the popup pinned above the tapped map position, using offsets that a layout listener measures
 * from the popup's size. The static fields (list, context, cluster manager, address view) are set
 * in onCreate and onMapReady before the renderer and listeners read them.
 */
package vn.velmeza.agrivinhlong3.main.admin.map;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import config.ToastUtils;
import config.Utils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.LatLong;

public class MapAreaActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Delay in milliseconds between two passes of the popup repositioning ticker.
     */
    private static final int POPUP_POSITION_REFRESH_INTERVAL = 16;
    /**
     * Request code passed to requestPermissions when the call button asks for CALL_PHONE.
     */
    public static int REQUEST_CHECK_CALL_OK = 9;

    private GoogleMap mMap;
    private Handler handler = new Handler();
    /**
     * Map position the popup follows; it is null until a marker is tapped, and the ticker skips
     * repositioning while it is null.
     */
    private LatLng trackedPosition;

    private View infoWindowContainer;
    private AbsoluteLayout.LayoutParams overlayLayoutParams;
    /**
     * Full popup height and half its width, so the popup's bottom-centre lands on the tracked
     * point; both stay zero until the popup's first layout.
     */
    private int popupYOffset;
    private int popupXOffset;

    private Runnable positionUpdaterRunnable;

    private ViewTreeObserver.OnGlobalLayoutListener infoWindowLayoutListener;

    private static TextView address;

    private static Location location;
    private static List<Area> list;
    private static Context context;
    private static ClusterManager<Area> mClusterManager;

    SupportMapFragment mapFragment;

    private static Type type = new TypeToken<List<Area>>() {
    }.getType();
    /**
     * Gson type for parsing an area's vertex list, used by the renderer to build the polygon.
     */
    private static Type typeLatlng = new TypeToken<List<LatLong>>() {
    }.getType();
    private static String charsearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_area);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        Intent intent = getIntent();
        // The list holds only this area, so onMapReady's get(0) and the cluster manager work on
        // that single item.
        Area item = new Gson().fromJson(intent.getStringExtra("area"), Area.class);
        list = new ArrayList<>();
        list.add(item);
        // Device location taken once here; showMap later uses it as the origin for web directions.
        location = Utils.getLocation();
        MapAreaActivity.context = this;

        // Binds the popup and address views before the map callback can run, since onMapReady
        // writes to the address view.
        init();

        mapFragment.getMapAsync(this);
    }

    /**
     * The popup's ticker reposts itself, so it is stopped with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(positionUpdaterRunnable);
    }

    private void init() {
        infoWindowContainer = findViewById(R.id.container_popup);
        address = findViewById(R.id.txtaddress);
        infoWindowLayoutListener = new InfoWindowLayoutListener();
        infoWindowContainer.getViewTreeObserver().addOnGlobalLayoutListener(infoWindowLayoutListener);

        // The cast requires the popup container to sit in an AbsoluteLayout, whose x and y fields
        // the ticker sets to move it.
        overlayLayoutParams = (AbsoluteLayout.LayoutParams) infoWindowContainer.getLayoutParams();

        // A main-looper handler keeps the ticker's view updates on the UI thread; it replaces the
        // field's first handler, and onDestroy removes callbacks from this one.
        handler = new Handler(Looper.getMainLooper());
        positionUpdaterRunnable = new PositionUpdaterRunnable();
        handler.post(positionUpdaterRunnable);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if(mMap!=null)
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        // As camera-idle, marker-click and info-window-click listener, the cluster manager
        // reclusters after camera moves and routes marker taps to the item click listener set in
        // initListener.
        mClusterManager = new ClusterManager<>(this, mMap);
        mClusterManager.setRenderer(new AreaCluster());
        mMap.setOnCameraIdleListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnInfoWindowClickListener(mClusterManager);

        LatLng latLng = list.get(0).getPosition();
        address.setText(Utils.getAddress(context, latLng.latitude, latLng.longitude));
        // Centres the camera on the area at zoom 15 after filling the address label from its
        // position.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

        // Clearing, adding and clustering triggers the renderer, which draws the polygon and label
        // for the area.
        mClusterManager.clearItems();
        mClusterManager.addItems(list);
        mClusterManager.cluster();

        // Runs last because it registers a listener on the cluster manager created above.
        initListener();
    }

    private void initListener(){
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map hides the popup; the ticker then leaves it where it is.
                infoWindowContainer.setVisibility(View.GONE);
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Area>() {
            @Override
            public boolean onClusterItemClick(final Area area) {
                final Projection projection = mMap.getProjection();
                trackedPosition = area.getPosition();
                Point trackedPoint = projection.toScreenLocation(trackedPosition);
                // Moving the camera target up by half the popup height leaves room for the popup
                // above the marker: with a 200 px popup and the marker at y=500, the camera
                // centres on y=400.
                trackedPoint.y -= popupYOffset / 2;
                // The owner is stored as a JSON string inside the area and parsed here.
                final InfoUser user = new Gson().fromJson(area.getUser(), InfoUser.class);
                LatLng newCameraLocation = projection.fromScreenLocation(trackedPoint);
                mMap.animateCamera(CameraUpdateFactory.newLatLng(newCameraLocation));
                TextView txtName = infoWindowContainer.findViewById(R.id.txtname);
                TextView txtPhone = infoWindowContainer.findViewById(R.id.txtphone);
                TextView txtType = infoWindowContainer.findViewById(R.id.txttype);
                TextView txtArea = infoWindowContainer.findViewById(R.id.txtarea);
                ImageButton btnMap = infoWindowContainer.findViewById(R.id.btnmap);
                ImageButton btnCall = infoWindowContainer.findViewById(R.id.btncall);

                txtName.setText(user.getTen());
                txtPhone.setText(user.getSdt());
                txtArea.setText(area.getDientich() + " ha");
                txtType.setText(area.getLoaicay());
                address.setText(Utils.getAddress(MapAreaActivity.this, trackedPosition.latitude, trackedPosition.longitude));
                // Button listeners are replaced on every tap, and read trackedPosition when
                // clicked.
                btnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap(trackedPosition.latitude, trackedPosition.longitude);
                    }
                });
                btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From Android 6 on, CALL_PHONE is a runtime permission; when it is
                        // missing, this tap only requests it and places no call.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(MapAreaActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                String phone = user.getSdt();
                                // Dials only when ValidationUtils accepts the phone string;
                                // otherwise a toast is shown.
                                if (ValidationUtils.checkDataInput(phone)) {
                                    Utils.callPhone(MapAreaActivity.this, phone);
                                } else {
                                    ToastUtils.longToast(R.string.not_found_phone);
                                }
                            } else {
                                Log.e("zo 2", "o day ");
                                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CHECK_CALL_OK);
                            }
                        }else{
                            String phone = user.getSdt();
                            if (ValidationUtils.checkDataInput(phone)) {
                                Utils.callPhone(MapAreaActivity.this, phone);
                            } else {
                                ToastUtils.longToast(R.string.not_found_phone);
                            }
                        }
                    }
                });
                infoWindowContainer.setVisibility(View.VISIBLE);
                // Returning false leaves the tap unconsumed, so the map's default marker handling
                // also runs.
                return false;
            }
        });
    }

    /**
     * The outline colour depends on the crop kind and on days since ngayth (negative means a
     * future date). For kind 0 it is red above -30 days and green otherwise. For other kinds it is
     * green below -30 or above 0, and red in between. So a date 5 days past gives red for kind 0
     * and green for others, while exactly -30 gives green for kind 0 and red for others.
     */
    private void changeColor(Area area, PolygonOptions polygonOptions) {
        polygonOptions.strokeColor(Color.RED);
        polygonOptions.strokeWidth(3);

        if (area.getLoaicaytrong() == 0) {
            if (calculateDay(area.getNgayth()) > -30) {
                polygonOptions.strokeColor(getResources().getColor(R.color.red));
            } else {
                polygonOptions.strokeColor(getResources().getColor(R.color.green));
            }
        } else {
            if (calculateDay(area.getNgayth()) < -30) {
                polygonOptions.strokeColor(getResources().getColor(R.color.green));
            } else {
                if (calculateDay(area.getNgayth()) > 0)
                    polygonOptions.strokeColor(getResources().getColor(R.color.green));
                else
                    polygonOptions.strokeColor(getResources().getColor(R.color.red));
            }
        }
        // The polygon is added straight to the map, outside the cluster manager.
        mMap.addPolygon(polygonOptions);
    }

    /**
     * Whole days from an epoch-millisecond time to now, positive for past times; long division
     * truncates toward zero, so 1.9 days gives 1 and -1.9 days gives -1.
     */
    private int calculateDay(long time) {
        return Math.round((new Date().getTime() - time) / (1000 * 60 * 60 * 24));
    }

    /**
     * Draws the text into a bitmap the size of its measured bounds, then adds it as a marker
     * anchored at its top-left corner, so the label starts at latLng.
     */
    private void addText(String text, LatLng latLng){
        Rect boundsText = new Rect();
        Paint paintText = new Paint();
        paintText.setTextSize(16);
        paintText.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paintText.setColor(context.getResources().getColor(R.color.white));
        paintText.getTextBounds(text, 0, text.length(), boundsText);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmpText = Bitmap.createBitmap(boundsText.width(), boundsText.height(), conf);

        Canvas canvasText = new Canvas(bmpText);
        // Drawing at the bitmap's height puts the text baseline on the bottom edge.
        canvasText.drawText(text, 0, canvasText.getHeight(), paintText);
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bmpText))
                .anchor(0,0);
        mMap.addMarker(markerOptions);
    }
    /**
     * Renderer that, for each area drawn as a single item, adds the plot outline and a text label
     * before the default marker is set up.
     */
    public class AreaCluster extends DefaultClusterRenderer<Area> {

        public AreaCluster() {
            // Reads the static context, map and cluster manager, so it must be built after
            // onMapReady assigns them, as it is.
            super(context, mMap, mClusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Area item, MarkerOptions markerOptions) {
            // vitri holds a JSON array of vertices, turned here into polygon points in stored
            // order.
            List<LatLong> latLongList = new Gson().fromJson(item.getVitri(), typeLatlng);
            final PolygonOptions polygonOptions = new PolygonOptions();
            for (LatLong latLong : latLongList) {
                polygonOptions.add(new LatLng(latLong.getLat(), latLong.getLng()));
            }
            // Label reads like "<crop> 2.5 ha", placed at the area's position.
            addText(item.getLoaicay() + " " + item.getDientich() + " ha", item.getPosition());
            changeColor(item, polygonOptions);
            // Calling super keeps the default marker setup for the item.
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Group into a cluster only when there are more than four items.
            return cluster.getSize() > 4;
        }
    }
    private class PositionUpdaterRunnable implements Runnable {
        private int lastXPosition = Integer.MIN_VALUE;
        private int lastYPosition = Integer.MIN_VALUE;

        @Override
        public void run() {
            // Reposting before any other work keeps this loop running every 16 ms (about 60 frames
            // a second) even while the popup is hidden, until onDestroy; the check below only
            // skips the repositioning.
            handler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);
            if (trackedPosition != null && infoWindowContainer.getVisibility() == View.VISIBLE) {
                // Fetches the map on each pass so its current projection reflects any camera
                // movement since the last tick.
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {
                        Point targetPosition = googleMap.getProjection().toScreenLocation(trackedPosition);

                        // Skipping unchanged positions avoids a relayout on every tick while the
                        // map is still.
                        if (lastXPosition != targetPosition.x || lastYPosition != targetPosition.y) {
                            // Position has changed; update the popup's layout with the
                            // updated coordinates.
                            overlayLayoutParams.x = targetPosition.x - popupXOffset;
                            // For example, a point at (300, 500) with a popup 200 wide and 120
                            // tall gives x=200 and y=380, so the popup's bottom-centre touches the
                            // point.
                            overlayLayoutParams.y = targetPosition.y - popupYOffset;
                            infoWindowContainer.setLayoutParams(overlayLayoutParams);

                            lastXPosition = targetPosition.x;
                            lastYPosition = targetPosition.y;
                        }
                    }
                });
            }
        }
    }

    /**
     * Fires on every global layout of the view tree, so the offsets follow the popup's size as its
     * text changes.
     */
    private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Here we can get the size of the info window and use it to compute
            // appropriate offsets.
            popupXOffset = infoWindowContainer.getWidth() / 2;
            popupYOffset = infoWindowContainer.getHeight();
        }
    }
    private void showMap(double latitude, double longitude){
        // Prefers turn-by-turn navigation in the Google Maps app; otherwise it opens web
        // directions from the stored device location in bicycling mode.
        boolean isAppInstalled = Utils.appInstalledOrNot(context, "com.google.android.apps.maps");
        if (isAppInstalled) {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
        else {
            // The origin is the location read in onCreate, not a fresh fix.
            String url = "https://www.google.com/maps/dir/?api=1&origin=" + location.getLatitude() + ","
                    + location.getLongitude() + "&destination=" + latitude + "," + longitude + "&travelmode=bicycling";
            Uri gmmIntentUri = Uri.parse(url);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        }
    }

}
