/*
 * Checks how the app starts and signs in against the seeded stub server: a remembered account goes
 * from the splash straight to MainActivity, a fresh start goes through LoginActivity, and a wrong
 * password stays on the sign-in screen with a message. Each test reads the outcome from the next
 * started screen and from what Config holds afterwards.
 */
package vn.velmeza.agrivinhlong3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.Gson;

import java.time.Duration;

import config.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import vn.velmeza.agrivinhlong3.object.InfoUser;

public class StartTest extends ServerTestBase {

    /**
     * Builds the splash, runs three seconds of looper time so its delayed step comes due, then
     * waits for whatever screen it starts.
     */
    private Intent splashNext() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStarted();
    }

    @Test
    public void rememberedAccountSignsInFromSplash() throws Exception {
        // The remember flag, login and password are stored before the splash is built, since the
        // splash decides where to go from them.
        Config.getInstance().saveUserRemember(true);
        Config.getInstance().saveUserLogin("0900000002");
        Config.getInstance().saveUserPassword("nongdan1");

        Intent next = splashNext();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Id 2, permission 1 and the name come from the seeded user with that phone, copied into
        // Config by the splash's sign-in.
        assertEquals("2", Config.getInstance().getUserId());
        assertEquals(1, Config.getInstance().getUserPermision());
        // Config holds the name as InfoUser JSON, so it is parsed before its ten is compared.
        assertEquals("Trần Thị Lan", new Gson().fromJson(Config.getInstance().getName(), InfoUser.class).getTen());
    }

    @Test
    public void splashWithoutRememberOpensLoginWhichSignsIn() throws Exception {
        Intent next = splashNext();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = open(next);
        ((EditText) login.findViewById(R.id.username_edittext)).setText("0900000001");
        ((EditText) login.findViewById(R.id.password_edittext)).setText("admin123");
        login.findViewById(R.id.login_button).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1", Config.getInstance().getUserId());
        assertEquals(0, Config.getInstance().getUserPermision());
        // The typed password is also kept in Config after a manual sign-in.
        assertEquals("admin123", Config.getInstance().getUserPassword());
    }

    @Test
    public void wrongPasswordStaysWithItsMessageAndEmptyFieldSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.username_edittext);
        EditText password = login.findViewById(R.id.password_edittext);

        // With the password still empty the click sets an error on that field, and the empty
        // server log shows no request was sent.
        username.setText("0900000002");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(password.getError() != null);
        assertTrue(server.log.isEmpty());

        password.setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("Sai tên đăng nhập hoặc mật khẩu", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The user id stays the empty string, so a failed sign-in writes no user into Config.
        assertEquals("", Config.getInstance().getUserId());
    }
}
