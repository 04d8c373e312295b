/*
 * Shows users from the server one page at a time in a RecyclerView with an Endless loading footer,
 * filtered by search text and by district, ward and village ids picked in a dialog. onCreate
 * resets the filters and reads pos and area from the intent, and onResume calls initList, which
 * installs an empty adapter and asks for the first page through loadUsers. Scrolling to the end
 * asks for further pages, while the search box and the dialog's OK button restart from initList.
 * The dialog's spinners cascade: picking a district loads its wards, picking a ward loads its
 * villages, and each pick updates its static filter id at once.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.github.ybq.endless.Endless;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.JsonResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.District;
import vn.velmeza.agrivinhlong3.object.User;
import vn.velmeza.agrivinhlong3.object.Village;
import vn.velmeza.agrivinhlong3.object.Ward;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerDistrict;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerVillage;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerWard;

/**
 * Paged list of users filtered by district, ward and village ids and by search text. Nearly all
 * state is static, so every instance shares one list, page counter, filter and dialog, and the
 * static initList and loadUsers can reach it.
 */
public class ActivityListUser extends AppCompatActivity {
    /**
     * True while a user-page request is in flight; loadUsers sends nothing while it is set.
     */
    private static boolean isLoad;
    /**
     * Becomes false once a reply is empty, fails or carries a code other than 1000; after that,
     * load-more calls only end the footer's loading state.
     */
    private static boolean loadmore;
    private static Context context;
    private static List<User> userList;
    /**
     * Number of the next page to ask for; initList sets it to 1 and each sent request is followed
     * by page++.
     */
    private static int page;
    private static Endless endless;
    private static View loadingView;
    private static AdapterUserList adapter;
    private static RecyclerView listArea;
    private FloatingActionButton actionButton;
    /**
     * Gson needs these TypeToken types to turn a JSON array into a typed List, because the element
     * type is erased at runtime.
     */
    private static Type type = new TypeToken<List<User>>() {
    }.getType();
    private static Type typeDistrict = new TypeToken<List<District>>() {
    }.getType();
    private static Type typeWard = new TypeToken<List<Ward>>() {
    }.getType();
    private static Type typeVillage = new TypeToken<List<Village>>() {
    }.getType();
    private ProgressBar progressBar;
    /**
     * pos and area come from the intent and are handed to every AdapterUserList this class builds.
     */
    private static int pos;
    private static Area area;
    private static String charsearch;
    /**
     * Filter ids sent with each page request; they hold "0" before any choice and whenever a
     * spinner's first position is picked.
     */
    private static String idhuyen;
    private static String idxa;
    private static String idap;
    SearchView searchView;

    private static AlertDialog alertDialog;

    private Spinner spinnerDistrict;
    private Spinner spinnerWard;
    private Spinner spinnerVillage;
    private List<District> districtList;
    private List<Ward> wardList;
    private List<Village> villageList;

    /**
     * The spinner listeners do nothing while this is true; dialogFilter sets it for the span in
     * which it fills the spinners.
     */
    boolean isinit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fragment_user);
        setTitle("Thành viên");

        // Static so that the static initList and loadUsers, and the dialog builder, can use this
        // activity as their context.
        context = ActivityListUser.this;
        // A missing pos extra defaults to 0.
        pos = getIntent().getIntExtra("pos", 0);
        idap = "0";
        idhuyen = "0";
        idxa = "0";
        charsearch = "";
        // The filter dialog shows these filters, so it starts anew with them.
        alertDialog = null;
        isLoad = false;
        area = new Gson().fromJson(getIntent().getStringExtra("area"), Area.class);

        listArea = (RecyclerView) findViewById(R.id.listuser);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        actionButton = (FloatingActionButton) findViewById(R.id.fab);
        // Inflated once and reused as the footer each time Endless is applied.
        loadingView = View.inflate(this, R.layout.layout_loading, null);
        listArea.setLayoutManager(new LinearLayoutManager(ActivityListUser.this));
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first start and on every return, so the list is rebuilt from page 1 whenever the
        // activity comes back to the foreground.
        initList();
    }

    private static void loadUsers() {
        // With no more pages, only the footer's loading state is ended, so Endless does not wait
        // on this call.
        if (loadmore) {
            if (!isLoad) {
                isLoad = true;
                // Keeps the adapter that is current at send time; initList swaps in a new adapter
                // whenever the filter or the search text changes.
                final AdapterUserList requested = adapter;
                JsonResult.getUserAdmin(context, page, idhuyen, idxa, idap, charsearch, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // Identity check: a reply for a list that has since been replaced is
                        // ignored and changes none of the shared state.
                        if (requested != adapter) {
                            return;
                        }
                        if (response.getInt("code") == 1000) {
                            userList = new Gson().fromJson(response.getJSONObject("data").getString("items"), type);

                            // A null or empty page, or a code other than 1000, is taken as the end
                            // of the data.
                            if (userList != null) {
                                if (userList.size() > 0) {
                                    if (page == 1) {
                                        userList = new ArrayList<>();
                                        adapter = new AdapterUserList(context, userList, area, pos);
                                        listArea.setAdapter(adapter);
                                        endless = Endless.applyTo(listArea,
                                                loadingView
                                        );
                                    } else {
                                        // Appends the page to the shown list and ends the footer's
                                        // loading state, which lets Endless fire again for the
                                        // next page.
                                        adapter.addData(userList);
                                        listArea.invalidate();
                                        endless.loadMoreComplete();
                                    }
                                } else {
                                    isLoad = false;
                                    loadmore = false;
                                    endless.loadMoreComplete();
                                }
                            } else {
                                isLoad = false;
                                loadmore = false;
                                endless.loadMoreComplete();
                            }
                        } else {
                            isLoad = false;
                            loadmore = false;
                            endless.loadMoreComplete();
                        }
                        // Cleared after every handled reply, so the next load-more may send the
                        // following page.
                        isLoad = false;
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {

                    }

                    @Override
                    public void onError(VolleyError response) throws JSONException {
                        if (requested != adapter) {
                            return;
                        }
                        // A failed request stops paging until initList runs again, for example on
                        // a new search.
                        loadmore = false;
                        isLoad = false;
                        endless.loadMoreComplete();
                    }
                });
            }
        } else {
            endless.loadMoreComplete();
        }
    }

    private void initListener() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built once and then reopened, so spinner choices and loaded lists
                // persist between openings. isFinishing keeps it from being shown on an activity
                // that is closing.
                if (alertDialog == null) {
                    dialogFilter();
                } else {
                    if (!isFinishing())
                        alertDialog.show();
                }
            }
        });
    }

    protected void dialogFilter() {
        isinit = true;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.dialog_filter, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        spinnerDistrict = (Spinner) promptsView.findViewById(R.id.spinnerdistrict);
        spinnerWard = (Spinner) promptsView.findViewById(R.id.spinnerward);
        spinnerVillage = (Spinner) promptsView.findViewById(R.id.spinnervillage);
        Button btnOk = (Button) promptsView.findViewById(R.id.btnok);
        Button btnCancel = (Button) promptsView.findViewById(R.id.btncancel);

        initListenerDialog();

        // With no districts held yet, they are fetched and the spinner fills on reply. Otherwise
        // the held lists go back into the spinners, and each spinner is moved to the entry whose
        // id equals the current filter id.
        if (districtList == null || districtList.size() <= 0) {
            getDistrict();
        } else {
            districtList.remove(0);
            spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(
                    context,
                    R.layout.item_district,
                    districtList,
                    true
            ));

            if (!idhuyen.equalsIgnoreCase("0")) {
                // There is no break, so if an id appears more than once the last match is the one
                // selected.
                for (int i = 0; i < districtList.size(); i++) {
                    if (districtList.get(i).getDistrictid().equalsIgnoreCase(idhuyen)) {
                        spinnerDistrict.setSelection(i);
                    }
                }
            }

            if (wardList != null && wardList.size() > 0) {
                wardList.remove(0);
                spinnerWard.setAdapter(new AdapterSpinnerWard(
                        context,
                        R.layout.item_district,
                        wardList,
                        true
                ));

                if (!idxa.equalsIgnoreCase("0")) {
                    for (int i = 0; i < wardList.size(); i++) {
                        if (wardList.get(i).getWardid().equalsIgnoreCase(idxa)) {
                            spinnerWard.setSelection(i);
                        }
                    }
                }

                if (villageList != null && villageList.size() > 0) {
                    villageList.remove(0);
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(
                            context,
                            R.layout.item_district,
                            villageList,
                            true
                    ));

                    if (!idap.equalsIgnoreCase("0")) {
                        for (int i = 0; i < villageList.size(); i++) {
                            if (villageList.get(i).getId().equalsIgnoreCase(idap)) {
                                spinnerVillage.setSelection(i);
                            }
                        }
                    }
                }
            }
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner listeners have already changed the filter ids, so OK only reloads
                // from page 1 with them. Cancel leaves those changed ids in place, and they apply
                // at the next initList, such as on resume or on a search change.
                initList();
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        isinit = false;

        // Stored in the static field that initListener checks, so later taps reuse this dialog.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void initListenerDialog() {
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isinit) {
                    // Position 0 sets the id to "0"; any other position takes the id of the
                    // district at that index. The wards of the chosen district are then requested.
                    if (i == 0) {
                        idhuyen = "0";
                    } else {
                        idhuyen = districtList.get(i).getDistrictid();
                    }
                    Log.e("idhuyen ", idhuyen + " " + i + " " + districtList.size());
                    getWard();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerWard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isinit) {
                    // Same rule for wards, and a new ward id triggers a village request.
                    if (i == 0) {
                        idxa = "0";
                    } else {
                        idxa = wardList.get(i).getWardid();
                    }
                    Log.e("idxa ", idxa + " " + i + " " + wardList.size());
                    getVillage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isinit) {
                    // Choosing a village only sets idap; nothing reloads until OK is pressed.
                    if (i == 0) {
                        idap = "0";
                    } else {
                        idap = villageList.get(i).getId();
                    }
                    Log.e("idap ", idap + " " + i + " " + villageList.size());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void getDistrict() {
        // Districts are requested for a fixed code. A code other than 1000 installs an empty list,
        // and a network error leaves the spinner as it was.
        JsonResult.getDistrict(context, "86", new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    districtList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeDistrict);

                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(
                            context,
                            R.layout.item_district,
                            districtList,
                            true
                    ));
                } else {
                    districtList = new ArrayList<>();
                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(
                            context,
                            R.layout.item_district,
                            districtList,
                            true
                    ));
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
                if (response.getInt("code") == 1000) {
                    wardList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeWard);

                    spinnerWard.setAdapter(new AdapterSpinnerWard(
                            context,
                            R.layout.item_district,
                            wardList,
                            true
                    ));
                } else {
                    wardList = new ArrayList<>();
                    spinnerWard.setAdapter(new AdapterSpinnerWard(
                            context,
                            R.layout.item_district,
                            wardList,
                            true
                    ));
                }
                // Every reply or error resets idxa to "0", because the ward list now shown no
                // longer matches the earlier ward choice.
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
                if (response.getInt("code") == 1000) {
                    villageList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeVillage);

                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(
                            context,
                            R.layout.item_district,
                            villageList,
                            true
                    ));
                } else {
                    villageList = new ArrayList<>();
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(
                            context,
                            R.layout.item_district,
                            villageList,
                            true
                    ));
                }
                // idap is reset the same way after each village reply or error.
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

    /**
     * Restarts paging with page 1, an empty list and adapter, and a new Endless footer on the
     * RecyclerView. The first request is sent at once and page then becomes 2, so the first
     * load-more asks for page 2.
     */
    private static void initList() {
        page = 1;
        userList = new ArrayList<>();
        adapter = new AdapterUserList(context, userList, area, pos);
        listArea.setAdapter(adapter);
        endless = Endless.applyTo(listArea,
                loadingView
        );
        loadmore = true;
        // A request of the list this one replaces is still answered, but its reply is
        // dropped, so the new list sends its own.
        isLoad = false;
        loadUsers();
        page++;
        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int i) {
                if (loadmore) {
                    // A pending request sends nothing, so the page stays for the next call.
                    if (!isLoad) {
                        loadUsers();
                        page++;
                    }
                } else {
                    // Once the end of the data is reached, scrolling only clears the footer's
                    // loading state.
                    endless.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("queryText", query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("char srach ", charsearch + " agagasgas ");
                // Every text change, clearing included, restarts the list from page 1 with the new
                // text, and loadUsers drops replies that belong to older text. Returning false
                // keeps SearchView's default handling.
                charsearch = newText;
                initList();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow in the action bar acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.action_search) {
            // Expands the search field and gives it focus when the search menu item is tapped.
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        }
        return super.onOptionsItemSelected(item);
    }
}
