/*
 * Drives the areas feature under Robolectric against the ServerTestBase test server. It covers a
 * member's paged list of areas and its removal on navigation, the map screen's location permission
 * requests, and adding an area whose four corners come from simulated GPS locations. It also
 * covers showing an area's corners as markers and copying them, handing an area to another member,
 * and an admin taking another member's corners. at feeds locations to the location manager, and
 * corners decodes the stored corner JSON. Results between screens are passed back by hand:
 * startedForResult gives the request, and receiveResult delivers the child's result code and
 * intent to the caller.
 */
package vn.velmeza.agrivinhlong3.main.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import config.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.ServerTestBase;
import vn.velmeza.agrivinhlong3.main.feature.area.ActivityListUser;
import vn.velmeza.agrivinhlong3.main.feature.area.AddAreaActivity;
import vn.velmeza.agrivinhlong3.main.feature.area.AreaFragment;
import vn.velmeza.agrivinhlong3.main.feature.area.ChooseAreaActivity;
import vn.velmeza.agrivinhlong3.main.feature.area.InfoAreaActivity;
import vn.velmeza.agrivinhlong3.main.feature.area.MapsActivity;
import vn.velmeza.agrivinhlong3.object.LatLong;

public class AreaTest extends ServerTestBase {

    private MainActivity areasOf(String iduser) throws Exception {
        signIn(iduser);
        return openMain(R.id.nav_feature);
    }

    /**
     * Builds a GPS location stamped with the current time and pushes it through Robolectric's
     * shadow location manager, then idles the main looper so location listeners have run before
     * the caller clicks.
     */
    private static void at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The anonymous TypeToken subclass keeps the generic List<LatLong> type for Gson, which a
     * plain class literal would lose.
     */
    private static List<LatLong> corners(String json) {
        return new Gson().fromJson(json, new TypeToken<List<LatLong>>() {
        }.getType());
    }

    @Test
    public void areasTabListsMyAreasPageByPage() throws Exception {
        MainActivity main = areasOf("2");
        // Member "2" starts with ten areas and reaches twelve after scrolling to the end.
        RecyclerView list = listed(main, R.id.listarea, 10);
        list.scrollBy(0, 100000);
        listed(main, R.id.listarea, 12);

        // Switching to news must remove AreaFragment from the fragment manager, not merely hide
        // it.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_news));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment left : main.getSupportFragmentManager().getFragments()) {
            assertFalse(left instanceof AreaFragment); // the tab went with the screen that held it
        }
    }

    @Test
    public void refusedLocationIsAskedForOnlyWhileAndroidMayAsk() throws Exception {
        MapsActivity maps = open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(maps).getLastRequestedPermission();
        maps.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]); // cancelled
        maps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}); // "don't ask again"
        // The same request object means neither the cancelled nor the denied result made the
        // screen ask again.
        assertSame(asked, shadowOf(maps).getLastRequestedPermission());
    }

    @Test
    public void newAreaWithCornersFromTheDevicePositionIsSavedAndListed() throws Exception {
        // Fine location is granted up front so the map screen can take locations without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = areasOf("5");
        listed(main, R.id.listarea, 2);
        shadowOf(main).clickMenuItem(R.id.action_add_area);
        AddAreaActivity add = open(started(AddAreaActivity.class));
        settle();
        ((Spinner) add.findViewById(R.id.spinnerplant)).setSelection(1);
        add.findViewById(R.id.txttimeplant).performClick();
        DatePickerDialog plant = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based: these are 10 January and 20 June 2026.
        plant.updateDate(2026, 0, 10);
        plant.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.txttimecrop).performClick();
        DatePickerDialog crop = (DatePickerDialog) ShadowDialog.getLatestDialog();
        crop.updateDate(2026, 5, 20);
        crop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) add.findViewById(R.id.area_edittext)).setText("1.25");

        add.findViewById(R.id.btnmap).performClick();
        // 512 is the request code the add screen uses for the map; the intent recorded with it is
        // also passed to receiveResult below.
        ShadowActivity.IntentForResult mapRequest = startedForResult(add, 512);
        MapsActivity maps = open(mapRequest.intent);
        mapOf(maps);
        int[] buttons = {R.id.btnpos1, R.id.btnpos2, R.id.btnpos3, R.id.btnpos4};
        for (int i = 0; i < 4; i++) {
            // i / 2 and i % 2 step latitude and longitude by 0.001: i = 0 gives 10.31, 106.04; i =
            // 1 gives 10.31, 106.041; i = 2 gives 10.311, 106.04; i = 3 gives 10.311, 106.041.
            at(10.31 + 0.001 * (i / 2), 106.04 + 0.001 * (i % 2));
            maps.findViewById(buttons[i]).performClick();
        }
        // The confirm button is expected to show once all four corners are set.
        assertEquals(View.VISIBLE, maps.findViewById(R.id.btnok).getVisibility());
        maps.findViewById(R.id.btnok).performClick();
        shadowOf(add).receiveResult(mapRequest.intent, Activity.RESULT_OK, shadowOf(maps).getResultIntent());
        add.findViewById(R.id.btnok).performClick();
        waitFor(add::isFinishing);

        // The new area is read as the last row of the areas table.
        Map<String, Object> saved = server.table("areas").get(server.table("areas").size() - 1);
        assertEquals("5", saved.get("iduser"));
        assertEquals("Bưởi Năm Roi", saved.get("loaicay"));
        assertEquals(1.25, (Double) saved.get("dientich"), 1e-9);
        List<LatLong> corners = corners((String) saved.get("vitri"));
        assertEquals(4, corners.size());
        // Corner 3 came from i = 3, so its latitude is 10.311.
        assertEquals(10.311, corners.get(3).getLat(), 1e-9);
        mainController.pause().resume();
        // After the pause and resume, the member's two areas become three, with the new one first.
        RecyclerView list = listed(main, R.id.listarea, 3);
        assertEquals("Bưởi Năm Roi", text(list.getChildAt(0), R.id.txtname));
    }

    @Test
    public void openedAreaShowsDetailsItsCornersOnTheMapAndCopiesItsPosition() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = areasOf("5");
        RecyclerView list = listed(main, R.id.listarea, 2);
        // The first row opens area a14.
        list.getChildAt(0).findViewById(R.id.card).performClick();
        InfoAreaActivity info = open(started(InfoAreaActivity.class));
        Map<String, Object> area = server.find("areas", "id", "a14");
        assertEquals("Lúa", text(info.getWindow().getDecorView(), R.id.txtname));
        assertEquals("1.5", text(info.getWindow().getDecorView(), R.id.txtareaa));

        info.findViewById(R.id.btnmap).performClick();
        MapsActivity maps = open(started(MapsActivity.class));
        GoogleMap map = mapOf(maps);
        // Waits until all four markers exist, then compares them in order with the stored corners.
        waitFor(() -> map.getMarkers().size() == 4);
        List<LatLong> corners = corners((String) area.get("vitri"));
        for (int i = 0; i < 4; i++) {
            assertEquals(corners.get(i).getLat(), map.getMarkers().get(i).getPosition().latitude, 1e-9);
        }
        // Viewing an existing area hides the corner-setting buttons.
        assertEquals(View.GONE, maps.findViewById(R.id.layoutbutton).getVisibility());

        info.findViewById(R.id.btncopy).performClick();
        // Copying stores the area's vitri JSON string as it is in Config.
        assertEquals(area.get("vitri"), Config.getInstance().getPosition());
    }

    @Test
    public void handedOverAreaLeavesMyListForTheirs() throws Exception {
        MainActivity main = areasOf("1");
        // Member "1" holds one area, a16.
        RecyclerView list = listed(main, R.id.listarea, 1);
        list.getChildAt(0).findViewById(R.id.btnshare).performClick();
        // 5235 is the request code for picking the member who receives the area.
        ShadowActivity.IntentForResult share = startedForResult(main, 5235);
        ActivityListUser users = open(share.intent);
        settle();
        users.findViewById(R.id.fab).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        settle();
        ((Spinner) filter.findViewById(R.id.spinnerdistrict)).setSelection(2);
        settle();
        filter.findViewById(R.id.btnok).performClick();
        // District position 2 leaves five members, and row 1 is the one whose iduser 5 is checked
        // below.
        RecyclerView found = listed(users, R.id.listuser, 5);
        View tam = row(found, 1);
        assertEquals("Võ Văn Tâm", text(tam, R.id.txtname));
        assertEquals("Ấp Tân Thuận, Xã Tân Hạnh, Huyện Long Hồ, Vĩnh Long", text(tam, R.id.txtaddress));
        tam.findViewById(R.id.card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(users::isFinishing);

        assertEquals("5", server.find("areas", "id", "a16").get("iduser"));
        // Passing the picker's result to the main screen drops the area, leaving an empty list.
        shadowOf(main).receiveResult(share.intent, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void adminTakesTheCornersOfAnotherUsersArea() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signIn("1");
        MapsActivity maps = open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
        GoogleMap map = mapOf(maps);
        maps.findViewById(R.id.btnchoose).performClick();
        // The chooser is started with request code 6236 and lists four owners, each row with its
        // own nested area list.
        ShadowActivity.IntentForResult choose = startedForResult(maps, 6236);
        ChooseAreaActivity chooser = open(choose.intent);
        RecyclerView owners = listed(chooser, R.id.listuser, 4);
        View minh = row(owners, 2);
        assertEquals("Lê Văn Minh", text(minh, R.id.txtname));
        ((RecyclerView) minh.findViewById(R.id.listarea)).getChildAt(0).findViewById(R.id.card).performClick();
        // Opening that owner's first area starts a map viewer with request code 235.
        ShadowActivity.IntentForResult view = startedForResult(chooser, 235);
        MapsActivity viewer = open(view.intent);
        mapOf(viewer);
        viewer.findViewById(R.id.btngetpos).performClick();
        // Results are delivered in reverse order of opening: viewer to chooser, then chooser to
        // the original map.
        shadowOf(chooser).receiveResult(view.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        shadowOf(maps).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        List<LatLong> corners = corners((String) server.find("areas", "id", "a15").get("vitri"));
        List<Marker> markers = map.getMarkers();
        // The original map now shows the four corners of area a15.
        assertEquals(4, markers.size());
        assertEquals(corners.get(2).getLng(), markers.get(2).getPosition().longitude, 1e-9);
        // Confirming returns the owner's id, "3", and the corner list as JSON, then finishes the
        // map.
        maps.findViewById(R.id.btnok).performClick();
        Intent result = shadowOf(maps).getResultIntent();
        assertEquals("3", result.getStringExtra("iduser"));
        assertEquals(4, corners(result.getStringExtra("list")).size());
        assertTrue(maps.isFinishing());
    }
}
