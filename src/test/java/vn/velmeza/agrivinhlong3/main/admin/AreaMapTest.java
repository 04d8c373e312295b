/*
 * Exercises the production-area screen that user 1 reaches from the drawer, against the areas
 * seeded in the stub server. The helpers open that screen, wait for its MapView's GoogleMap, pick
 * out plain area markers and find polygons by their first corner. The tests use them to check
 * drawing, colours and grouping on the map, the popup of a tapped area with its call and
 * directions buttons, the list view with distances, totals, filter and search, and opening one
 * area on its own map screen.
 */
package vn.velmeza.agrivinhlong3.main.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.ServerTestBase;
import vn.velmeza.agrivinhlong3.main.admin.map.ListVungSXActivity;
import vn.velmeza.agrivinhlong3.main.admin.map.MapAreaActivity;
import vn.velmeza.agrivinhlong3.object.Area;

public class AreaMapTest extends ServerTestBase {
    /**
     * Opaque ARGB values compared exactly with Polygon.getStrokeColor, so both keep the full FF
     * alpha byte.
     */
    private static final int GREEN = 0xFF43A047;
    private static final int BROWN = 0xFF795548;

    /**
     * Signs in as user 1, picks the area-map drawer entry and builds the ListVungSXActivity it
     * starts, passing over screens started earlier.
     */
    private ListVungSXActivity openAreas() throws Exception {
        signIn("1");
        openMain(R.id.nav_area_map);
        return open(started(ListVungSXActivity.class));
    }

    /**
     * Switches the screen from its map, once drawn, to its list of all 16 areas.
     */
    private static RecyclerView listOfAreas(ListVungSXActivity screen) throws Exception {
        // The map is awaited first, so the switch happens on a ready screen; waitFor fails after
        // 15 seconds if the count never reaches 16.
        map(screen.findViewById(R.id.mapView));
        shadowOf(screen).clickMenuItem(R.id.action_switch);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.listfarmer);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 16);
        return list;
    }

    /**
     * The one-element array lets the callback lambda hand the map out; the looper runs until that
     * callback has fired.
     */
    private static GoogleMap map(View mapView) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * The markers that stand for single areas: neither a group's marker nor a label.
     */
    private static List<Marker> areaMarkers(GoogleMap map) {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Group markers carry an icon and labels carry a title, so a marker with neither is
            // taken as one area.
            if (marker.getIcon() == null && marker.getTitle() == null) {
                markers.add(marker);
            }
        }
        return markers;
    }

    /**
     * Only vitri is copied, so the test can ask Area for an area's position instead of parsing
     * vitri itself.
     */
    private static Area area(Map<String, Object> row) {
        Area area = new Area();
        area.setVitri((String) row.get("vitri"));
        return area;
    }

    @Test
    public void mapDrawsEachAreaInItsCropsColourAndGroupsFiveCloseTogether() throws Exception {
        ListVungSXActivity screen = openAreas();
        GoogleMap map = map(screen.findViewById(R.id.mapView));
        // Eleven single areas plus one group of five make up the 16 areas the list shows.
        waitFor(() -> map.getPolygons().size() == 11);
        // settle lets the remaining calls finish, so the markers are counted only once the map has
        // stopped changing.
        settle();

        assertEquals(11, areaMarkers(map).size());
        int groups = 0;
        for (Marker marker : map.getMarkers()) {
            // A group marker is recognised by its title, the number of areas it stands for;
            // exactly one titled 5 is expected.
            groups += "5".equals(marker.getTitle()) ? 1 : 0;
        }
        assertEquals(1, groups);
        // a13 and a14 are found by their first corner and must be stroked green and brown, one
        // colour per crop.
        assertEquals(GREEN, polygonAt(map, area(server.find("areas", "id", "a13")).getPosition()).getStrokeColor());
        assertEquals(BROWN, polygonAt(map, area(server.find("areas", "id", "a14")).getPosition()).getStrokeColor());
    }

    /**
     * The polygon whose first corner is at the place.
     */
    private static Polygon polygonAt(GoogleMap map, LatLng place) {
        for (Polygon polygon : map.getPolygons()) {
            LatLng corner = polygon.getPoints().get(0);
            // A tolerance of 0.001 degrees on each axis allows small differences between vitri as
            // parsed and the points the map keeps.
            if (Math.abs(corner.latitude - place.latitude) < 0.001 && Math.abs(corner.longitude - place.longitude) < 0.001) {
                return polygon;
            }
        }
        throw new AssertionError("no polygon at " + place);
    }

    @Test
    public void tappedAreaShowsItsOwnerAndItsButtonsCallAndShowTheWay() throws Exception {
        // Granted up front so the call button holds the permission that ACTION_CALL requires.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ListVungSXActivity screen = openAreas();
        GoogleMap map = map(screen.findViewById(R.id.mapView));
        waitFor(() -> map.getPolygons().size() == 11);
        LatLng place = area(server.find("areas", "id", "a13")).getPosition();
        // Only the marker at a13's exact position is clicked; LatLng.equals compares exactly,
        // unlike polygonAt's tolerance.
        for (Marker marker : areaMarkers(map)) {
            if (marker.getPosition().equals(place)) {
                map.clickMarker(marker);
            }
        }

        View popup = screen.findViewById(R.id.container_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals("Võ Văn Tâm", text(popup, R.id.txtname));
        assertEquals("0900000005", text(popup, R.id.txtphone));
        assertEquals("Bưởi Năm Roi", text(popup, R.id.txttype));
        // The area shows one decimal and the unit, so 2 hectares reads 2.0 ha.
        assertEquals("2.0 ha", text(popup, R.id.txtarea));
        popup.findViewById(R.id.btncall).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0900000005", call.getDataString());
        popup.findViewById(R.id.btnmap).performClick();
        Intent way = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, way.getAction());
        // Only the destination, written as Java prints the two doubles, is checked, not the rest
        // of the directions URL.
        assertTrue(way.getDataString().contains("destination=" + place.latitude + "," + place.longitude));
    }

    @Test
    public void listShowsTheAreasNearestFirstAndFiltersAndSearchNarrowBothViews() throws Exception {
        ListVungSXActivity screen = openAreas();
        RecyclerView list = listOfAreas(screen);
        double total = 0;
        for (Map<String, Object> area : server.table("areas")) {
            total += ((Number) area.get("dientich")).doubleValue();
        }
        // The expected total is every seeded dientich summed and rounded to one decimal: 23.456
        // becomes Math.round(234.56) / 10.0 = 23.5, and adding it to an empty string gives the
        // screen's text.
        assertEquals("" + Math.round(total * 10) / 10.0, text(screen.getWindow().getDecorView(), R.id.txttotal));
        // Row 0 at 0.2 km and row 5 at 2.0 km show the rows sorted nearest first, with distances
        // in km to one decimal.
        assertEquals("0.2 km", text(row(list, 0), R.id.txtdistance));
        assertEquals("2.0 km", text(row(list, 5), R.id.txtdistance));

        shadowOf(screen).clickMenuItem(R.id.action_filter);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // settle waits for the spinners to fill from the server before position 2 is chosen in
        // each, and runs again so anything those choices load has arrived before OK.
        settle();
        ((Spinner) filter.findViewById(R.id.spinnerplant)).setSelection(2);
        ((Spinner) filter.findViewById(R.id.spinnerdistrict)).setSelection(2);
        settle();
        filter.findViewById(R.id.btnok).performClick();
        // Crop and district together leave three areas, and the first row shows the crop expected
        // at that spinner position.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Bưởi Năm Roi", text(row(list, 0), R.id.txtplant));

        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The search runs on the filtered three and leaves one owner whose 2.0 ha becomes the
        // total, so search narrows the filter's result instead of replacing it.
        search.setQuery("Tâm", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("2.0", text(screen.getWindow().getDecorView(), R.id.txttotal));

        // Back on the map the same narrowing holds: one polygon instead of 11.
        shadowOf(screen).clickMenuItem(R.id.action_switch);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = map(screen.findViewById(R.id.mapView));
        waitFor(() -> map.getPolygons().size() == 1);
    }

    @Test
    public void areaOpenedFromTheListIsShownOnItsMapScreen() throws Exception {
        ListVungSXActivity screen = openAreas();
        RecyclerView list = listOfAreas(screen);
        // The owner is read from the row before the tap, so the new screen's popup is compared
        // with the list, not with a fixed name.
        String owner = text(row(list, 0), R.id.txtname);
        row(list, 0).findViewById(R.id.imgmap).performClick();

        MapAreaActivity areaScreen = open(started(MapAreaActivity.class));
        GoogleMap map = mapOf(areaScreen);
        waitFor(() -> map.getPolygons().size() == 1);
        // The area screen draws only the chosen area, so its first plain marker belongs to that
        // area.
        map.clickMarker(areaMarkers(map).get(0));
        assertEquals(owner, text(areaScreen.findViewById(R.id.container_popup), R.id.txtname));
    }
}
