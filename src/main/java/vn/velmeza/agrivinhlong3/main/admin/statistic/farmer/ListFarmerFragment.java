/*
 * Shows an admin statistics list of areas fetched from the server page by page. The list is
 * filtered by plant, a time range, three location ids and a search text, and a rounded total is
 * shown in txtTotal. Filters live in static fields, and each change goes through initList:
 * spinners, date pickers, the filter dialog's OK button, the search box and onResume. initList
 * resets paging, installs a fresh FarmerAdaprer and Endless scroller, and sends the first request
 * through initArea. Endless then asks for further pages while loadmore holds and no request is
 * pending. An options item exports every matching area and opens the returned URL.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.farmer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ybq.endless.Endless;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.JsonResult;
import config.SildeDateTime.SlideDateTimeListener;
import config.SildeDateTime.SlideDateTimePicker;
import config.TimeUtils;
import config.ToastUtils;
import config.Utils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.main.feature.area.PlantAdapter;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.District;
import vn.velmeza.agrivinhlong3.object.Plant;
import vn.velmeza.agrivinhlong3.object.Village;
import vn.velmeza.agrivinhlong3.object.Ward;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerDistrict;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerVillage;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerWard;

public class ListFarmerFragment extends Fragment {
    /**
     * Static so the static initList and initArea can reach it; it is set in onCreateView and
     * passed to every network call and adapter.
     */
    private static Context context;
    /**
     * Holds the last page parsed in initArea; the export in onOptionsItemSelected uses its own
     * local list instead.
     */
    private static  List<Area> areaList;
    private static RecyclerView listArea;
    private FloatingActionButton actionButton;
    /**
     * The adapter currently attached to listArea. initList replaces it on each reload, and
     * initArea compares against it to drop replies for an older list.
     */
    private static FarmerAdaprer adapter;
    /**
     * Gson needs these tokens to parse JSON arrays into typed lists, because generic element types
     * are erased at runtime.
     */
    private static Type type = new TypeToken<List<Area>>(){}.getType();
    private static Type typeDistrict = new TypeToken<List<District>>(){}.getType();
    private static Type typeWard = new TypeToken<List<Ward>>(){}.getType();
    private static Type typeVillage = new TypeToken<List<Village>>(){}.getType();
    private static Type typePlant = new TypeToken<List<Plant>>(){}.getType();
    /**
     * Set true by initList; an empty, null or failed page sets it false, which stops further page
     * requests until the next reload.
     */
    private static boolean loadmore;
    /**
     * True only while dialogFilter builds the dialog, so the location spinner listeners ignore
     * selections delivered during setup.
     */
    boolean isinit;
    /**
     * Number of the next page to request; initList starts it at 1, and it is advanced each time a
     * request is actually sent.
     */
    private static int page;
    /**
     * Filter ids sent with each request; onCreateView sets them all to "0", and the dialog
     * spinners map their first position back to "0".
     */
    private static String idap,idhuyen,idxa,idloaicay;
    private static String charsearch;

    /**
     * Footer view that Endless shows under the list while a further page loads.
     */
    private static View loadingView;
    private static Endless endless;
    private List<Plant> plantList;
    private List<Village> villageList;
    private List<District> districtList;
    private List<Ward> wardList;
    private Spinner spinnerPlant;
    private static TextView txtTotal;
    private ProgressBar progressBar;
    private Spinner spinnerDistrict,spinnerWard,spinnerVillage;
    /**
     * Built on the first filter-button tap and then reused, so the dialog keeps its spinner state;
     * onCreateView clears it.
     */
    private static AlertDialog alertDialog;
    private ImageView imgTimeStart,imgTimeEnd;
    private TextView txtTimeStart,txtTimeEnd;
    /**
     * Each picker listener stores the chosen instant as the matching bound, shows it as a day, and
     * reloads the list from page 1.
     */
    private SlideDateTimeListener listenerStart = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            timeStart=date.getTime();
            txtTimeStart.setText(TimeUtils.convertMiliToDay(timeStart));
            initList();
        }

        @Override
        public void onDateTimeCancel() {
        }
    };
    private SlideDateTimeListener listenerEnd = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            timeEnd=date.getTime();
            txtTimeEnd.setText(TimeUtils.convertMiliToDay(timeEnd));
            initList();
        }

        @Override
        public void onDateTimeCancel() {
        }
    };
    /**
     * fm keeps only the year, so format followed by parse gives midnight on January 1 of that
     * year; f reads day-month-year strings.
     */
    private static SimpleDateFormat fm = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Time bounds in epoch milliseconds, sent with both the paged and the export requests.
     */
    private static long timeStart,timeEnd;
    private LinearLayout layTime;
    /**
     * True while a page request is outstanding; it blocks initArea and onLoadMore from sending a
     * second one.
     */
    static boolean isload;
    public ListFarmerFragment() {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which installs the search and export items.
        setHasOptionsMenu(true);
        getActivity().setTitle("Thống kê");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_farmer, container, false);
        // Stored in the static field before init and initData, because the spinner and plant setup
        // already use it.
        context = getActivity();
        init(view);
        listArea.setLayoutManager(new LinearLayoutManager(getContext()));
        idap="0";
        idhuyen="0";
        idxa="0";
        idloaicay="0";
        charsearch="";
        // The filter dialog shows these filters, so it starts anew with them.
        alertDialog = null;
        isload=false;
        // initData sets the default full time range before initListener attaches spinnerCustom's
        // listener; that listener recomputes the same range when its first entry is selected.
        initData();
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isload=false;
        // Each return to the fragment rebuilds the list from page 1 with the current static
        // filters.
        initList();
    }

    private void init(View view) {
        listArea = view.findViewById(R.id.listfarmer);
        actionButton = view.findViewById(R.id.fab);
        loadingView = View.inflate(getActivity(), R.layout.layout_loading, null);
        spinnerPlant = view.findViewById(R.id.spinner);
        spinnerCustom = view.findViewById(R.id.spinner2);
        progressBar = view.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        txtTimeEnd=view.findViewById(R.id.txtend);
        txtTimeStart=view.findViewById(R.id.txtstart);
        txtTotal=view.findViewById(R.id.txttotal);
        imgTimeEnd=view.findViewById(R.id.imgtimeend);
        imgTimeStart=view.findViewById(R.id.imgtimestart);
        layTime=view.findViewById(R.id.laytime);
    }
    private void initData() {
        try {
            // For example, if Date(0) falls in 1970 in the default zone, timeStart becomes
            // midnight on 1 Jan 1970. Together with the end bound, 1-1-2090 under dd-MM-yyyy, this
            // range matches the first entry of spinnerCustom. If parsing fails, the fields keep
            // their previous values.
            timeStart=fm.parse(fm.format(new Date(0))).getTime();
            timeEnd=f.parse("1-1-2090").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        txtTotal.setText("0");
        layTime.setVisibility(View.GONE);
        initSpinner();
    }
    private void initSpinner() {
        // Position 0 selects the full range and position 1 the editable range; the listener in
        // initListener relies on this order.
        spinnerCustom.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Tất cả", "Theo thời gian"}));
        JsonResult.getPlant(context, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // A code of 1000 marks success in every reply handled here; the items arrive as a
                // JSON string under data.items.
                if(response.getInt("code")==1000){
                    plantList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typePlant);
                    idloaicay="0";
                    spinnerPlant.setAdapter(new PlantAdapter(context,R.layout.item_district
                            , plantList,true));
                }else {
                    // On any other code, an earlier plant list is kept if one exists; otherwise
                    // the spinner is given an empty list.
                    if (plantList == null)plantList = new ArrayList<>();
                    spinnerPlant.setAdapter(new PlantAdapter(context,R.layout.item_district
                            , plantList,true));
                }

            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {

            }
        });
    }
    /**
     * Sends at most one request at a time. It sends only while loadmore is true and isload is
     * false, and otherwise just ends Endless's loading state.
     */
    private static void initArea() {
        if(loadmore){
            if(!isload){
                isload=true;
                // Captured at send time. Any reply arriving after initList has installed a newer
                // adapter fails the identity check below and is ignored.
                final FarmerAdaprer requested = adapter;
                JsonResult.getAreaAdmin(context, page,idloaicay,timeStart,timeEnd, idhuyen, idxa, idap, charsearch,new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        if (requested != adapter) {
                            return;
                        }
                        if(response.getInt("code")==1000){
                            areaList= new Gson().fromJson(response.getJSONObject("data").getString("items"),type);
                            if (areaList != null) {
                                if (areaList.size()>0) {
                                    // page is read when the reply arrives, not when the request
                                    // was sent; initList and onLoadMore advance it right after
                                    // calling initArea.
                                    if (page == 1) {
                                        isload=false;
                                        areaList = new ArrayList<>();
                                        adapter = new FarmerAdaprer(context,areaList,true);
                                        listArea.setAdapter(adapter);
                                        endless = Endless.applyTo(listArea,
                                                loadingView);
                                    } else {
                                        // Appends the fetched page to the current adapter and ends
                                        // Endless's loading state so it can ask again on further
                                        // scrolling.
                                        adapter.addData(areaList);
                                        listArea.invalidate();
                                        endless.loadMoreComplete();
                                    }
                                } else {
                                    // An empty page means no more data, so paging stops for this
                                    // list.
                                    isload=false;
                                    loadmore=false;
                                    endless.loadMoreComplete();
                                }

                            }else {
                                isload=false;
                                loadmore=false;
                                endless.loadMoreComplete();
                            }

                            // Rounds the server total to one decimal: 12.345 becomes 123.45,
                            // rounds to 123, and shows as 12.3.
                            txtTotal.setText("" + Math.round(response.getJSONObject("data").getDouble("totalarea") * 10.0) / 10.0);
                        }else {
                            isload=false;
                            loadmore=false;
                            endless.loadMoreComplete();
                            txtTotal.setText("0");
                        }
                        // Cleared on every path of a reply that belongs to the current list, so
                        // the next onLoadMore can send.
                        isload = false;
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {

                    }

                    @Override
                    public void onError(VolleyError response) throws JSONException {
                        // Errors for a replaced list are dropped too; otherwise paging stops and
                        // the total shows 0.
                        if (requested != adapter) {
                            return;
                        }
                        loadmore=false;
                        isload=false;
                        txtTotal.setText("0");
                        endless.loadMoreComplete();
                    }
                });
            }
        }else {
            endless.loadMoreComplete();
        }
    }

    /**
     * Builds the cascading district, ward and village dialog from cached lists when possible,
     * selects the entries matching the stored ids, and wires OK to reload. When no districts are
     * cached yet, it starts a fetch instead.
     */
    protected void dialogFilter() {
        isinit=true;
        // inflate the filter dialog layout
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_filter, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        spinnerDistrict =  promptsView.findViewById(R.id.spinnerdistrict);
        spinnerWard =  promptsView.findViewById(R.id.spinnerward);
        spinnerVillage =  promptsView.findViewById(R.id.spinnervillage);
        Button btnOk = promptsView.findViewById(R.id.btnok);
        Button btnCancel = promptsView.findViewById(R.id.btncancel);
        initListenerDialog();
        if(districtList!=null&&districtList.size()>0){
            // Each cached list drops its first element before its spinner adapter is built, and
            // the same happens for wards and villages below.
            districtList.remove(0);
            spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context,R.layout.item_district
                    , districtList,true));
            if(!idhuyen.equalsIgnoreCase("0")){
                // The loop has no break, so if ids repeat the last match wins; with no match the
                // spinner keeps its default selection.
                for(int i=0;i<districtList.size();i++){
                    if(districtList.get(i).getDistrictid().equalsIgnoreCase(idhuyen)){
                        spinnerDistrict.setSelection(i);
                    }
                }
            }
            if(wardList!=null&&wardList.size()>0){
                wardList.remove(0);
                spinnerWard.setAdapter(new AdapterSpinnerWard(context,R.layout.item_district
                        , wardList,true));
                if(!idxa.equalsIgnoreCase("0")){
                    for(int i=0;i<wardList.size();i++){
                        if(wardList.get(i).getWardid().equalsIgnoreCase(idxa)){
                            spinnerWard.setSelection(i);
                        }
                    }
                }
                if(villageList!=null&&villageList.size()>0){
                    villageList.remove(0);
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(context,R.layout.item_district
                            , villageList,true));
                    if(!idap.equalsIgnoreCase("0")){
                        for(int i=0;i<villageList.size();i++){
                            if(villageList.get(i).getId().equalsIgnoreCase(idap)){
                                spinnerVillage.setSelection(i);
                            }
                        }
                    }
                }
            }
        }else {
            // Without cached districts, wards and villages are not shown either; they load only as
            // the user picks a district and then a ward.
            getDistrict();
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner listeners have already written the chosen ids into the static
                // fields, so OK only needs to reload.
                initList();
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the dialog. Ids already chosen in its spinners stay in the
                // static fields and take effect at the next initList from any source.
                alertDialog.dismiss();
            }
        });
        isinit=false;
        alertDialog= alertDialogBuilder.create();
        alertDialog.show();
    }

    private void initListenerDialog() {
        // Picking a district fetches its wards, and picking a ward fetches its villages. Position
        // 0 maps to "0", and other positions read the id at the same index of the list the adapter
        // was built from.
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isinit) {
                    if (position == 0) {
                        idhuyen = "0";
                    } else {
                        idhuyen = districtList.get(position).getDistrictid();
                    }
                    Log.e("idhuyen ",idhuyen+" "+position+" "+districtList.size());
                    // getWard also resets idxa to "0", so a ward from the previous district is not
                    // sent.
                    getWard();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerWard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isinit) {
                    if (position == 0) {
                        idxa = "0";
                    } else {
                        idxa = wardList.get(position).getWardid();
                    }
                    Log.e("idxa ",idxa+" "+position+" "+wardList.size());
                    // getVillage resets idap to "0" in the same way once the new ward's villages
                    // are requested.
                    getVillage();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isinit) {
                    if (position == 0) {
                        idap = "0";
                    } else {
                        // Villages end the cascade, so selecting one only stores its id and sends
                        // no request.
                        idap = villageList.get(position).getId();
                    }
                    Log.e("idap ",idap+" "+position+" "+villageList.size());

                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    private void getDistrict() {
        // On a code other than 1000 the spinner gets an empty list; on a network error
        // districtList stays as it was.
        JsonResult.getDistrict(context, "86", new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if(response.getInt("code")==1000){
                    districtList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeDistrict);
                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context,R.layout.item_district
                            , districtList,true));
                }else{
                    districtList = new ArrayList<>();
                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context,R.layout.item_district
                            , districtList,true));
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {

            }
        });
    }
    private void getWard() {
        JsonResult.getWard(context, idhuyen, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if(response.getInt("code")==1000){
                    wardList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeWard);
                    spinnerWard.setAdapter(new AdapterSpinnerWard(context,R.layout.item_district
                            , wardList,true));
                }else {
                    wardList = new ArrayList<>();
                    spinnerWard.setAdapter(new AdapterSpinnerWard(context,R.layout.item_district
                            , wardList,true));
                }
                // Reset after both success and failure, so the ward filter never refers to a ward
                // list that has been replaced.
                idxa = "0";
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                idxa = "0";
            }
        });
    }
    private void getVillage() {
        JsonResult.getVillage(context, idxa, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if(response.getInt("code")==1000) {
                    villageList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeVillage);
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(context,R.layout.item_district
                            , villageList,true));
                }else {
                    villageList = new ArrayList<>();
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(context,R.layout.item_district
                            , villageList,true));
                }
                // Same reset for the village id once the villages for the new ward are loaded or
                // have failed.
                idap = "0";
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                idap = "0";
            }
        });
    }
    private void initListener() {
        // Index 0 restores the full default range and hides the time row. Any other index sets
        // January 1 of the current year to now and shows both dates for editing. Either choice
        // zeroes the total and reloads.
        spinnerCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    try {
                        timeStart=fm.parse(fm.format(new Date(0))).getTime();
                        timeEnd=f.parse("1-1-2090").getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    txtTotal.setText("0");
                    layTime.setVisibility(View.GONE);
                    initList();
                } else {
                    try {
                        timeStart=fm.parse(fm.format(new Date())).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    timeEnd=new Date().getTime();
                    txtTimeStart.setText(TimeUtils.convertMiliToDay(timeStart));
                    txtTimeEnd.setText(TimeUtils.convertMiliToDay(timeEnd));
                    txtTotal.setText("0");
                    layTime.setVisibility(View.VISIBLE);
                    initList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits 500 ms before opening. The dialog is built on the first tap and reused
                // afterwards, and it is reshown only while the activity is not finishing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(alertDialog==null){
                            dialogFilter();
                        }else{
                            if(!getActivity().isFinishing())alertDialog.show();
                        }
                    }
                },500);
            }
        });
        spinnerPlant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id at the same index of plantList that the PlantAdapter was built
                // from, then reloads with that plant filter.
                idloaicay=plantList.get(position).getId();
                initList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imgTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current start bound; listenerStart stores the new value
                // and reloads.
                Date date=new Date(timeStart);
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listenerStart)
                        .setInitialDate(date)
                        .setIs24HourTime(true)
                        .build()
                        .showw();
            }
        });
        imgTimeEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start picker, but for the end bound through listenerEnd.
                Date date=new Date(timeEnd);
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listenerEnd)
                        .setInitialDate(date)
                        .setIs24HourTime(true)
                        .build()
                        .showw();
            }
        });
    }
    private static void initList() {
        // Resets paging and attaches a new adapter and Endless instance, so rows and load state
        // from the previous filters are discarded.
        page=1;
        areaList = new ArrayList<>();
        adapter = new FarmerAdaprer(context,areaList,true);
        listArea.setAdapter(adapter);
        endless = Endless.applyTo(listArea,
                loadingView);
        loadmore=true;
        // A request of the list this one replaces is still answered, but its reply is
        // dropped, so the new list sends its own.
        isload = false;
        initArea();
        // After the first request is sent, page is 2; Endless's own page argument is ignored, and
        // this static counter decides what is requested.
        page = page + 1;
        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int page) {
                if (loadmore) {
                    // A pending request sends nothing, so the page stays for the next call.
                    if (!isload) {
                        initArea();
                        ListFarmerFragment.page = ListFarmerFragment.page + 1;
                    }
                } else {
                    // With paging stopped, the scroller is only told the load is finished, so its
                    // loading footer goes away.
                    endless.loadMoreComplete();
                }
            }
        });
    }
    SearchView searchView;
    private Spinner spinnerCustom;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so the menu shows only this fragment's items after inflating.
        menu.clear();
        inflater.inflate(R.menu.menu_farmer, menu);

        // Get the SearchView and reload the list as the query changes
        MenuItem myActionMenuItem = menu.findItem(R.id.action_searchfarmer);
        searchView = (SearchView) myActionMenuItem
                .getActionView();

        searchView
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit to the SearchView's default handling,
                        // since the list already reloads on every text change.
                        return false;
                    }
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Each keystroke reloads from page 1; the reply to a request still in
                        // flight for the earlier text is dropped.
                        charsearch = newText;
                        Log.e("char srach ", charsearch+" agagasgas ");
                        initList();
                        return true;
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_searchfarmer) {
            // Expands the search box and gives it focus when its menu item is chosen.
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        }
        if(item.getItemId()==R.id.actionexcel){
            // Export fetches all matching areas with the current filters in one request. It then
            // posts them back to build a spreadsheet, and the progress bar is hidden on every
            // outcome.
            progressBar.setVisibility(View.VISIBLE);
            JsonResult.getAreaAllAdmin(context,idloaicay,timeStart,timeEnd,idhuyen,idxa,idap,charsearch,new JsonResult.GetSuccess() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if(response.getInt("code")==1000){
                        // A local list that hides the static areaList, so the export leaves the
                        // on-screen list untouched.
                        List<Area> areaList= new Gson().fromJson(response.getJSONObject("data").getString("items"),type);
                        // Only the time bounds travel with the export request; the other filters
                        // have already shaped the items serialized here.
                        JsonResult.getExcelFarmer(getActivity(), timeStart, timeEnd, new Gson().toJson(areaList), new JsonResult.GetSuccess() {
                            @Override
                            public void onResponse(JSONObject response) throws JSONException {
                                if(response.getInt("code")==1000){
                                    progressBar.setVisibility(View.GONE);
                                    // The URL string goes through Utils.convertStringData before
                                    // being parsed and opened with ACTION_VIEW.
                                    String url= Utils.convertStringData(response.getJSONObject("data").getString("url"));
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                    startActivity(browserIntent);
                                }else{
                                    ToastUtils.longToast("Có lỗi xảy ra thử lại sau");
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onResponse(String response) throws JSONException {

                            }

                            @Override
                            public void onError(VolleyError response) throws JSONException {
                                ToastUtils.longToast("Có lỗi xảy ra thử lại sau");
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }else{
                        ToastUtils.longToast("Không có dữ liệu");
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onResponse(String response) throws JSONException {

                }

                @Override
                public void onError(VolleyError response) throws JSONException {
                    ToastUtils.longToast("Lấy dữ liệu thất bại");
                    progressBar.setVisibility(View.GONE);
                }
            });}
        // Reached for every item, including the two handled above, so the superclass still sees
        // each selection.
        return super.onOptionsItemSelected(item);
    }

}
