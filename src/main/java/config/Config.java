package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the signed-in user, kept in SharedPreferences. init is called once by the
 * Application before any screen or receiver runs.
 */
public class Config {
    private static Config instance;
    private final SharedPreferences preferences;

    private Config(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new Config(context.getApplicationContext());
    }

    public static Config getInstance() {
        return instance;
    }

    /**
     * The REST server's base address, a setting so that a run can point it at another machine.
     */
    public String getServerUrl() {
        return preferences.getString("server_url", Constance.CHAT_SERVER_URL);
    }

    /**
     * The base that stored media paths are served under.
     */
    public String getImageUrl() {
        return preferences.getString("image_url", Constance.CHAT_SERVER_IMAGE);
    }

    /**
     * The base that exported files are served under.
     */
    public String getExcelUrl() {
        return preferences.getString("excel_url", Constance.CHAT_SERVER_EXCEL);
    }

    /**
     * Points the app at one server that answers the API at base, media at base/portal/public/ and
     * exports at base/excel/.
     */
    public void saveServerUrl(String base) {
        preferences.edit().putString("server_url", base)
                .putString("image_url", base + "portal/public/")
                .putString("excel_url", base + "excel/").apply();
    }

    public String getUserLogin() {
        return preferences.getString("user_login", "");
    }

    public void saveUserLogin(String login) {
        preferences.edit().putString("user_login", login).apply();
    }

    public String getUserPassword() {
        return preferences.getString("user_password", "");
    }

    public void saveUserPassword(String password) {
        preferences.edit().putString("user_password", password).apply();
    }

    public boolean getUserRemember() {
        return preferences.getBoolean("user_remember", false);
    }

    public void saveUserRemember(boolean remember) {
        preferences.edit().putBoolean("user_remember", remember).apply();
    }

    public String getType() {
        return preferences.getString("type", "");
    }

    public void saveType(String type) {
        preferences.edit().putString("type", type).apply();
    }

    public String getUserId() {
        return preferences.getString("user_id", "");
    }

    public void saveUserId(String id) {
        preferences.edit().putString("user_id", id).apply();
    }

    /**
     * The signed-in user's InfoUser as JSON.
     */
    public String getName() {
        return preferences.getString("name", "");
    }

    public void saveName(String name) {
        preferences.edit().putString("name", name).apply();
    }

    public int getUserPermision() {
        return preferences.getInt("user_permission", 0);
    }

    public void saveUserPermission(int permission) {
        preferences.edit().putInt("user_permission", permission).apply();
    }

    public void saveIsNetwork(boolean isNetwork) {
        preferences.edit().putBoolean("is_network", isNetwork).apply();
    }

    public boolean getSuccess() {
        return preferences.getBoolean("success", false);
    }

    public void saveSuccess(boolean success) {
        preferences.edit().putBoolean("success", success).apply();
    }

    /**
     * A copied area position: the JSON list of its corners.
     */
    public String getPosition() {
        return preferences.getString("position", "");
    }

    public void savePosition(String position) {
        preferences.edit().putString("position", position).apply();
    }
}
