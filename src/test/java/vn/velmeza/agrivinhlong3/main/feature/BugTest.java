/*
 * Robolectric tests of the bug-report feature run against the test server from ServerTestBase.
 * Each test signs in a seeded user and opens the main screen on the feature section. The reportsOf
 * helper then switches to the reports tab. The test drives the real lists, dialogs, menus and
 * maps, and checks both what is shown and the rows left in the server's tables. Adding a report
 * chains AddBugActivity, a gallery pick and MapsActivity. Robolectric only records the activities
 * a screen asks to start, so each activity and each result it returns is opened or handed back by
 * the test itself.
 */
package vn.velmeza.agrivinhlong3.main.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.ServerTestBase;
import vn.velmeza.agrivinhlong3.main.feature.bug.AddBugActivity;
import vn.velmeza.agrivinhlong3.main.feature.bug.InfoBugActivity;
import vn.velmeza.agrivinhlong3.main.feature.bug.MapsActivity;
import vn.velmeza.agrivinhlong3.main.feature.bug.MapsBugActivity;

public class BugTest extends ServerTestBase {

    /**
     * The reports tab of the feature screen, as the seeded user with that id sees it.
     */
    private MainActivity reportsOf(String iduser) throws Exception {
        // Signing in comes first so that the main screen opened next belongs to this user.
        signIn(iduser);
        MainActivity main = openMain(R.id.nav_feature);
        TabHost tabs = main.findViewById(R.id.tablist);
        // A user with only the reports tab already sees it; tapping it again would load it twice.
        if (!"tab2".equals(tabs.getCurrentTabTag())) {
            tabs.setCurrentTabByTag("tab2");
        }
        // Idling the main looper runs whatever the tab switch posted to the main thread before the
        // activity is returned to the test.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Position 0 in both spinners removes the filter; the first test relies on this when
     * filter(main, 0, 0) brings the list back to four reports.
     */
    private void filter(MainActivity main, int plant, int type) throws Exception {
        // Pending work is allowed to finish before the button is tapped, so the dialog opens on a
        // settled screen.
        settle();
        main.findViewById(R.id.floatingActionButton).performClick();
        // The dialog is taken as the latest one Robolectric recorded and cast to the framework
        // AlertDialog, unlike the support-library chooser used for pictures.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerPlant)).setSelection(plant);
        ((Spinner) dialog.findViewById(R.id.spinnerType)).setSelection(type);
        dialog.findViewById(R.id.btnok).performClick();
    }

    @Test
    public void reportsTabListsAllAndNarrowsByCropMineAndSearch() throws Exception {
        // User 2 sees all four seeded reports, with "Bọ hà" first.
        MainActivity main = reportsOf("2");
        RecyclerView list = listed(main, R.id.listbug, 4);
        assertEquals("Bọ hà", text(list.getChildAt(0), R.id.txtname));

        // Plant position 1 leaves two reports; adding type position 1 below narrows them to "Rầy
        // nâu" alone.
        filter(main, 1, 0);
        list = listed(main, R.id.listbug, 2);
        assertEquals("Đạo ôn", text(list.getChildAt(0), R.id.txtname));
        assertEquals("Rầy nâu", text(row(list, 1), R.id.txtname));

        filter(main, 1, 1);
        list = listed(main, R.id.listbug, 1);
        assertEquals("Rầy nâu", text(list.getChildAt(0), R.id.txtname));

        filter(main, 0, 0);
        listed(main, R.id.listbug, 4);
        // The search box is the action view of the options-menu item, so queries are set on it
        // directly.
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // "khoai" replaces "R" before the answer for "R" arrives, and only the later query's
        // single row, "Bọ hà", may remain in the list.
        search.setQuery("R", false); // typed on before the first letter's list came back
        search.setQuery("khoai", false);
        list = listed(main, R.id.listbug, 1);
        assertEquals("Bọ hà", text(list.getChildAt(0), R.id.txtname));
        search.setQuery("", false);
    }

    @Test
    public void reportWithTwoPicturesCropDiseaseTextAndPlaceHeadsTheList() throws Exception {
        // Both permissions are granted up front so the picture pick and the place step run without
        // permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // User 3 starts with the four seeded reports; after the new report is sent, the list must
        // hold five with the new one first.
        MainActivity main = reportsOf("3");
        listed(main, R.id.listbug, 4);
        shadowOf(main).clickMenuItem(R.id.action_add_area);
        AddBugActivity add = open(started(AddBugActivity.class));
        // Five crops and six diseases are expected. Picking the first of each gives crop id "1",
        // which is checked on the map request, and the saved names "Rầy nâu" and "Lúa".
        RecyclerView plants = listed(add, R.id.listplant, 5);
        RecyclerView diseases = listed(add, R.id.listbug, 6);
        plants.getChildAt(0).performClick();
        diseases.getChildAt(0).performClick();
        ((EditText) add.findViewById(R.id.edtcontent)).setText("Rầy nâu bám dày ở gốc.");
        // The adapter is expected to hold one item before any picture and one more per picture, so
        // picture 0 brings the count to 2 and picture 1 brings it to 3. The loop taps imgadd on
        // child 0 first and on child 1 second.
        RecyclerView pictures = add.findViewById(R.id.listimage);
        for (int picture = 0; picture < 2; picture++) {
            pictures.getChildAt(picture).findViewById(R.id.imgadd).performClick();
            android.support.v7.app.AlertDialog choice = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The first entry of the chooser must start a request for a result with code 1364,
            // which the test answers with a file Uri.
            choice.getListView().performItemClick(choice.getListView().getChildAt(0), 0, 0);
            ShadowActivity.IntentForResult gallery = startedForResult(add, 1364);
            // A real 30 by 30 PNG is written so that the screen receives a readable file, as a
            // gallery would return.
            File file = File.createTempFile("field", ".png");
            Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFFAA3300);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            shadowOf(add).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // The loop variable is copied into a final local because the lambda cannot capture a
            // variable that changes.
            int count = picture + 2;
            waitFor(() -> pictures.getAdapter().getItemCount() == count);
        }

        add.findViewById(R.id.btnmap).performClick();
        // The map button must ask for a result with code 4611 and pass the chosen crop's id as
        // "idloaicay".
        ShadowActivity.IntentForResult place = startedForResult(add, 4611);
        assertEquals("1", place.intent.getStringExtra("idloaicay"));
        MapsActivity map = open(place.intent);
        GoogleMap googleMap = mapOf(map);
        settle();
        ((EditText) map.findViewById(R.id.edtname)).setText("Trần");
        // This first tap lands while the areas found by the name search are still pending; the
        // saved latitude of 10.21 proves that only the second tap counts.
        googleMap.click(new LatLng(10.3, 106.0)); // tapped before the areas found are drawn
        settle();
        googleMap.click(new LatLng(10.21, 105.95));
        map.findViewById(R.id.btnok).performClick();
        // The map screen's result intent is handed back to the add screen, as Android would do
        // when MapsActivity finishes.
        shadowOf(add).receiveResult(place.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        add.findViewById(R.id.btnsend).performClick();
        waitFor(add::isFinishing);

        // The new report is expected to be the last row of the "bugs" table.
        Map<String, Object> saved = server.table("bugs").get(server.table("bugs").size() - 1);
        assertEquals("Rầy nâu", saved.get("ten"));
        assertEquals("Lúa", saved.get("tencaytrong"));
        assertEquals("3", saved.get("iduser"));
        assertEquals(10.21, (Double) saved.get("lat"), 1e-9);
        // "hinhanh" holds a JSON array of the stored paths; there must be two, and the second must
        // name a file under the server's files directory.
        List<?> paths = new Gson().fromJson((String) saved.get("hinhanh"), List.class);
        assertEquals(2, paths.size());
        assertTrue(new File(server.files(), (String) paths.get(1)).isFile());
        // Pausing and resuming the main activity is expected to reload the list, now with five
        // reports.
        mainController.pause().resume();
        RecyclerView list = listed(main, R.id.listbug, 5);
        // The content row carries a label prefix, which is stripped so only the typed text is
        // compared.
        assertEquals("Rầy nâu bám dày ở gốc.", text(list.getChildAt(0), R.id.txtcontent).replace("Nội dung yêu cầu: ", ""));
    }

    @Test
    public void openedReportShowsItsDetailsAndTakesAQuestion() throws Exception {
        MainActivity main = reportsOf("2");
        RecyclerView list = listed(main, R.id.listbug, 4);
        // Row 3 for user 2 is the "Rầy nâu" report; tapping its card must start InfoBugActivity.
        row(list, 3).findViewById(R.id.card).performClick();
        InfoBugActivity info = open(started(InfoBugActivity.class));
        View page = info.getWindow().getDecorView();

        assertEquals("Rầy nâu", text(page, R.id.txtname));
        assertEquals("Trần Thị Lan", text(page, R.id.txtnameuser));
        assertEquals("Lúa", text(page, R.id.txtplant));
        assertEquals("Đã phòng trừ", text(page, R.id.txtok));
        // One pesticide, two pictures and two questions are expected for this report.
        RecyclerView pesticides = listed(info, R.id.listpes, 1);
        assertEquals("Chess 50WG", text(pesticides.getChildAt(0), R.id.txtname));
        RecyclerView images = listed(info, R.id.listimage, 2);
        RecyclerView questions = listed(info, R.id.listquestion, 2);
        assertEquals("Nguyễn Văn Quản", text(questions.getChildAt(0), R.id.txtname));

        // Tapping a picture must show it in a popup window.
        images.getChildAt(0).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // The question dialog comes from the options menu. The new question must head the list
        // under the asking user's name and be stored at index 3 of "questions" with iduser "2".
        shadowOf(info).clickMenuItem(R.id.action_add_quest);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edtcontent)).setText("Bao lâu thì phun lại?");
        ask.findViewById(R.id.btnsend).performClick();
        listed(info, R.id.listquestion, 3);
        assertEquals("Trần Thị Lan", text(questions.getChildAt(0), R.id.txtname));
        assertEquals("Bao lâu thì phun lại?", server.table("questions").get(3).get("noidung"));
        assertEquals("2", server.table("questions").get(3).get("iduser"));
    }

    @Test
    public void reportIsShownAtItsPlaceOnTheMap() throws Exception {
        MainActivity main = reportsOf("2");
        RecyclerView list = listed(main, R.id.listbug, 4);
        // The map icon of row 3 must start MapsBugActivity for that report.
        row(list, 3).findViewById(R.id.imgmap).performClick();
        MapsBugActivity map = open(started(MapsBugActivity.class));
        GoogleMap googleMap = mapOf(map);
        // The marker is added asynchronously, so the test waits until exactly one marker exists.
        waitFor(() -> googleMap.getMarkers().size() == 1);
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals("Rầy nâu", marker.getTitle());
        // The latitude is read from the marker and the longitude from the camera target, so both
        // the marker and the centred camera are checked.
        assertEquals(10.2502, marker.getPosition().latitude, 1e-9);
        assertEquals(105.9702, googleMap.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void adminDeletesAReportAfterConfirming() throws Exception {
        // User 1 gets delete buttons in the list; row 1 is "Đạo ôn", which the server holds under
        // id "b3".
        MainActivity main = reportsOf("1");
        RecyclerView list = listed(main, R.id.listbug, 4);
        assertEquals("Đạo ôn", text(row(list, 1), R.id.txtname));
        row(list, 1).findViewById(R.id.imgdelete).performClick();
        // Idling lets the confirmation dialog show before its positive button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After confirming, the list must drop to three rows and "b3" must be gone from the
        // server.
        listed(main, R.id.listbug, 3);
        assertNull(server.find("bugs", "id", "b3"));
    }
}
