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

import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.Bug;
import vn.velmeza.agrivinhlong3.object.Message;
import vn.velmeza.agrivinhlong3.object.Question;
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

    /**
     * The signed-in user's own areas, ten a page.
     */
    public static void getArea(Context context, int page, GetSuccess getSuccess) {
        post(context, "getArea", fields("page", "" + page), getSuccess);
    }

    public static void getAllArea(Context context, int page, GetSuccess getSuccess) {
        post(context, "getAllArea", fields("page", "" + page), getSuccess);
    }

    /**
     * Changes an area; an area without an id is a new one.
     */
    public static void updateArea(Context context, Area area, GetSuccess getSuccess) {
        post(context, "updateArea", fields(area), getSuccess);
    }

    /**
     * Members by district, ward and village ("0" for any) and by name or phone, ten a page.
     */
    public static void getUserAdmin(Context context, int page, String idhuyen, String idxa, String idap,
                                    String charsearch, GetSuccess getSuccess) {
        post(context, "getUserAdmin", fields("page", "" + page, "idhuyen", idhuyen, "idxa", idxa, "idap", idap,
                "charsearch", charsearch), getSuccess);
    }

    /**
     * Members with their areas, each area list as JSON in "vungsx".
     */
    public static void getUserArea(Context context, GetSuccess getSuccess) {
        post(context, "getUserArea", fields(), getSuccess);
    }

    public static void getPlant(Context context, GetSuccess getSuccess) {
        post(context, "getPlant", fields(), getSuccess);
    }

    public static void getCertificate(Context context, GetSuccess getSuccess) {
        post(context, "getCertificate", fields(), getSuccess);
    }

    /**
     * The signed-in user's areas of a crop, or, with a search, the areas whose owner's name
     * matches.
     */
    public static void getAreaByIduser(Context context, String idloaicay, String charsearch, GetSuccess getSuccess) {
        post(context, "getAreaByIduser", fields("idloaicay", idloaicay, "charsearch", charsearch), getSuccess);
    }

    /**
     * Reports of a crop ("0" for any) that match the search, newest first, ten a page.
     */
    public static void getBug(Context context, int page, String idloaicay, String charsearch, GetSuccess getSuccess) {
        post(context, "getBug", fields("page", "" + page, "idloaicay", idloaicay, "charsearch", charsearch), getSuccess);
    }

    /**
     * As getBug, the signed-in user's reports only.
     */
    public static void getBugById(Context context, int page, String idloaicay, String charsearch, GetSuccess getSuccess) {
        post(context, "getBugById", fields("page", "" + page, "idloaicay", idloaicay, "charsearch", charsearch), getSuccess);
    }

    public static void createBug(Context context, Bug bug, GetSuccess getSuccess) {
        post(context, "createBug", fields(bug), getSuccess);
    }

    public static void deleteBug(Context context, Bug bug, GetSuccess getSuccess) {
        post(context, "deleteBug", fields("id", bug.getId()), getSuccess);
    }

    public static void getQuestion(Context context, int page, String iddichbenh, GetSuccess getSuccess) {
        post(context, "getQuestion", fields("page", "" + page, "iddichbenh", iddichbenh), getSuccess);
    }

    public static void createQuestion(Context context, Question question, GetSuccess getSuccess) {
        post(context, "createQuestion", fields(question), getSuccess);
    }

    /**
     * The diseases of a crop ("0" for every crop).
     */
    public static void getListNameBug(Context context, String idcay, GetSuccess getSuccess) {
        post(context, "getListNameBug", fields("idcay", idcay), getSuccess);
    }

    /**
     * A spreadsheet of the members getUserAdmin would list; the answer's "url" is where it is.
     */
    public static void getUserExcel(Context context, String idhuyen, String idxa, String idap, String charsearch,
                                    GetSuccess getSuccess) {
        post(context, "getUserExcel", fields("idhuyen", idhuyen, "idxa", idxa, "idap", idap, "charsearch", charsearch),
                getSuccess);
    }

    /**
     * Every area of a crop, in a district, ward and village ("0" for any) whose owner or crop
     * matches the search, each with its distance in metres from (lat, lng), nearest first, and
     * "totalarea", the sum of their sizes. Only page 1 is asked for.
     */
    public static void getArea(Context context, int page, String idloaicay, String lat, String lng, String idhuyen,
                               String idxa, String idap, String charsearch, GetSuccess getSuccess) {
        post(context, "getAreaNearby", fields("page", "" + page, "idloaicay", idloaicay, "lat", lat, "lng", lng,
                "idhuyen", idhuyen, "idxa", idxa, "idap", idap, "charsearch", charsearch), getSuccess);
    }

    /**
     * Areas of a crop ("0" for any), in a district, ward and village, planted between timeStart
     * and timeEnd, whose owner matches the search, ten a page, with "totalarea" for them all.
     */
    public static void getAreaAdmin(Context context, int page, String idloaicay, long timeStart, long timeEnd,
                                    String idhuyen, String idxa, String idap, String charsearch, GetSuccess getSuccess) {
        post(context, "getAreaAdmin", fields("page", "" + page, "idloaicay", idloaicay, "timeStart", "" + timeStart,
                "timeEnd", "" + timeEnd, "idhuyen", idhuyen, "idxa", idxa, "idap", idap, "charsearch", charsearch), getSuccess);
    }

    /**
     * As getAreaAdmin, every matching area at once.
     */
    public static void getAreaAllAdmin(Context context, String idloaicay, long timeStart, long timeEnd, String idhuyen,
                                       String idxa, String idap, String charsearch, GetSuccess getSuccess) {
        post(context, "getAreaAllAdmin", fields("idloaicay", idloaicay, "timeStart", "" + timeStart,
                "timeEnd", "" + timeEnd, "idhuyen", idhuyen, "idxa", idxa, "idap", idap, "charsearch", charsearch), getSuccess);
    }

    /**
     * A spreadsheet of the given areas (a JSON list); the answer's "url" is where it is.
     */
    public static void getExcelFarmer(Context context, long timeStart, long timeEnd, String areas, GetSuccess getSuccess) {
        post(context, "getExcelFarmer", fields("timeStart", "" + timeStart, "timeEnd", "" + timeEnd, "areas", areas),
                getSuccess);
    }

    /**
     * Reports between timeStart and timeEnd, grouped by disease and crop, with their reporters;
     * idloaicay and idthuoc "-1" and benh (a disease's name) "" for any. Ten a page.
     */
    public static void getListBugStatistic(Context context, int page, long timeStart, long timeEnd, String idloaicay,
                                           String benh, String idthuoc, String charsearch, GetSuccess getSuccess) {
        post(context, "getListBugStatistic", fields("page", "" + page, "timeStart", "" + timeStart, "timeEnd", "" + timeEnd,
                "idloaicay", idloaicay, "benh", benh, "idthuoc", idthuoc, "charsearch", charsearch), getSuccess);
    }

    /**
     * The pesticides for a disease ("0" for every disease).
     */
    public static void getListPesticide(Context context, String idbenh, GetSuccess getSuccess) {
        post(context, "getListPesticide", fields("idbenh", idbenh), getSuccess);
    }

    /**
     * A spreadsheet of what getListBugStatistic lists, over all time.
     */
    public static void getExcelBug(Context context, String idloaicay, String benh, String idthuoc, String charsearch,
                                   GetSuccess getSuccess) {
        post(context, "getExcelBug", fields("idloaicay", idloaicay, "benh", benh, "idthuoc", idthuoc,
                "charsearch", charsearch), getSuccess);
    }

    /**
     * The signed-in user's one-to-one rooms whose other member's name holds the search, latest
     * first, ten a page.
     */
    public static void getListChat(Context context, int page, String charsearch, int type, GetSuccess getSuccess) {
        post(context, "getListChat", fields("page", "" + page, "charsearch", charsearch, "type", "" + type), getSuccess);
    }

    /**
     * As getListChat, for the groups, searched by their names.
     */
    public static void getGroupChat(Context context, int page, String charsearch, int type, GetSuccess getSuccess) {
        post(context, "getGroupChat", fields("page", "" + page, "charsearch", charsearch, "type", "" + type), getSuccess);
    }

    /**
     * The latest messages of the rooms of that type on room page (page - 1), to keep on the device.
     */
    public static void getAllMessage(Context context, int page, int type, GetSuccess getSuccess) {
        post(context, "getAllMessage", fields("page", "" + page, "type", "" + type), getSuccess);
    }

    /**
     * A room's messages, newest first, ten a page; the signed-in user has seen them now.
     */
    public static void getMessage(Context context, String idphong, int page, GetSuccess getSuccess) {
        post(context, "getMessage", fields("idphong", idphong, "page", "" + page), getSuccess);
    }

    /**
     * A new message; the answer's "data" is the message as the server keeps it.
     */
    public static void sendMessage(Context context, Message message, GetSuccess getSuccess) {
        post(context, "sendMessage", fields(message), getSuccess);
    }

    /**
     * A message written while offline, sent now with the time it was written.
     */
    public static void createMessage(Context context, Message message, GetSuccess getSuccess) {
        post(context, "createMessage", fields(message), getSuccess);
    }

    public static void deleteMessage(Context context, Message message, GetSuccess getSuccess) {
        post(context, "deleteMessage", fields("id", message.getId()), getSuccess);
    }

    /**
     * Tells the server the device is online again.
     */
    public static void requestSendData(Context context, String iduser, GetSuccess getSuccess) {
        post(context, "requestSendData", fields("iduser", iduser), getSuccess);
    }

    /**
     * Every member but the signed-in user, to choose a group's members from.
     */
    public static void getUserChat(Context context, GetSuccess getSuccess) {
        post(context, "getUserChat", fields(), getSuccess);
    }

    /**
     * A new group of the members (a JSON list of ids); the answer's "data" is its room.
     */
    public static void createGroup(Context context, String name, String members, GetSuccess getSuccess) {
        post(context, "createGroup", fields("name", name, "members", members), getSuccess);
    }
}
