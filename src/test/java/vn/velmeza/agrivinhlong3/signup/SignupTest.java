/*
 * Drives the sign-up and register screens under Robolectric against the test server from
 * ServerTestBase, then reads back what reached its users table. Most tests reach SignupActivity
 * through the login screen's link. They pick district, ward and village in that order, fill the
 * text fields, and may go through the gallery-then-crop avatar steps before tapping submit. They
 * then wait for the screen to finish, for a toast, or for the dialog to close, and compare the
 * stored row. That row keeps InfoUser as a JSON string in its infouser column.
 */
package vn.velmeza.agrivinhlong3.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.velmeza.agrivinhlong3.LoginActivity;
import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.RegisterActivity;
import vn.velmeza.agrivinhlong3.ServerTestBase;
import vn.velmeza.agrivinhlong3.object.InfoUser;

public class SignupTest extends ServerTestBase {

    /**
     * The sign-up screen as a new user reaches it, from the sign-in screen's link.
     */
    private SignupActivity openFromLogin() throws Exception {
        // setup() takes the login activity through create, start and resume so its views exist.
        // The click only records the intent it starts, and that intent is what open receives.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signup_button).performClick();
        return open(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Chooses an entry once the lists above it have loaded, and waits for the lists below.
     */
    private void choose(Spinner spinner, int position) throws Exception {
        settle();
        spinner.setSelection(position);
        settle();
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Writes a 40×30 PNG of one colour into the given file and returns that same file, so callers
     * can pass a fresh path straight in. The stream is closed before returning so the bytes are on
     * disk when the activity reads them.
     */
    private static File picture(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Picks a picture from the gallery and crops it, as the avatar's tap does; answers the cropped file.
     */
    private static File pickAvatar(SignupActivity signup) throws Exception {
        // There are two round trips: request code 1 for the gallery, then Crop.REQUEST_CROP for
        // the crop that starts only after the gallery answers. No cropper runs, so the test writes
        // a picture to the output path the activity put in the crop intent before answering
        // RESULT_OK with an empty intent.
        signup.findViewById(R.id.imgavt).performClick();
        Intent gallery = startedForResult(signup, 1).intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = picture(File.createTempFile("gallery", ".png"));
        shadowOf(signup).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = startedForResult(signup, Crop.REQUEST_CROP).intent;
        File cropped = picture(new File(Crop.getOutput(crop).getPath()));
        shadowOf(signup).receiveResult(crop, Activity.RESULT_OK, new Intent());
        return cropped;
    }

    @Test
    public void newMemberSignsUpWithPlacesAndAvatarThenSignsIn() throws Exception {
        signIn("1"); // the admin used this device before, without "remember"
        SignupActivity signup = openFromLogin();
        // Positions 1, 1 and 2 are the entries whose ids and village name the assertions below
        // expect.
        choose(signup.findViewById(R.id.spinnerDistrict), 1);
        choose(signup.findViewById(R.id.spinnerWard), 1);
        choose(signup.findViewById(R.id.spinnerVillage), 2);
        fill(signup, R.id.full_name_edittext, "Đỗ Văn Hùng");
        fill(signup, R.id.phone_edittext, "0911222333");
        fill(signup, R.id.password_edittext, "matkhau1");

        pickAvatar(signup);

        // waitFor treats isFinishing as the sign that the save completed. The failure tests below
        // check that it stays false.
        signup.findViewById(R.id.login_email_button).performClick();
        waitFor(signup::isFinishing);

        assertEquals("Thêm mới thành công", ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = server.find("users", "username", "0911222333");
        assertEquals(1, user.get("permission"));
        // infouser holds InfoUser serialised as JSON, so Gson parses it back before each field is
        // compared.
        InfoUser info = new Gson().fromJson((String) user.get("infouser"), InfoUser.class);
        assertEquals("Đỗ Văn Hùng", info.getTen());
        assertEquals("857", info.getIdhuyen());
        assertEquals("29593", info.getIdxa());
        assertEquals("12", info.getIdap());
        assertEquals("Ấp Phước Yên", info.getAp());
        // The avatar field is a name relative to the server's files directory, so this checks that
        // the upload landed there.
        assertTrue(new File(server.files(), info.getAvatar()).isFile());

        // This login screen is new and separate from the first one. Reaching MainActivity with the
        // new phone and password shows that the stored credentials work.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, R.id.username_edittext, "0911222333");
        fill(login, R.id.password_edittext, "matkhau1");
        login.findViewById(R.id.login_button).performClick();
        started(MainActivity.class);
    }

    /**
     * The sign-up screen filled in with its first district, ward and village.
     */
    private SignupActivity openFilled(String name, String phone, String password) throws Exception {
        // Position 0 in every list selects its first entry.
        SignupActivity signup = openFromLogin();
        choose(signup.findViewById(R.id.spinnerDistrict), 0);
        choose(signup.findViewById(R.id.spinnerWard), 0);
        choose(signup.findViewById(R.id.spinnerVillage), 0);
        fill(signup, R.id.full_name_edittext, name);
        fill(signup, R.id.phone_edittext, phone);
        fill(signup, R.id.password_edittext, password);
        return signup;
    }

    @Test
    public void phoneAlreadyRegisteredIsRefused() throws Exception {
        SignupActivity signup = openFilled("Người khác", "0900000002", "abc12345");
        // The test relies on this phone already being a username on the server. Counting rows
        // before the click lets the check below show that nothing was added.
        int users = server.table("users").size();

        signup.findViewById(R.id.login_email_button).performClick();
        // This waits for any toast rather than for finishing, because a refusal keeps the screen
        // open.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Số điện thoại đã được đăng ký", ShadowToast.getTextOfLatestToast());
        assertEquals(users, server.table("users").size());
        assertTrue(!signup.isFinishing());
    }

    @Test
    public void avatarThatFailsToUploadEndsTheWaitAndKeepsTheForm() throws Exception {
        SignupActivity signup = openFilled("Đỗ Văn Hùng", "0911222333", "matkhau1");
        // Deleting the cropped file after picking leaves the avatar unreadable when the form is
        // sent. delete() returning true confirms the file was there.
        assertTrue(pickAvatar(signup).delete());

        signup.findViewById(R.id.login_email_button).performClick();
        // The wait ends once the latest dialog is no longer showing. The checks then confirm that
        // no row was written and that the screen stayed open.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        assertNull(server.find("users", "username", "0911222333"));
        assertTrue(!signup.isFinishing());
    }

    @Test
    public void registerScreenSendsTheEnteredMember() throws Exception {
        // RegisterActivity is built directly, not reached from login. It chooses no place lists
        // and has an extra email field.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.full_name_edittext, "Lê Văn Bình");
        fill(register, R.id.phone_edittext, "0933444555");
        fill(register, R.id.password_edittext, "matkhau2");
        fill(register, R.id.email_edittext, "binh@example.vn");

        register.findViewById(R.id.login_email_button).performClick();
        waitFor(register::isFinishing);

        Map<String, Object> user = server.find("users", "username", "0933444555");
        // The password is stored exactly as typed.
        assertEquals("matkhau2", user.get("password"));
        InfoUser info = new Gson().fromJson((String) user.get("infouser"), InfoUser.class);
        assertEquals("Lê Văn Bình", info.getTen());
        assertEquals("binh@example.vn", info.getEmail());
    }

    @Test
    public void emptyNameOrPhoneShowsTheFieldErrorAndSendsNothing() throws Exception {
        SignupActivity signup = openFromLogin();
        choose(signup.findViewById(R.id.spinnerDistrict), 0);
        choose(signup.findViewById(R.id.spinnerWard), 0);
        choose(signup.findViewById(R.id.spinnerVillage), 0);
        fill(signup, R.id.password_edittext, "abc12345");
        fill(signup, R.id.area_edittext, "nhiều");
        // Clearing the log after the place lists have loaded means any entry found at the end came
        // from the click.
        server.log.clear();

        signup.findViewById(R.id.login_email_button).performClick();
        // A submit stopped by validation gives no completion signal. So the test sleeps briefly
        // and then runs the pending main-looper tasks before checking.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNotNull(((EditText) signup.findViewById(R.id.full_name_edittext)).getError());
        assertNotNull(((EditText) signup.findViewById(R.id.phone_edittext)).getError());
        // The area text is not a number, so it gets its own message. The password was filled, so
        // it gets no error.
        assertEquals("Diện tích phải là một số", ((EditText) signup.findViewById(R.id.area_edittext)).getError().toString());
        assertNull(((EditText) signup.findViewById(R.id.password_edittext)).getError());
        assertTrue(server.log.isEmpty());
    }
}
