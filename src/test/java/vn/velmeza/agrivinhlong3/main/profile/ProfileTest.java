/*
 * Robolectric tests of user 2's profile screen, which is opened in the @Before method through the
 * profile navigation item. They cover the details shown, editing through UpdateProfileFragment,
 * changing the password and signing out. An edit is verified on the server's "users" row, whose
 * "infouser" holds InfoUser as JSON. The edit screen's result is then handed back to the main
 * activity by hand. signInWith drives a fresh LoginActivity with user 2's phone number and the
 * given password.
 */
package vn.velmeza.agrivinhlong3.main.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import config.Config;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import vn.velmeza.agrivinhlong3.LoginActivity;
import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.ServerTestBase;
import vn.velmeza.agrivinhlong3.object.InfoUser;

public class ProfileTest extends ServerTestBase {
    private MainActivity main;

    @Before
    public void openProfile() throws Exception {
        signIn("2");
        main = openMain(R.id.nav_profile);
    }

    /**
     * Reads the text of any TextView on the screen, EditText included.
     */
    private String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void signInWith(String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username_edittext)).setText("0900000002");
        ((EditText) login.findViewById(R.id.password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void profileShowsTheSignedInUser() {
        assertEquals("Trần Thị Lan", shown(main, R.id.full_name_edittext));
        assertEquals("0900000002", shown(main, R.id.phone_edittext));
        assertEquals("lan@example.vn", shown(main, R.id.email_edittext));
        assertEquals("Ấp Phước Lợi", shown(main, R.id.txtvillage));
        assertEquals("Xã Phước Hậu", shown(main, R.id.txtward));
        assertEquals("Huyện Long Hồ", shown(main, R.id.txtdistrict));
        assertEquals("Vĩnh Long", shown(main, R.id.province_edittext));
        assertEquals("2.5", shown(main, R.id.area_edittext));
        assertEquals("Thành viên", shown(main, R.id.txtpermission));
    }

    @Test
    public void editedProfileIsOnTheServerAndShown() throws Exception {
        main.findViewById(R.id.btnupdate).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        // The edit screen must be started for a result with ProfileFragment.REQUEST.
        assertEquals(ProfileFragment.REQUEST, edit.requestCode);
        UpdateProfileFragment screen = open(edit.intent);
        // Settling first lets the screen fill its fields and spinners before they are changed.
        settle();
        ((EditText) screen.findViewById(R.id.full_name_edittext)).setText("Trần Thị Lan Anh");
        ((EditText) screen.findViewById(R.id.phone_edittext)).setText("0988777666");
        ((Spinner) screen.findViewById(R.id.spinnerDistrict)).setSelection(2);
        settle();
        ((Spinner) screen.findViewById(R.id.spinnerWard)).setSelection(1);
        settle();
        ((Spinner) screen.findViewById(R.id.spinnerVillage)).setSelection(1);
        settle();

        screen.findViewById(R.id.btnok).performClick();
        waitFor(screen::isFinishing);

        InfoUser saved = new Gson().fromJson((String) server.find("users", "iduser", "2").get("infouser"), InfoUser.class);
        assertEquals("Trần Thị Lan Anh", saved.getTen());
        assertEquals("0988777666", saved.getSdt());
        assertEquals("858", saved.getIdhuyen());
        assertEquals("29650", saved.getIdxa());
        assertEquals("21", saved.getIdap());
        // The result is handed back by hand, and idling lets the profile show the new name, ward
        // and district.
        shadowOf(main).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Trần Thị Lan Anh", shown(main, R.id.full_name_edittext));
        assertEquals("Xã Mỹ An", shown(main, R.id.txtward));
        assertEquals("Huyện Mang Thít", shown(main, R.id.txtdistrict));
    }

    @Test
    public void changedPasswordAloneSignsIn() throws Exception {
        main.findViewById(R.id.btnpass).performClick();
        ChangePasswordActivity screen = open(shadowOf(main).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.edtpass)).setText("moi12345");
        ((EditText) screen.findViewById(R.id.edtconfirm)).setText("moi12345");
        screen.findViewById(R.id.btnok).performClick();
        waitFor(screen::isFinishing);
        // The new password must be stored in Config once the screen finishes.
        assertEquals("moi12345", Config.getInstance().getUserPassword());

        // The old password must now fail with the error toast, while the new one alone must start
        // MainActivity.
        signInWith("nongdan1");
        waitFor(() -> "Sai tên đăng nhập hoặc mật khẩu".equals(ShadowToast.getTextOfLatestToast()));
        signInWith("moi12345");
        started(MainActivity.class);
    }

    @Test
    public void signOutOpensLoginAndForgetsTheUser() throws Exception {
        main.findViewById(R.id.btnlogout).performClick();

        // Signing out must start LoginActivity and leave the stored id, name and password as empty
        // strings.
        started(LoginActivity.class);
        assertEquals("", Config.getInstance().getUserId());
        assertEquals("", Config.getInstance().getName());
        assertEquals("", Config.getInstance().getUserPassword());
    }
}
