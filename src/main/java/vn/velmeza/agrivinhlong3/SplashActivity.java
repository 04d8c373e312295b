/*
 * Splash screen that shows the installed version, then after three seconds either signs the user
 * back in or opens LoginActivity. checkLogin reads the saved credentials from Config; when
 * remember is set and both are present it calls JsonResult.login, and a code of 1000 hands the
 * returned user to signedIn. signedIn saves the user to Config, starts fetching rooms and groups
 * into Database and opens MainActivity. A skipped or rejected sign-in, or a network error, opens
 * LoginActivity instead. requestPermision and onRequestPermissionsResult ask for the two storage
 * permissions and go on to checkLogin once both are granted.
 */
package vn.velmeza.agrivinhlong3;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Config;
import config.JsonResult;
import config.ToastUtils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.database.Database;
import vn.velmeza.agrivinhlong3.object.RoomChat;
import vn.velmeza.agrivinhlong3.object.User;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    public static final int SELECT_CHECK = 2352;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        TextView txtversion = (TextView) findViewById(R.id.txtversion);
        // This fixed text stays if the package lookup throws.
        txtversion.setText("Phiên bản 1.0.1");
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            txtversion.setText("Phiên bản " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        checkLogin();
    }

    private void requestPermision() {
        // Runtime permissions exist only from API 23 (M); on older devices storage access is
        // granted at install, so login proceeds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getApplicationContext()
                    , Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                checkLogin();
            } else {
                // The user's answer arrives in onRequestPermissionsResult with SELECT_CHECK.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, SELECT_CHECK);
            }
        } else {
            checkLogin();
        }
    }

    private void checkLogin() {
        // Credentials and remember are read now and captured, so changes to Config during the
        // delay are not seen.
        final String username = Config.getInstance().getUserLogin();
        final String pass = (Config.getInstance().getUserPassword());
        final boolean remember = (Config.getInstance().getUserRemember());
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash left before the delay opens nothing.
                if (isFinishing()) {
                    return;
                }
                if (remember) {
                    // Both must pass checkDataInput; a missing name or password goes straight to
                    // LoginActivity.
                    if (ValidationUtils.checkDataInput(username) && ValidationUtils.checkDataInput(pass)) {
                        final User user = new User(username, pass);
                        JsonResult.login(SplashActivity.this, user, new JsonResult.GetSuccess() {
                            @Override
                            public void onResponse(JSONObject response) throws JSONException {
                                if (response.getInt("code") == 1000) {
                                    User loggedIn = new Gson().fromJson(response.getString("data"), User.class);
                                    // The saved password is put on the parsed user so signedIn
                                    // writes it back to Config along with the rest.
                                    loggedIn.setPassword(pass);
                                    signedIn(getApplicationContext(), loggedIn);
                                } else {
                                    LoginActivity.start(getApplicationContext());
                                }
                            }

                            @Override
                            public void onResponse(String response) throws JSONException {

                            }

                            @Override
                            public void onError(VolleyError response) throws JSONException {
                                // A network error also falls back to the login screen.
                                LoginActivity.start(getApplicationContext());
                            }
                        });
                    } else {
                        LoginActivity.start(SplashActivity.this);
                    }
                } else {
                    LoginActivity.start(SplashActivity.this);
                }
            }
        }, 3 * 1000);
    }

    /**
     * Keeps the signed-in user in Config, fetches the user's rooms and groups and opens
     * MainActivity. LoginActivity ends its sign-in here too.
     */
    static void signedIn(Context context, User user) {
        // A type that passes checkDataInput lets NetworkReceiver send data on later connectivity
        // broadcasts, using the user id saved next.
        Config.getInstance().saveType("user");
        Config.getInstance().saveUserId(user.getIduser());
        // The user's infouser string is what gets saved as the name.
        Config.getInstance().saveName(user.getInfouser());
        Config.getInstance().saveUserLogin(user.getUsername());
        Config.getInstance().saveUserPassword(user.getPassword());
        Config.getInstance().saveUserPermission(user.getPermission());
        // getAllRoom and getAllGroup run asynchronously and MainActivity opens right after both
        // are queued, so rooms may reach Database after it starts.
        JsonResult.getAllRoom(context, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    Gson gson=new Gson();
                    // The "items" array inside "data" is parsed as a list of RoomChat; an empty
                    // list writes nothing.
                    List<RoomChat> rooms = gson.fromJson(response.getJSONObject("data").getString("items"), typeRoom);
                    if (rooms.size() > 0) {
                        Database.getInstance().insertListRoom(rooms);
                    }
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {

            }
        });
        JsonResult.getAllGroup(context, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    Gson gson=new Gson();
                    // Groups are parsed with the same RoomChat type and stored with the same
                    // insertListRoom call as rooms.
                    List<RoomChat> rooms = gson.fromJson(response.getJSONObject("data").getString("items"), typeRoom);
                    if (rooms.size() > 0) {
                        Database.getInstance().insertListRoom(rooms);
                    }
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {

            }
        });
        MainActivity.start(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case SELECT_CHECK:
                // Only the first result, for the read permission, is inspected; either way
                // requestPermision runs again and rechecks both, after a toast when it was denied.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermision();
                } else {
                    ToastUtils.longToast(R.string.request_permission_read);
                    requestPermision();
                }
                break;
        }
    }
    private static Type typeUser = new TypeToken<List<User>>() {
    }.getType();
    /**
     * The anonymous TypeToken subclass keeps the generic List<RoomChat> type, so Gson builds
     * RoomChat elements rather than plain maps.
     */
    private static Type typeRoom = new TypeToken<List<RoomChat>>() {
    }.getType();
}
