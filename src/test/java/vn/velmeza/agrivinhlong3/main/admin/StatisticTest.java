/*
 * Drives the admin statistics screen under Robolectric against the test server kept by
 * ServerTestBase. It checks the farmers tab: its area total and how the crop spinner, district
 * filter dialog, name search and start date narrow it. It also checks saving one area's yield and
 * harvest date, the pests tab with its grouped reports, and both CSV exports. Each test signs in
 * through statisticsAs, with id "1" where edits are expected and "4" where fields must be
 * read-only. Expected totals come from the server's own area records through total, and date
 * dialogs are answered through pick.
 */
package vn.velmeza.agrivinhlong3.main.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.ServerTestBase;
import vn.velmeza.agrivinhlong3.main.admin.statistic.bug.ActivityPesticide;
import vn.velmeza.agrivinhlong3.main.admin.statistic.farmer.InfoFarmerActivity;

public class StatisticTest extends ServerTestBase {

    /**
     * Sign-in runs before the main screen is opened, so the statistics entry is selected with that
     * user already signed in.
     */
    private MainActivity statisticsAs(String iduser) throws Exception {
        signIn(iduser);
        return openMain(R.id.nav_statistic);
    }

    /**
     * Adds the dientich value of each given area record, read through Number so whole and decimal
     * stored values both work, then rounds to one decimal as the screen shows it. For example, a
     * sum of 0.46 becomes 4.6, rounds to 5 and returns 0.5. With no ids the result is 0.0. Callers
     * compare "" + total(...), so a whole sum is expected as text such as "2.0".
     */
    private double total(String... ids) {
        double total = 0;
        for (String id : ids) {
            total += ((Number) server.find("areas", "id", id).get("dientich")).doubleValue();
        }
        return Math.round(total * 10) / 10.0;
    }

    /**
     * Depth-first search: it returns the view itself when it has the wanted type, otherwise the
     * first match among its children in index order, or null when nothing in the tree matches.
     * pick uses it to reach the DatePicker inside a dialog's decor view.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Picks the day on the date-and-time picker that is showing and confirms it.
     */
    private static void pick(int year, int month, int day) {
        // Idling first runs pending main-looper work, such as showing the dialog, so
        // getLatestDialog returns it; the second idle runs whatever the confirm click posts before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is looked up inside the dialog rather than cast to DatePickerDialog, because
        // the latest dialog is only known to be an AlertDialog. Months are zero-based as in
        // DatePicker, so pick(2025, 9, 16) shows as 16-10-2025.
        find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void farmersTabTotalsAndNarrowsByCropPlaceSearchAndDates() throws Exception {
        MainActivity main = statisticsAs("1");
        listed(main, R.id.listfarmer, 10);
        // The list is expected to show ten rows, while the total is checked against all sixteen
        // area ids, a1 to a16.
        String[] all = new String[16];
        for (int i = 0; i < 16; i++) {
            all[i] = "a" + (i + 1);
        }
        assertEquals("" + total(all), text(main.findViewById(android.R.id.content), R.id.txttotal));

        ((Spinner) main.findViewById(R.id.spinner)).setSelection(2);
        // Crop position 2 leaves three areas, and the total drops to the sum of a6, a11 and a13.
        listed(main, R.id.listfarmer, 3);
        assertEquals("" + total("a6", "a11", "a13"), text(main.findViewById(android.R.id.content), R.id.txttotal));
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(0);
        listed(main, R.id.listfarmer, 10);

        main.findViewById(R.id.fab).performClick();
        // Advances the main looper clock by 600 ms so that delayed work posted by the button runs
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // settle is called around each spinner change, so whatever the change starts has finished
        // before the next step.
        settle();
        ((Spinner) filter.findViewById(R.id.spinnerdistrict)).setSelection(3);
        settle();
        filter.findViewById(R.id.btnok).performClick();
        // Waiting on the total text rather than the row count makes sure the district result, area
        // a15 alone, has arrived before its single row is inspected.
        waitFor(() -> text(main.findViewById(android.R.id.content), R.id.txttotal).equals("" + total("a15")));
        listed(main, R.id.listfarmer, 1);
        assertEquals("Lê Văn Minh", text(((RecyclerView) main.findViewById(R.id.listfarmer)).getChildAt(0), R.id.txtname));

        // The same dialog object is shown again and still holds the earlier choice until district
        // position 2 is chosen, which brings back ten rows.
        filter.show();
        ((Spinner) filter.findViewById(R.id.spinnerdistrict)).setSelection(2);
        settle();
        filter.findViewById(R.id.btnok).performClick();
        listed(main, R.id.listfarmer, 10);
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_searchfarmer).getActionView();
        search.setQuery("Trần", false); // typed over before its list came back
        // Only the last query may count: two rows must match it, not rows from the overtaken
        // query.
        search.setQuery("Võ Văn", false);
        listed(main, R.id.listfarmer, 2);

        ((Spinner) main.findViewById(R.id.spinner2)).setSelection(1);
        listed(main, R.id.listfarmer, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.laytime).getVisibility());
        main.findViewById(R.id.imgtimestart).performClick();
        pick(2025, 9, 16);
        listed(main, R.id.listfarmer, 1);
        assertEquals("16-10-2025", text(main.findViewById(android.R.id.content), R.id.txtstart));
        assertEquals("" + total("a14"), text(main.findViewById(android.R.id.content), R.id.txttotal));
    }

    @Test
    public void openedAreaSavesItsActualYieldAndDatesButNotForSuper() throws Exception {
        MainActivity main = statisticsAs("1");
        RecyclerView list = listed(main, R.id.listfarmer, 10);
        // The first row opens the area stored as a16, whose server record is read back below.
        list.getChildAt(0).findViewById(R.id.card).performClick();
        InfoFarmerActivity info = open(started(InfoFarmerActivity.class));
        View page = info.getWindow().getDecorView();
        assertEquals("Nguyễn Văn Quản", text(page, R.id.full_name_edittext));
        assertEquals("Rau màu", text(page, R.id.txtname));
        assertEquals("0.3", text(page, R.id.txtareaa));

        ((EditText) info.findViewById(R.id.txtproduct1)).setText("1.8");
        ((EditText) info.findViewById(R.id.txtpro1)).setText("6.0");
        // Month index 2 is March, so the picked date shows as 15-03-2026.
        info.findViewById(R.id.imgtimecrop).performClick();
        pick(2026, 2, 15);
        assertEquals("15-03-2026", text(page, R.id.txttimecrop));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnchange).getVisibility());
        info.findViewById(R.id.btnchange).performClick();
        // Hiding the save button is taken as the sign that the change was stored before the record
        // is read.
        waitFor(() -> info.findViewById(R.id.btnchange).getVisibility() == View.GONE);

        Map<String, Object> saved = server.find("areas", "id", "a16");
        // Stored values are read as Double and compared within 1e-6 to allow for floating-point
        // rounding.
        assertEquals(1.8, (Double) saved.get("sanluong"), 1e-6);
        assertEquals(6.0, (Double) saved.get("nangsuat"), 1e-6);
        Calendar harvest = Calendar.getInstance();
        // ngayth holds epoch milliseconds, read back through a default-time-zone Calendar so that
        // year, month index 2 and day 15 can be matched.
        harvest.setTimeInMillis(((Number) saved.get("ngayth")).longValue());
        assertEquals(2026, harvest.get(Calendar.YEAR));
        assertEquals(2, harvest.get(Calendar.MONTH));
        assertEquals(15, harvest.get(Calendar.DAY_OF_MONTH));

        // Signing in as "4" and opening the same first row must give disabled yield fields.
        MainActivity superMain = statisticsAs("4");
        listed(superMain, R.id.listfarmer, 10).getChildAt(0).findViewById(R.id.card).performClick();
        InfoFarmerActivity readOnly = open(started(InfoFarmerActivity.class));
        assertFalse(readOnly.findViewById(R.id.txtproduct1).isEnabled());
        assertFalse(readOnly.findViewById(R.id.txtpro1).isEnabled());
    }

    @Test
    public void farmersExportIsWrittenAndOpened() throws Exception {
        MainActivity main = statisticsAs("1");
        listed(main, R.id.listfarmer, 10);
        ((Spinner) main.findViewById(R.id.spinner)).setSelection(2);
        listed(main, R.id.listfarmer, 3);
        shadowOf(main).clickMenuItem(R.id.actionexcel);

        // The export is opened through an ACTION_VIEW intent whose last path segment names the
        // written file under the server's excel folder.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String csv = new String(Files.readAllBytes(new File(server.files(), "excel/" + view.getData().getLastPathSegment()).toPath()),
                StandardCharsets.UTF_8);
        // Splitting on CRLF gives the three areas plus one more line. String.split drops trailing
        // empty strings, so a final line break adds nothing. Fields are double-quoted and
        // comma-separated.
        assertEquals(4, csv.split("\r\n").length);
        assertTrue(csv.contains("\"Võ Văn Tâm\",\"0900000005\",\"Bưởi Năm Roi\""));
    }

    /**
     * Waits for the farmers list before switching the tab host to index 1, then idles so the tab
     * change's work runs.
     */
    private MainActivity pestsTab() throws Exception {
        MainActivity main = statisticsAs("1");
        listed(main, R.id.listfarmer, 10);
        ((TabHost) main.findViewById(R.id.tablist)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void pestsTabGroupsReportsByDiseaseAndOpensAReportersQuestionsAndPesticides() throws Exception {
        MainActivity main = pestsTab();
        // Four report groups are listed before any narrowing.
        RecyclerView list = listed(main, R.id.listbug, 4);
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("R", false); // typed on before the first letter's list came back
        search.setQuery("Rầy", false);
        listed(main, R.id.listbug, 1);
        // Clearing the query restores all four groups.
        search.setQuery("", false);
        list = listed(main, R.id.listbug, 4);
        main.findViewById(R.id.action).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        settle();
        ((Spinner) filter.findViewById(R.id.spinnerplant)).setSelection(1);
        settle();
        ((Spinner) filter.findViewById(R.id.spinnerbug)).setSelection(1);
        settle();
        ((Spinner) filter.findViewById(R.id.spinnerpes)).setSelection(1);
        filter.findViewById(R.id.btnok).performClick();
        list = listed(main, R.id.listbug, 1);
        main.findViewById(R.id.action).performClick(); // the filter shown again keeps its choices
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnok).performClick();
        settle();
        list = listed(main, R.id.listbug, 1);

        View group = list.getChildAt(0);
        assertEquals("Rầy nâu", text(group, R.id.txtname));
        assertEquals("Lúa", text(group, R.id.txtPlant));
        assertEquals("1", text(group, R.id.txtnumber));
        // Each group holds its own RecyclerView of reporters, each with a count.
        View reporter = ((RecyclerView) group.findViewById(R.id.listuser)).getChildAt(0);
        assertEquals("Trần Thị Lan", text(reporter, R.id.txtname));
        assertEquals("1", text(reporter, R.id.txtnum));

        // A reporter's card opens a dialog listing that reporter's reports, one in this case.
        reporter.findViewById(R.id.card).performClick();
        Dialog questions = ShadowDialog.getLatestDialog();
        RecyclerView reports = questions.findViewById(R.id.listquestion);
        assertEquals(1, reports.getAdapter().getItemCount());
        questions.findViewById(R.id.btnclose).performClick();

        // The pesticide icon opens ActivityPesticide titled with the group's name, and each of its
        // rows carries a nested list of products.
        group.findViewById(R.id.imgpes).performClick();
        ActivityPesticide pesticides = open(started(ActivityPesticide.class));
        RecyclerView users = listed(pesticides, R.id.listpesticide, 1);
        RecyclerView used = users.getChildAt(0).findViewById(R.id.listpes);
        assertEquals("Chess 50WG", text(used.getChildAt(0), R.id.txtname));
        assertEquals("Rầy nâu", pesticides.getTitle());
    }

    @Test
    public void pestsExportIsWrittenAndOpened() throws Exception {
        MainActivity main = pestsTab();
        listed(main, R.id.listbug, 4);
        shadowOf(main).clickMenuItem(R.id.actionexcel);

        Intent view = nextStarted();
        String csv = new String(Files.readAllBytes(new File(server.files(), "excel/" + view.getData().getLastPathSegment()).toPath()),
                StandardCharsets.UTF_8);
        // Four groups give five lines, by the same counting as the farmers export, and each group
        // row is one line of quoted fields.
        assertEquals(5, csv.split("\r\n").length);
        assertTrue(csv.contains("\"Sâu đục trái\",\"Bưởi Năm Roi\",\"Võ Văn Tâm\",\"0900000005\",\"1\",\"1\",\"Regent 800WG\""));
    }
}
