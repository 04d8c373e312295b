package config;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.object.User;

/**
 * The REST server's calls. Each one posts form fields to the server's address plus the call's
 * name; the signed-in user goes with every call as "idlogin". Answers come back on the main
 * thread after the call has returned, as Volley delivers them.
 */
public class JsonResult {
    private static final String TAG = "JsonResult";
    private static RequestQueue requestQueue;

    public interface GetSuccess {
        void onResponse(JSONObject response) throws JSONException;

        void onResponse(String response) throws JSONException;

        void onError(VolleyError error) throws JSONException;
    }

    private static RequestQueue getQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    /**
     * The object's fields as form fields; its JSON-in-text fields go as they are.
     */
    private static Map<String, String> fields(Object object) {
        Map<String, String> params = new HashMap<>();
        JsonObject json = new Gson().toJsonTree(object).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (!entry.getValue().isJsonNull()) {
                params.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return params;
    }

    private static Map<String, String> fields(String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static void post(Context context, String call, final Map<String, String> params, final GetSuccess getSuccess) {
        params.put("idlogin", Config.getInstance().getUserId());
        StringRequest request = new StringRequest(Request.Method.POST, Config.getInstance().getServerUrl() + call,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            getSuccess.onResponse(new JSONObject(response));
                        } catch (JSONException e) {
                            Log.e(TAG, "bad answer: " + response, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    getSuccess.onError(error);
                } catch (JSONException e) {
                    Log.e(TAG, "error", e);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> sent = new HashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    sent.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
                return sent;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        getQueue(context).add(request);
    }

    public static void login(Context context, User user, GetSuccess getSuccess) {
        post(context, "login", fields("username", user.getUsername(), "password", user.getPassword()), getSuccess);
    }

    public static void logout(Context context, GetSuccess getSuccess) {
        post(context, "logout", fields(), getSuccess);
    }

    public static void getAllRoom(Context context, GetSuccess getSuccess) {
        post(context, "getAllRoom", fields(), getSuccess);
    }

    public static void getAllGroup(Context context, GetSuccess getSuccess) {
        post(context, "getAllGroup", fields(), getSuccess);
    }

    public static void getNews(Context context, int category, int page, GetSuccess getSuccess) {
        post(context, "getNews", fields("caytrong", "" + category, "page", "" + page), getSuccess);
    }

    public static void register(Context context, User user, GetSuccess getSuccess) {
        post(context, "register", fields(user), getSuccess);
    }

    public static void updateUserAdmin(Context context, User user, GetSuccess getSuccess) {
        post(context, "updateUserAdmin", fields(user), getSuccess);
    }

    public static void getDistrict(Context context, String idtinh, GetSuccess getSuccess) {
        post(context, "getDistrict", fields("idtinh", idtinh), getSuccess);
    }

    public static void getWard(Context context, String idhuyen, GetSuccess getSuccess) {
        post(context, "getWard", fields("idhuyen", idhuyen), getSuccess);
    }

    public static void getVillage(Context context, String idxa, GetSuccess getSuccess) {
        post(context, "getVillage", fields("idxa", idxa), getSuccess);
    }

    /**
     * The signed-in user's own profile; the server knows the user by "idlogin".
     */
    public static void updateUser(Context context, User user, GetSuccess getSuccess) {
        post(context, "updateUser", fields(user), getSuccess);
    }

    public static void updatePassword(Context context, User user, GetSuccess getSuccess) {
        post(context, "updatePassword", fields("iduser", user.getIduser(), "password", user.getPassword()), getSuccess);
    }
}
