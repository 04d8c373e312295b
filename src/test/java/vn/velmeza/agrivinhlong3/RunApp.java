/*
 * Drives the app end to end under Robolectric and prints what each screen shows. The test method
 * picks a server, the private run walks from the splash screen through up to five started screens,
 * filling in the sign-in form or choosing a drawer entry where system properties ask for it, and
 * the two print methods dump each screen's visible text. Main-looper time is advanced by hand
 * throughout so that posted work and the server's answers get run.
 */
package vn.velmeza.agrivinhlong3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Server;

/**
 * Starts the app in Robolectric, its host, as a user would: SplashActivity against the server at
 * -Dserver, or without it against the replacement server (stubs/server), which it starts on port
 * 8123 with stubs/server/data.json and stops at the end. With -Dlogin and -Dpassword it signs in
 * on the sign-in screen; with -Dscreen it then picks that entry of MainActivity's drawer (its
 * title, such as "Trao đổi"). It prints every screen it shows.
 *
 * Run: mvn -q test -Dtest=RunApp [-Dserver=URL] [-Dlogin=PHONE -Dpassword=PASSWORD] [-Dscreen=TITLE]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // The stub server starts only when -Dserver is absent; otherwise server stays null, which
        // tells the finally block there is nothing to stop.
        Server server = System.getProperty("server") == null ? Server.start(8123) : null;
        try {
            // The stub URL must use the same port as Server.start just above and end with a slash.
            run(server == null ? System.getProperty("server") : "http://127.0.0.1:8123/");
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    private static void run(String serverUrl) throws Exception {
        // Saved before SplashActivity is built, so the screen has the URL from its very first
        // step.
        Config.getInstance().saveServerUrl(serverUrl);
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        // Three seconds of looper time let work the splash posted with a delay of up to three
        // seconds come due before the first look for a started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // At most five screens are followed, so screens that keep starting one another cannot loop
        // forever.
        for (int shown = 0; shown < 5; shown++) {
            Intent next = null;
            // Each screen gets 15 seconds of wall time; 50 ms steps of looper time plus sleep let
            // both posted work and replies from other threads arrive.
            long end = System.currentTimeMillis() + 15000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // When no screen starts in time the walk ends quietly instead of failing the test.
            if (next == null) {
                return;
            }
            // The intent is passed on, so the built screen sees the same extras it was started
            // with.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            print(screen);
            // Entries match by exact title; every match is selected, and if none matches nothing
            // opens but the screen is still printed again.
            if (screen instanceof MainActivity && System.getProperty("screen") != null) {
                Menu menu = ((NavigationView) screen.findViewById(R.id.navigation)).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getTitle().toString().equals(System.getProperty("screen"))) {
                        System.out.println("> open " + menu.getItem(i).getTitle());
                        ((MainActivity) screen).onNavigationItemSelected(menu.getItem(i));
                    }
                }
                print(screen);
            }
            // A missing -Dpassword becomes an empty string; whatever the click starts is picked up
            // in the next turn of the loop.
            if (screen instanceof LoginActivity && System.getProperty("login") != null) {
                ((EditText) screen.findViewById(R.id.username_edittext)).setText(System.getProperty("login"));
                ((EditText) screen.findViewById(R.id.password_edittext)).setText(System.getProperty("password", ""));
                System.out.println("> sign in as " + System.getProperty("login"));
                screen.findViewById(R.id.login_button).performClick();
            }
        }
    }

    /**
     * Two seconds of looper time in 100 ms steps give lists and answers time to fill in before
     * printing.
     */
    private static void print(Activity screen) throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so they print when they hold text; empty ones
        // are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // For a list only its row count is printed, 0 without an adapter; its children are still
        // walked below, since it is a ViewGroup.
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            System.out.println(indent + "list of " + (adapter == null ? 0 : adapter.getItemCount()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
