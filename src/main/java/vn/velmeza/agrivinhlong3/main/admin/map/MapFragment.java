/*
 * Shows farming areas on a hybrid Google map as clustered markers, each with an outline polygon
 * and a text label, and shows a popup for the clicked area. After the map loads, initList fetches
 * areas using filters read from ListVungSXActivity and rebuilds the map. AreaCluster draws each
 * area as the renderer shows it. A clicked item fills the popup and sets trackedPosition. A
 * main-thread ticker then moves the popup to that point's screen location every 16 ms, using
 * offsets that InfoWindowLayoutListener measures. State lives in static fields so the static
 * initList can reach the map, the cluster manager and the address view.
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
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import config.JsonResult;
import config.ToastUtils;
import config.Utils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.LatLong;

public class MapFragment extends Fragment {
    MapView mMapView;
    /**
     * Replaced in init by a main-looper handler, which both posts and cancels the popup ticker.
     */
    private Handler handler = new Handler();
    private Runnable positionUpdaterRunnable;

    /**
     * Set only when a cluster item is clicked, and read by the ticker and the popup buttons; while
     * it is null the ticker never moves the popup.
     */
    private LatLng trackedPosition;

    /**
     * About one frame at 60 fps, so the popup follows the map while it pans or zooms.
     */
    private static final int POPUP_POSITION_REFRESH_INTERVAL = 16;

    /**
     * Measured on each layout pass of the popup: x is half its width and y its full height, so the
     * popup's bottom centre sits on the tracked point.
     */
    private int popupYOffset;
    private int popupXOffset;
    /**
     * A single params object is changed and reapplied by the ticker rather than built anew on
     * every move.
     */
    private AbsoluteLayout.LayoutParams overlayLayoutParams;
    private static TextView address;
    private View infoWindowContainer;
    private ViewTreeObserver.OnGlobalLayoutListener infoWindowLayoutListener;
    /**
     * Static so initList, which has no instance, can reach them; context is set in onCreateView
     * and must be set before initList runs.
     */
    private static List<Area> list;
    private static ClusterManager<Area> mClusterManager;
    private static Context context;
    private static Location location;
    private static String charsearch;
    /**
     * Request code passed with the CALL_PHONE permission request from the popup's call button.
     */
    public static int REQUEST_CHECK_CALL_OK = 9;

    public MapFragment() {
    }

    /**
     * Gson needs these tokens to keep the element types when it parses JSON arrays into lists.
     */
    private static Type type = new TypeToken<List<Area>>() {
    }.getType();
    private static Type typeLatlng = new TypeToken<List<LatLong>>() {
    }.getType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmentmap, container, false);
        // Clears the search text and the list screen's view flag each time this view is built.
        charsearch = "";
        ListVungSXFragment.isView = false;
        mMapView = v.findViewById(R.id.mapView);
        // A MapView needs its host's lifecycle calls forwarded to it, starting with onCreate and
        // the saved state; onResume is called at once so the map starts drawing.
        mMapView.onCreate(savedInstanceState);
        context = getActivity();
        mMapView.onResume();
        init(v);
        return v;
    }

    private static GoogleMap googleMap;

    private void init(View v) {
        try {
            // A failure here is only printed, and setup goes on.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        infoWindowContainer = v.findViewById(R.id.container_popup);
        address = v.findViewById(R.id.txtaddress);
        infoWindowLayoutListener = new InfoWindowLayoutListener();
        // Offsets are measured on every layout pass, so a popup whose size changes with its text
        // keeps the right anchor.
        infoWindowContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                infoWindowLayoutListener);
        overlayLayoutParams = (AbsoluteLayout.LayoutParams) infoWindowContainer.getLayoutParams();
        handler = new Handler(Looper.getMainLooper());
        positionUpdaterRunnable = new PositionUpdaterRunnable();
        // The ticker starts now and reschedules itself until onDestroyView cancels it.
        handler.post(positionUpdaterRunnable);

        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                // googleMap and mClusterManager must be assigned before AreaCluster is built,
                // since its constructor reads both static fields.
                mClusterManager = new ClusterManager<>(getActivity(), googleMap);
                mClusterManager.setRenderer(new AreaCluster());
                // The cluster manager handles camera idle and clicks, so clusters are recomputed
                // after each pan or zoom.
                googleMap.setOnCameraIdleListener(mClusterManager);
                googleMap.setOnMarkerClickListener(mClusterManager);
                googleMap.setOnInfoWindowClickListener(mClusterManager);
                // Loads the data and then wires the click handlers, which need mClusterManager to
                // exist.
                initList();
                initListener();
            }
        });
    }

    /**
     * Static, so other screens can call it to reload the map after changing filters in
     * ListVungSXActivity; googleMap, mClusterManager, address and context must already be set.
     */
    public static void initList() {
        location = ListVungSXActivity.location;
        // The activity's location is used unless it is null or its longitude is zero or negative;
        // then Utils.getLocation is used instead.
        if (location == null || location.getLongitude() <= 0) {
            location = Utils.getLocation();
        }
        JsonResult.getArea(context, 1, ListVungSXActivity.idloaicay,
                location.getLatitude() + "", location.getLongitude() + ""
                , ListVungSXActivity.idhuyen, ListVungSXActivity.idxa, ListVungSXActivity.idap,
                ListVungSXActivity.charsearch, new JsonResult.GetSuccess() {

                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        int code = response.getInt("code");
                        // Only code 1000 is read as success; null or empty items become an empty
                        // list. The first area's position sets the address text and moves the
                        // camera there at zoom 15.
                        if (code == 1000) {
                            JSONObject json = response.getJSONObject("data");
                            list = new Gson().fromJson(json.getString("items"), type);
                            if (list == null || list.size() == 0) {
                                list = new ArrayList<>();
                            }
                            if (list.size() > 0) {
                                LatLng latLng = list.get(0).getPosition();
                                address.setText(Utils.getAddress(context, latLng.latitude, latLng.longitude));
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                            }
                        } else {
                            list = new ArrayList<>();
                            ToastUtils.longToast("Không có dữ liệu");
                        }
                        // clear removes the polygons and labels added straight to the map by
                        // earlier renders; clusters are then rebuilt from the new list, which
                        // draws them again.
                        googleMap.clear();
                        mClusterManager.clearItems();
                        mClusterManager.addItems(list);
                        mClusterManager.cluster();
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {
                    }

                    @Override
                    public void onError(VolleyError response) throws JSONException {
                    }
                });
    }

    private void initListener() {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Any tap on the map itself hides the popup; trackedPosition stays set, but the
                // ticker skips hidden popups.
                infoWindowContainer.setVisibility(View.GONE);
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<Area>() {
            @Override
            public boolean onClusterItemClick(Area person) {
                Projection projection = googleMap.getProjection();
                trackedPosition = person.getPosition();
                Point trackedPoint = projection.toScreenLocation(trackedPosition);
                // Moves the camera target up by half the popup height so the popup fits above the
                // marker. With popupYOffset 200, the new centre is 100 px above the item, which
                // then appears 100 px below the centre.
                trackedPoint.y -= popupYOffset / 2;
                // The area carries its owner as a JSON string, parsed here for the name and phone.
                InfoUser user = new Gson().fromJson(person.getUser(), InfoUser.class);

                LatLng newCameraLocation = projection.fromScreenLocation(trackedPoint);
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(newCameraLocation));

                TextView txtName = infoWindowContainer.findViewById(R.id.txtname);
                TextView txtPhone = infoWindowContainer.findViewById(R.id.txtphone);
                TextView txtType = infoWindowContainer.findViewById(R.id.txttype);
                TextView txtArea = infoWindowContainer.findViewById(R.id.txtarea);
                ImageButton btnMap = infoWindowContainer.findViewById(R.id.btnmap);
                ImageButton btnCall = infoWindowContainer.findViewById(R.id.btncall);
                txtName.setText(user.getTen());
                txtPhone.setText(user.getSdt());
                txtArea.setText(person.getDientich() + " ha");
                txtType.setText(person.getLoaicay());
                address.setText(Utils.getAddress(getActivity(), trackedPosition.latitude, trackedPosition.longitude));
                // The listeners are set again on every item click, so they act on the most
                // recently clicked area.
                btnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMap(trackedPosition.latitude, trackedPosition.longitude);
                    }
                });
                btnCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // From Android M on, CALL_PHONE must be granted at runtime. If it is
                        // missing, this click only requests it and places no call; below M, it
                        // calls straight away.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int callPermission = ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.CALL_PHONE);
                            if (callPermission == PackageManager.PERMISSION_GRANTED) {
                                String phone = user.getSdt();
                                // A phone number that fails checkDataInput shows the not-found
                                // message instead of dialling.
                                if (ValidationUtils.checkDataInput(phone)) {
                                    Utils.callPhone(getActivity(), phone);
                                } else {
                                    ToastUtils.longToast(R.string.not_found_phone);
                                }

                            } else {
                                Log.e("zo 2", "o day ");
                                requestPermissions(
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        REQUEST_CHECK_CALL_OK);
                            }
                        } else {
                            String phone = user.getSdt();
                            if (ValidationUtils.checkDataInput(phone)) {
                                Utils.callPhone(getActivity(), phone);
                            } else {
                                ToastUtils.longToast(R.string.not_found_phone);
                            }

                        }
                    }
                });


                infoWindowContainer.setVisibility(View.VISIBLE);
                // Returning false leaves the click unconsumed, so the default marker click
                // handling also runs.
                return false;
            }
        });

    }

    /**
     * Adds the polygon to the map. Its stroke colour depends on the crop type and on the days
     * since getNgayth; the red set first is replaced in every branch. Example: type 0 with a date
     * 10 days ago gives 10 > 0, so brown, and 10 days ahead gives -10 > -30, so red. Another type
     * with a date 40 days ahead gives -40 < -30, so green.
     */
    private void changeColor(Area area, PolygonOptions polygonOptions) {
        polygonOptions.strokeColor(Color.RED);
        // Red is only a starting value: every branch below sets the colour again.
        polygonOptions.strokeWidth(3);
        if (area.getLoaicaytrong() == 0) {
            if (calculateDay(area.getNgayth()) > 0) {
                polygonOptions.strokeColor(getResources().getColor(R.color.brown)); //nâu
            } else if (calculateDay(area.getNgayth()) > -30) {
                polygonOptions.strokeColor(getResources().getColor(R.color.red)); //đỏ
            } else {
                polygonOptions.strokeColor(getResources().getColor(R.color.green)); //xanh
            }
        } else {
            if (calculateDay(area.getNgayth()) < -30) {
                polygonOptions.strokeColor(getResources().getColor(R.color.green)); // xanh
            } else if (calculateDay(area.getNgayth()) > 0) {

                polygonOptions.strokeColor(getResources().getColor(R.color.green));

            } else {
                polygonOptions.strokeColor(getResources().getColor(R.color.red));
            }

        }
        // Added straight to the map, not through the cluster manager, so it stays until
        // googleMap.clear in initList.
        googleMap.addPolygon(polygonOptions);

    }

    // Whole days elapsed since the given timestamp (negative if it lies in the future)
    private int calculateDay(long dateregister) {
        long diff = new Date().getTime() - dateregister;
        // Divides the millisecond difference by 86,400,000. Integer division drops the fraction,
        // so 36 hours ago gives 1 and 36 hours ahead gives -1.
        return Math.round(diff / (24 * 60 * 60 * 1000L));
    }

    /**
     * Renders each area shown as a single item by also drawing its polygon and a text label next
     * to its marker.
     */
    public class AreaCluster extends DefaultClusterRenderer<Area> {

        public AreaCluster() {
            super(getActivity(), googleMap, mClusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(Area item, MarkerOptions markerOptions) {

            // Vitri holds a JSON array of points, which become the polygon's vertices in order.
            List<LatLong> latLongList = new Gson().fromJson(item.getVitri(), typeLatlng);
            PolygonOptions polygonOptions = new PolygonOptions();
            for (LatLong latLong : latLongList) {
                polygonOptions.add(new LatLng(latLong.getLat(), latLong.getLng()));
            }
            // The label reads, for example, the crop type followed by "2.5 ha".
            addText(item.getLoaicay() + " " + item.getDientich() + " ha", item.getPosition());

            changeColor(item, polygonOptions);
            // The default renderer then finishes the marker options for the item's own marker.
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Groups of five or more become one cluster icon; four or fewer are drawn as single
            // items, each with its polygon and label.
            return cluster.getSize() > 4;
        }
    }

    /**
     * Builds a bitmap sized to the text's measured bounds and adds it as a marker whose top-left
     * corner, anchor (0,0), is at latLng.
     */
    private void addText(String text, LatLng latLng) {
        Rect boundsText = new Rect();
        Paint mTextPaint = new Paint();
        // 16 is in pixels, so the label does not scale with screen density.
        mTextPaint.setTextSize(16);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mTextPaint.setColor(getContext().getResources().getColor(R.color.white));
        mTextPaint.getTextBounds(text, 0, text.length(), boundsText);
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
        Bitmap bmpText = Bitmap.createBitmap(boundsText.width(), boundsText.height(), conf);
        Canvas canvasText = new Canvas(bmpText);
        canvasText.drawText(text, 0, canvasText.getHeight(), mTextPaint);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bmpText)).anchor(0, 0); // anchor is optional
        googleMap.addMarker(markerOptions);
    }

    /**
     * Runs on the main looper every 16 ms and moves the popup only when the tracked point's screen
     * position has changed since the last move.
     */
    private class PositionUpdaterRunnable implements Runnable {

        /**
         * MIN_VALUE cannot match a real screen coordinate, so the first pass always places the
         * popup.
         */
        private int lastXPosition = Integer.MIN_VALUE;
        private int lastYPosition = Integer.MIN_VALUE;

        @Override
        public void run() {
            // Rescheduled before any other work, so the ticker keeps running whether or not the
            // popup is shown.
            handler.postDelayed(this, POPUP_POSITION_REFRESH_INTERVAL);

            if (trackedPosition != null && infoWindowContainer.getVisibility() == View.VISIBLE) {
                mMapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {

                        Projection projection = googleMap.getProjection();
                        Point targetPosition = projection.toScreenLocation(trackedPosition);

                        if (lastXPosition != targetPosition.x || lastYPosition != targetPosition.y) {

                            // With the point at (500, 800) and a popup 300 by 200, the offsets are
                            // 150 and 200, so the popup's top-left goes to (350, 600), with its
                            // bottom centre on the point.
                            overlayLayoutParams.x = targetPosition.x - popupXOffset;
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
     * Starts turn-by-turn navigation in the Maps app when it is installed. Otherwise it opens a
     * bicycling directions URL from the location chosen in initList to the area.
     */
    private void showMap(double lat, double lng) {
        boolean isAppInstalled = Utils.appInstalledOrNot(getActivity(), "com.google.android.apps.maps");
//Use Google Maps
        if (isAppInstalled) {
            Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            startActivity(mapIntent);
        }
        /* Your Custom URL */
        else {
            // Uses the static location, which initList sets before any area can be clicked.
            String url = "https://www.google.com/maps/dir/?api=1&origin=" + location.getLatitude()
                    + "," + location.getLongitude() + "&destination=" + lat + "," + lng + "&travelmode=bicycling";
            Uri gmmIntentUri = Uri.parse(url);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            startActivity(mapIntent);
        }
    }

    /**
     * Keeps the popup offsets in step with the popup's size after each layout.
     */
    private class InfoWindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {

            popupXOffset = infoWindowContainer.getWidth() / 2;
            popupYOffset = infoWindowContainer.getHeight();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle call is forwarded to the MapView, which manages its own rendering and
        // resources through them.
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * The popup's ticker belongs to this view; the next view starts its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(positionUpdaterRunnable);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
