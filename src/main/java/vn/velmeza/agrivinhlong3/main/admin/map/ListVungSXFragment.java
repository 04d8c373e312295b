/*
 * Lists production areas around a location in a RecyclerView and shows their total area, reloading
 * each time the screen resumes. The state the request needs is held in static fields, so the
 * static initList can be called without a fragment reference. initList picks a location and passes
 * the filters held by ListVungSXActivity to JsonResult.getArea; its reply swaps in a new
 * AreaBussinessAdapter and sets the total. The isload flag keeps more than one request from
 * starting at a time. initList needs onCreateView to have run first, so that context, listArea and
 * txtTotal are set.
 */
package vn.velmeza.agrivinhlong3.main.admin.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.JsonResult;
import config.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;

public class ListVungSXFragment extends Fragment {

    private ProgressBar progressBar;
    /**
     * Static so that the static loader and its callbacks can reach them; each onCreateView
     * replaces them with the newest activity and views.
     */
    private static Context context;
    private static TextView txtTotal;
    private static RecyclerView listArea;
    private static List<Area> areaList;
    /**
     * True while a request is pending: initArea does nothing when it is set, and every response or
     * error callback clears it.
     */
    private static boolean isload;
    private static AreaBussinessAdapter adapter;
    private static Location location;
    /**
     * Gson needs this token to rebuild a generic List<Area> from the items JSON, since a plain
     * class literal cannot carry the element type.
     */
    private static Type type = new TypeToken<List<Area>>() {
    }.getType();
    public static boolean isView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_vungsx, container, false);
        context = getActivity();
        init(view);
        isView = true;
        listArea.setLayoutManager(new LinearLayoutManager(getActivity()));
        isload = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared before loading, so a resume always sends a new request even if an earlier one
        // has not answered.
        isload = false;
        initList();
    }

    private void init(View view) {
        listArea = (RecyclerView) view.findViewById(R.id.listfarmer);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        txtTotal = (TextView) view.findViewById(R.id.txttotal);
    }

    private static void initArea() {
        if (!isload) {
            isload = true;
            JsonResult.getArea(context, 1, ListVungSXActivity.idloaicay,
                    "" + location.getLatitude(), "" + location.getLongitude(), ListVungSXActivity.idhuyen,
                    ListVungSXActivity.idxa, ListVungSXActivity.idap, ListVungSXActivity.charsearch, new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            // Only code 1000 counts as success; any other code shows a total of 0
                            // and an empty list.
                            if (response.getInt("code") == 1000) {
                                areaList = new Gson().fromJson(response.getJSONObject("data").getString("items"), type);
                                // A null or empty items list empties the list, as the total
                                // below does.
                                if (areaList == null) {
                                    areaList = new ArrayList<>();
                                }
                                adapter = new AreaBussinessAdapter(context, areaList);
                                listArea.setAdapter(adapter);
                                // Rounds totalarea to one decimal place: 12.345 times 10 is
                                // 123.45, which rounds to 123 and is shown as 12.3.
                                txtTotal.setText("" + Math.round(response.getJSONObject("data").getDouble("totalarea") * 10) / 10.0);
                            } else {
                                txtTotal.setText("0");
                                areaList = new ArrayList<>();
                                adapter = new AreaBussinessAdapter(context, areaList);
                                listArea.setAdapter(adapter);
                            }
                            // Cleared only after the list and total are updated, so the next load
                            // starts from a settled screen.
                            isload = false;
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {

                        }

                        @Override
                        public void onError(VolleyError response) throws JSONException {
                            // On a network error the previous list stays on screen and only the
                            // total is reset.
                            isload = false;
                            txtTotal.setText("0");
                        }
                    });
        }
    }

    public static void initList() {
        // A missing location, or one whose longitude is 0 or below, falls back to
        // Utils.getLocation, whose coordinates initArea then reads directly.
        location = ListVungSXActivity.location;
        if (location == null || location.getLongitude() <= 0)
            location = Utils.getLocation();
        initArea();
    }
}
