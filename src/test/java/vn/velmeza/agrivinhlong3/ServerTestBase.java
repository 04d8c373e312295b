package vn.velmeza.agrivinhlong3;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.concurrent.Callable;

import config.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Server;
import vn.velmeza.agrivinhlong3.database.Database;

/**
 * Runs each test against a fresh replacement server on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected Server server;
    /**
     * The MainActivity that openMain opened, to pause and resume it as Android would.
     */
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        Config.getInstance().saveServerUrl("http://127.0.0.1:" + server.port() + "/");
    }

    /**
     * Lets the answers still on their way arrive in this test, not in the next one.
     */
    @After
    public void stopServer() throws Exception {
        settle();
        server.stop();
        Database.deleteDatabase();
    }

    /**
     * Signs in as the seeded user with that id, as a finished sign-in leaves Config.
     */
    protected void signIn(String iduser) {
        java.util.Map<String, Object> user = server.find("users", "iduser", iduser);
        Config.getInstance().saveType("user");
        Config.getInstance().saveUserId(iduser);
        Config.getInstance().saveName((String) user.get("infouser"));
        Config.getInstance().saveUserLogin((String) user.get("username"));
        Config.getInstance().saveUserPassword((String) user.get("password"));
        Config.getInstance().saveUserPermission(((Number) user.get("permission")).intValue());
    }

    /**
     * Runs the main looper until the condition holds, as the app's answers arrive there.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until the server has had no call for a while, so that every chain of
     * calls the screen started has ended.
     */
    protected void settle() throws Exception {
        int calls = -1;
        long quietSince = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            if (server.log.size() != calls) {
                calls = server.log.size();
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
        }
    }

    /**
     * The next screen the app starts, once it has started one.
     */
    protected static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The next start of that screen; screens started before it are passed over.
     */
    protected static Intent started(Class<? extends Activity> screen) throws Exception {
        Intent next;
        do {
            next = nextStarted();
        } while (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()));
        return next;
    }

    /**
     * The screen's list with that id, once it lists that many rows.
     */
    protected static RecyclerView listed(Activity screen, int id, int count) throws Exception {
        waitFor(() -> {
            RecyclerView list = screen.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        return screen.findViewById(id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The screen that the activity starts for a result with that request code; screens started
     * before it are passed over.
     */
    protected static ShadowActivity.IntentForResult startedForResult(Activity activity, int requestCode) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
                && started[0].requestCode == requestCode);
        return started[0];
    }

    /**
     * The map of a screen that holds a SupportMapFragment with the id map.
     */
    protected static GoogleMap mapOf(FragmentActivity screen) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * The row a list shows for that position, scrolled into view.
     */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens MainActivity and picks that entry of its navigation drawer.
     */
    protected MainActivity openMain(int navigationItem) throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        NavigationView navigation = main.findViewById(R.id.navigation);
        main.onNavigationItemSelected(navigation.getMenu().findItem(navigationItem));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Builds and shows the screen that intent names, as Android would on startActivity.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull(intent);
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
