/*
 * Shows the current user's Area records in a paged list that asks for more as the user scrolls,
 * with the Endless helper adding a loading footer. All state is static and shared: page, the
 * loadmore flag that stays true until a request fails or returns nothing, and the isload flag that
 * blocks a second request while one is in flight. onResume rebuilds everything through initList,
 * which sends the first request and registers the load-more listener; initArea picks getAllArea
 * for permission 3 and getArea otherwise. Permission 3 also gets no options menu, while others can
 * open AddAreaActivity.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.github.ybq.endless.Endless;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Config;
import config.JsonResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;

public class AreaFragment extends Fragment {
    /**
     * Static fields outlive the fragment view; each onCreateView and onResume reassigns them, so
     * they follow the latest instance.
     */
    private  static Context context;
    private  static RecyclerView listArea;
    private  static List<Area> areaList;
    public static AreaAdapter adapter;
    private  static Endless endless;
    /**
     * isload is true while a request is pending; loadmore turns false once a page fails or comes
     * back empty and stays so until initList sets it again.
     */
    private  static boolean isload,loadmore;
    /**
     * Next page number to request, starting at 1; callers bump it right after initArea returns,
     * that is once the request is queued rather than answered.
     */
    private static int page;
    private static View loadingView;
    /**
     * TypeToken keeps the List<Area> type so Gson can build a typed list from the items JSON
     * array.
     */
    private static Type type = new TypeToken<List<Area>>(){}.getType();
    public AreaFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_area, container, false);
        // Kept for the static callbacks, which have no fragment reference.
        context = getActivity();

        isload = false;
        listArea = (RecyclerView)view.findViewById(R.id.listarea);
        // Footer that Endless shows while a page is loading.
        loadingView = View.inflate(getActivity(), R.layout.layout_loading, null);
        listArea.setLayoutManager(new LinearLayoutManager(getActivity()));
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so a request still pending from an earlier visit does not block the reload.
        isload = false;
        initList();
    }

    /**
     * Sends one request for the current page if more pages remain and none is in flight, otherwise
     * just releases the footer. loadmore is checked before isload, so a call with loadmore false
     * never sends anything.
     */
    private static void initArea(){
        if(loadmore){
            if(!isload){
                isload = true;
                // Permission 3 calls getAllArea, every other value calls getArea; both callbacks
                // treat the response the same way.
                if(Config.getInstance().getUserPermision()==3) {
                    JsonResult.getAllArea(context, page, new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            // Only code 1000 counts as success; any other code, a null parse or an
                            // empty items list sets loadmore false so scrolling stops asking for
                            // pages.
                            if (response.getInt("code") == 1000) {
                                // items is read as a string holding a JSON array and parsed into a
                                // new list, replacing the static areaList reference; the adapter
                                // keeps its own list, so addData copies these rows into it.
                                areaList = new Gson().fromJson(response.getJSONObject("data").getString("items"), type);
                                if (areaList != null) {
                                    if (areaList.size() > 0) {
                                        if (page == 1) {
                                            areaList = new ArrayList<Area>();
                                            adapter = new AreaAdapter(context, areaList);
                                            listArea.setAdapter(adapter);
                                            endless = Endless.applyTo(listArea, loadingView);
                                        } else {
                                            // Later pages go onto the existing adapter, and the
                                            // footer is released so the next scroll can fire.
                                            adapter.addData(areaList);
                                            listArea.invalidate();
                                            endless.loadMoreComplete();
                                        }
                                    }else{
                                        loadmore = false;
                                        endless.loadMoreComplete();
                                    }
                                }else{
                                    loadmore = false;
                                    endless.loadMoreComplete();
                                }
                            } else {
                                loadmore = false;
                                endless.loadMoreComplete();
                            }
                            // Reset after every branch so the next page can be requested.
                            isload = false;
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {

                        }

                        @Override
                        public void onError(VolleyError error) throws JSONException {
                            // A network error ends paging for this visit; only onResume, through
                            // initList, turns it back on.
                            loadmore = false;
                            isload = false;
                            endless.loadMoreComplete();
                        }
                    });
                }else{
                    // Same handling as the branch above, against getArea.
                    JsonResult.getArea(context, page, new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            if (response.getInt("code") == 1000) {
                                areaList = new Gson().fromJson(response.getJSONObject("data").getString("items"), type);
                                if (areaList != null) {
                                    if (areaList.size() > 0) {
                                        if (page == 1) {
                                            areaList = new ArrayList<Area>();
                                            adapter = new AreaAdapter(context, areaList);
                                            listArea.setAdapter(adapter);
                                            endless = Endless.applyTo(listArea, loadingView);
                                        } else {
                                            adapter.addData(areaList);
                                            listArea.invalidate();
                                            endless.loadMoreComplete();
                                        }
                                    }else{
                                        loadmore = false;
                                        endless.loadMoreComplete();
                                    }
                                }else{
                                    loadmore = false;
                                    endless.loadMoreComplete();
                                }
                            } else {
                                loadmore = false;
                                endless.loadMoreComplete();
                            }
                            isload = false;
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {

                        }

                        @Override
                        public void onError(VolleyError error) throws JSONException {
                            loadmore = false;
                            isload = false;
                            endless.loadMoreComplete();
                        }
                    });
                }
            }
        }else{
            // Nothing more to fetch, so the footer is released without a request.
            endless.loadMoreComplete();
        }
    }

    private void initListener(){

    }

    /**
     * Starts a fresh list: new empty adapter, new Endless wrapper, page 1 and loadmore true, then
     * the first request. page is bumped right after initArea returns, so the first request goes
     * out with 1 and the first load-more with 2.
     */
    private static void initList(){
        page = 1;
        areaList = new ArrayList<Area>();
        adapter = new AreaAdapter(context,areaList);
        listArea.setAdapter(adapter);
        // Endless is reapplied because the adapter changed; the listener below is set on this new
        // instance.
        endless = Endless.applyTo(listArea,loadingView);
        loadmore = true;
        initArea();
        page++;

        // Each scroll to the end asks for the page held in page, then moves page one ahead.
        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int index) {
                if(loadmore){
                    // A pending request sends nothing, so the page stays for the next call.
                    if(!isload){
                        initArea();
                        page++;
                    }
                }else{
                    endless.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Permission 3 gets an empty menu; clear also drops any items already in it.
        if(Config.getInstance().getUserPermision()!=3) {
            inflater.inflate(R.menu.menu_area, menu);
        }else{
            menu.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add screen opens without a result; the list picks up new rows when onResume reloads
        // it on return.
        if(item.getItemId() == R.id.action_add_area){
            Intent intent = new Intent(getActivity(),AddAreaActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
