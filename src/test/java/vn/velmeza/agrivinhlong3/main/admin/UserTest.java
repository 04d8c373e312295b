/*
 * Drives the admin members screen under Robolectric against the ServerTestBase test server. It
 * covers paging and narrowing the list, exporting the narrowed list, locking and unlocking a
 * member, setting a member's password, adding and editing through SignupActivity, and the reduced
 * screen for user id "4". Outcomes are checked both on screen and in the server's users records.
 * signInAs drives the real login screen, so a lock or a new password is proven by an actual
 * sign-in attempt.
 */
package vn.velmeza.agrivinhlong3.main.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import config.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.velmeza.agrivinhlong3.LoginActivity;
import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.ServerTestBase;
import vn.velmeza.agrivinhlong3.main.admin.listuser.InfoUserActivity;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.signup.SignupActivity;

public class UserTest extends ServerTestBase {

    private MainActivity usersAs(String iduser) throws Exception {
        signIn(iduser);
        return openMain(R.id.nav_users);
    }

    /**
     * Shortcut that passes the members list, R.id.listuser, with the expected row count.
     */
    private static RecyclerView listed(Activity screen, int count) throws Exception {
        return listed(screen, R.id.listuser, count);
    }

    /**
     * The details of the member listed at that position.
     */
    private static InfoUserActivity openRow(MainActivity main, RecyclerView list, int position) throws Exception {
        // row resolves the position through the base class before the card is clicked, and the
        // detail screen is then built from the intent that click started.
        row(list, position).findViewById(R.id.card).performClick();
        return open(started(InfoUserActivity.class));
    }

    private String signInAs(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edittext)).setText(phone);
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        // The toast is reset first so that a toast left from an earlier step cannot end the wait
        // below.
        ShadowToast.reset();
        login.findViewById(R.id.login_button).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // peekNextStartedActivity watches without consuming, and getNextStartedActivity then takes
        // the intent, so a successful sign-in does not linger for later started checks. When an
        // activity was started the result is "signed in"; otherwise it is the latest toast text,
        // which tests compare to the refusal message.
        waitFor(() -> ShadowToast.getLatestToast() != null || app.peekNextStartedActivity() != null);
        return app.getNextStartedActivity() != null ? "signed in" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void usersListPagesAndNarrowsBySearchAndPlace() throws Exception {
        MainActivity main = usersAs("1");
        // Scrolling to the bottom takes the list from ten rows to twelve.
        RecyclerView list = listed(main, 10);
        list.scrollBy(0, 100000);
        listed(main, 12);

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("0900", false); // typed on before the first letters' list came back
        // Only the full phone number's result must remain: one row with that member's name and
        // address.
        search.setQuery("0900000005", false);
        list = listed(main, 1);
        assertEquals("Võ Văn Tâm", text(list.getChildAt(0), R.id.txtname));
        assertEquals("Ấp Tân Thuận, Xã Tân Hạnh, Huyện Long Hồ, Vĩnh Long", text(list.getChildAt(0), R.id.txtaddress));
        search.setQuery("", false);
        listed(main, 10);

        main.findViewById(R.id.fab).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        settle();
        ((Spinner) filter.findViewById(R.id.spinnerdistrict)).setSelection(2);
        settle();
        ((Spinner) filter.findViewById(R.id.spinnerward)).setSelection(1);
        settle();
        ((Spinner) filter.findViewById(R.id.spinnervillage)).setSelection(2);
        filter.findViewById(R.id.btnok).performClick();
        // Positions 2, 1 and 2 narrow the list to a single member.
        list = listed(main, 1);
        assertEquals("Nguyễn Thị Mai", text(list.getChildAt(0), R.id.txtname));
    }

    @Test
    public void exportWritesTheFilteredUsersAndOpensTheirFile() throws Exception {
        MainActivity main = usersAs("1");
        listed(main, 10);
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("Văn", false);
        // The export follows the search: seven matching rows.
        listed(main, 7);
        shadowOf(main).clickMenuItem(R.id.actionexcell);

        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String url = view.getData().toString();
        // The file is served from the local test server's excel path, under a thanhvien_ name
        // prefix.
        assertTrue(url.startsWith("http://127.0.0.1:" + server.port() + "/excel/thanhvien_"));
        String csv = new String(Files.readAllBytes(new File(server.files(), "excel/" + view.getData().getLastPathSegment()).toPath()),
                StandardCharsets.UTF_8);
        // Eight lines are the seven members plus one more, and a member without the searched word
        // must be absent.
        assertEquals(8, csv.split("\r\n").length);
        assertTrue(csv.contains("\"Võ Văn Tâm\",\"0900000005\""));
        assertFalse(csv.contains("Trần Thị Lan"));
    }

    @Test
    public void lockedUserIsRefusedUntilUnlocked() throws Exception {
        MainActivity main = usersAs("1");
        RecyclerView list = listed(main, 10);
        // Row 1 holds the member with iduser 2, the account locked below.
        InfoUserActivity info = openRow(main, list, 1);
        assertEquals("Trần Thị Lan", text(info.getWindow().getDecorView(), R.id.full_name_edittext));
        assertEquals("Thành viên", text(info.getWindow().getDecorView(), R.id.txtpermission));
        Config.getInstance().saveUserId(""); // the admin's session has ended: the lock is refused
        info.findViewById(R.id.btnlock).performClick();
        waitFor(() -> info.getString(R.string.session_time_out).equals(ShadowToast.getTextOfLatestToast()));
        // Restores the admin's session before the real lock.
        signIn("1");

        info.findViewById(R.id.btnlock).performClick();
        // The label change on the button marks the saved lock, and the server record then carries
        // lock 1.
        waitFor(() -> "Mở khóa tài khoản".equals(text(info.getWindow().getDecorView(), R.id.btnlock)));
        assertEquals(1, server.find("users", "iduser", "2").get("lock"));
        // Signing in with this member's phone must come back with the refusal toast.
        assertEquals("Tài khoản đã bị khóa", signInAs("0900000002", "nongdan1"));
        signIn("1"); // the admin again: the sign-in screen signed this device out

        // Clicking again unlocks the account; the label flips back and the same credentials sign
        // in.
        info.findViewById(R.id.btnlock).performClick();
        waitFor(() -> "Khóa tài khoản".equals(text(info.getWindow().getDecorView(), R.id.btnlock)));
        assertEquals("signed in", signInAs("0900000002", "nongdan1"));
    }

    @Test
    public void passwordSetByTheAdminSignsTheUserIn() throws Exception {
        MainActivity main = usersAs("1");
        // Row 4 is the member with iduser 5.
        InfoUserActivity info = openRow(main, listed(main, 10), 4);
        info.findViewById(R.id.btnpass).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtpass)).setText("tammoi99");
        dialog.findViewById(R.id.btnok).performClick();
        // Waits on the server record itself, since no on-screen signal is checked for this save.
        waitFor(() -> "tammoi99".equals(server.find("users", "iduser", "5").get("password")));

        // The new password must work through the real login screen.
        assertEquals("signed in", signInAs("0900000005", "tammoi99"));
    }

    @Test
    public void addedAndEditedUsersShowInTheListAndAnEditKeepsThePassword() throws Exception {
        MainActivity main = usersAs("1");
        listed(main, 10);
        shadowOf(main).clickMenuItem(R.id.action_add_user);
        Intent addIntent = started(SignupActivity.class);
        // The extra defaults to true here, so the assertion fails unless the intent explicitly
        // carries false.
        assertFalse(addIntent.getBooleanExtra("isupdate", true));
        SignupActivity add = open(addIntent);
        settle();
        ((EditText) add.findViewById(R.id.full_name_edittext)).setText("Bùi Văn Mới");
        ((EditText) add.findViewById(R.id.phone_edittext)).setText("0977000111");
        ((EditText) add.findViewById(R.id.password_edittext)).setText("moi12345");
        ((Spinner) add.findViewById(R.id.spinnerPermission)).setSelection(1);
        add.findViewById(R.id.login_email_button).performClick();
        waitFor(add::isFinishing);
        assertEquals(2, server.find("users", "username", "0977000111").get("permission"));

        // The pause and resume cycle is what brings the changed records into the list here.
        mainController.pause().resume();
        RecyclerView list = listed(main, 10);
        row(list, 1).findViewById(R.id.imgedit).performClick();
        SignupActivity edit = open(started(SignupActivity.class));
        settle();
        // In edit mode the password field is hidden, and the server keeps the member's old
        // password.
        assertEquals(View.GONE, edit.findViewById(R.id.password_edittext).getVisibility());
        ((EditText) edit.findViewById(R.id.full_name_edittext)).setText("Trần Thị Lan Chi");
        edit.findViewById(R.id.login_email_button).performClick();
        waitFor(edit::isFinishing);

        Map<String, Object> lan = server.find("users", "iduser", "2");
        assertEquals("nongdan1", lan.get("password"));
        // infouser is stored as a JSON string and parsed with Gson into InfoUser: the name changes
        // while the gender stays as it was.
        assertEquals("Trần Thị Lan Chi", new Gson().fromJson((String) lan.get("infouser"), InfoUser.class).getTen());
        assertEquals("Nữ", new Gson().fromJson((String) lan.get("infouser"), InfoUser.class).getGioitinh());
        mainController.pause().resume();
        list = listed(main, 10);
        assertEquals("Trần Thị Lan Chi", text(row(list, 1), R.id.txtname));
        // The new member appears last, at index 12, once scrolling has loaded the further rows.
        list.scrollBy(0, 100000);
        list = listed(main, 13);
        assertEquals("Bùi Văn Mới", text(row(list, 12), R.id.txtname));
    }

    @Test
    public void superSeesTheListWithoutAddEditOrLock() throws Exception {
        // Id "4" sees the same ten rows, but no add menu item, no edit icon and a hidden action
        // area on the detail screen.
        MainActivity main = usersAs("4");
        RecyclerView list = listed(main, 10);
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.action_add_user).isVisible());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imgedit).getVisibility());
        InfoUserActivity info = openRow(main, list, 0);
        assertEquals(View.GONE, info.findViewById(R.id.lay).getVisibility());
    }
}
