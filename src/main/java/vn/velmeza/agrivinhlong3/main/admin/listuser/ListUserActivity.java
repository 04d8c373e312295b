/*
 * Shows an admin a paged list of users, filtered by district, ward and village IDs and by search
 * text, and can export that filtered set as a file. Each time the screen resumes, initList builds
 * a fresh adapter and Endless footer and asks loadUsers for page 1. Scrolling to the end asks for
 * the next page through the same method. The filters, paging counters and current adapter are
 * static fields, read by the static loaders and written by the filter dialog's cascading spinners,
 * the search box and onCreate. A reply is applied only while the adapter that requested it is
 * still the current one.
 */
package vn.velmeza.agrivinhlong3.main.admin.listuser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import config.Config;
import config.JsonResult;
import config.ToastUtils;
import config.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.District;
import vn.velmeza.agrivinhlong3.object.User;
import vn.velmeza.agrivinhlong3.object.Village;
import vn.velmeza.agrivinhlong3.object.Ward;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerDistrict;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerVillage;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerWard;
import vn.velmeza.agrivinhlong3.signup.SignupActivity;

public class ListUserActivity extends AppCompatActivity {
    /**
     * Holds the page most recently parsed from a reply; initList points it at a new empty list
     * before each reload.
     */
    private static List<User> userList;
    private List<District> districtList;
    private List<Ward> wardList;
    private List<Village> villageList;
    private static UserAdapter adapter;
    private static RecyclerView listArea;
    private static Context context;
    /**
     * Gson cannot read a generic element type from a raw List, so these TypeTokens keep the
     * element type for deserializing the "items" arrays.
     */
    private static Type type = new TypeToken<List<User>>() {
    }.getType();
    private static Type typeDistrict = new TypeToken<List<District>>() {
    }.getType();
    private static Type typeWard = new TypeToken<List<Ward>>() {
    }.getType();
    private static Type typeVillage = new TypeToken<List<Village>>() {
    }.getType();
    private static Endless endless;
    /**
     * Stays true until a reply is empty, fails or has a code other than 1000; initList sets it
     * back to true.
     */
    private static boolean loadmore;
    private static View loadingView;
    /**
     * The page number the next request will send; it is advanced right after each request is sent,
     * not when the reply arrives.
     */
    private static int page;
    /**
     * Filter values sent with every list and export request; "0" is what the code stores when a
     * level has nothing selected, and charsearch holds the search box text.
     */
    private static String idhuyen, idxa, idap, charsearch;
    private FloatingActionButton actionButton;
    SearchView searchView;
    /**
     * Built once by dialogFilter and reused, so the spinner choices stay in place between openings
     * until onCreate clears it.
     */
    private static AlertDialog alertDialog;
    private Spinner spinnerDistrict, spinnerWard, spinnerVillage;
    /**
     * True only while dialogFilter builds the dialog; the spinner listeners ignore selections
     * while it is set.
     */
    boolean isinit;
    /**
     * Set while a list request is in flight, so scroll events do not send a second one.
     */
    private static boolean isLoad;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.fragment_user);
        setTitle("Thành viên");

        // Static loaders have no instance, so they reach this activity through this field.
        context = this;
        idap = "0";
        idhuyen = "0";
        idxa = "0";
        charsearch = "";
        // The filter dialog shows these filters, so it starts anew with them.
        alertDialog = null;
        isLoad = false;
        listArea = (RecyclerView) findViewById(R.id.listuser);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        actionButton = (FloatingActionButton) findViewById(R.id.fab);
        // Inflated once and handed to Endless as the footer for every new list.
        loadingView = View.inflate(this, R.layout.layout_loading, null);
        listArea.setLayoutManager(new LinearLayoutManager(this));
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so a user added through SignupActivity shows up on
        // return.
        initList();
    }

    /**
     * Loads one page using the static filter fields. isLoad allows only one request at a time for a
     * list. Any empty, failed or non-1000 response sets loadmore false, which stops paging until
     * initList runs again. Every path ends in loadMoreComplete so the loading footer does not stay stuck.
     */
    private static void loadUsers() {
        // When paging has stopped, the footer is still closed so Endless does not keep showing it.
        if (loadmore) {
            if (!isLoad) {
                isLoad = true;
                // Captures the adapter current at send time; initList replaces the adapter on a
                // new search or filter, and that change marks this reply as stale.
                final UserAdapter requested = adapter;
                // getUserAdmin receives page as it is now; initList increments it right after this
                // call, so the page-1 request leaves page at 2.
                JsonResult.getUserAdmin(context,page,idhuyen,idxa,idap,charsearch, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // A reply for a replaced list is dropped without touching isLoad, which
                        // the new list has already reset.
                        if (requested != adapter) {
                            return;
                        }
                        if (response.getInt("code") == 1000) {
                            userList = new Gson().fromJson(response.getJSONObject("data").getString("items"), type);
                            if (userList != null) {
                                if (userList.size() > 0) {

                                    if (page == 1) {
                                        userList = new ArrayList<>();
                                        adapter = new UserAdapter(context, userList);
                                        listArea.setAdapter(adapter);
                                        endless = Endless.applyTo(listArea, loadingView);
                                    } else {
                                        // Appends the new rows to the current adapter, then closes
                                        // the loading footer.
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

                        // Clears the in-flight flag on every successful path, so the next scroll
                        // can send a request.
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
                        // A network failure stops paging for this list; a new search, filter or
                        // resume starts it again.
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
            public void onClick(View v) {
                // The first tap builds the dialog; later taps show the saved one so that its
                // selections are kept.
                if (alertDialog == null) {
                    dialogFilter();
                } else {
                    // Skips showing a dialog while the activity is finishing, since its window may
                    // already be gone.
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                }
            }
        });
    }

    protected void dialogFilter() {
        isinit = true;
        View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        spinnerDistrict = (Spinner) promptsView.findViewById(R.id.spinnerdistrict);
        spinnerWard = (Spinner) promptsView.findViewById(R.id.spinnerward);
        spinnerVillage = (Spinner) promptsView.findViewById(R.id.spinnervillage);
        Button btnOk = (Button) promptsView.findViewById(R.id.btnok);
        Button btnCancel = (Button) promptsView.findViewById(R.id.btncancel);

        // Listeners are attached before the adapters are set below, which is why isinit must
        // already be true here.
        initListenerDialog();

        if (districtList != null && districtList.size() > 0) {
            districtList.remove(0);
            spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context, R.layout.item_district, districtList, true));
            // Preselects the saved district by comparing IDs; the loop does not stop early, so if
            // IDs repeat the last match wins.
            if (!idhuyen.equalsIgnoreCase("0")) {
                for (int i = 0; i < districtList.size(); i++) {
                    if (districtList.get(i).getDistrictid().equalsIgnoreCase(idhuyen)) {
                        spinnerDistrict.setSelection(i);
                    }
                }
            }

            if (wardList != null && wardList.size() > 0) {
                wardList.remove(0);
                spinnerWard.setAdapter(new AdapterSpinnerWard(context, R.layout.item_district, wardList, true));
                if (!idxa.equalsIgnoreCase("0")) {
                    for (int i = 0; i < wardList.size(); i++) {
                        if (wardList.get(i).getWardid().equalsIgnoreCase(idxa)) {
                            spinnerWard.setSelection(i);
                        }
                    }
                }

                if (villageList != null && villageList.size() > 0) {
                    villageList.remove(0);
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(context, R.layout.item_district, villageList, true));
                    if (!idap.equalsIgnoreCase("0")) {
                        for (int i = 0; i < villageList.size(); i++) {
                            if (villageList.get(i).getId().equalsIgnoreCase(idap)) {
                                spinnerVillage.setSelection(i);
                            }
                        }
                    }
                }


            }
        } else {
            // With no districts cached, fetches them, and the ward and village spinners stay empty
            // until a district is picked.
            getDistrict();
        }


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the IDs the spinners have already written to the static fields by
                // rebuilding the list from page 1.
                initList();
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Cleared before show, so selections made after the dialog opens do reach the listeners.
        isinit = false;
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    private void initListenerDialog() {
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 maps to "0"; any other position i reads the ID at index i of
                // districtList, for example position 2 uses districtList.get(2).
                if (!isinit) {
                    if (i == 0) {
                        idhuyen = "0";

                    } else {
                        idhuyen = districtList.get(i).getDistrictid();
                    }
                    Log.e("idhuyen ", idhuyen + " " + i + " " + districtList.size());
                    // Reloads wards for the chosen district, and getWard then resets idxa to "0"
                    // so an old ward does not stay paired with a new district.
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
                    if (i == 0) {
                        idxa = "0";


                    } else {
                        idxa = wardList.get(i).getWardid();

                    }
                    Log.e("idxa ", idxa + " " + i + " " + wardList.size());
                    // Reloads villages for the chosen ward, and getVillage resets idap to "0" in
                    // the same way.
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
                // The village is the last level, so a pick here only records idap and starts no
                // further request.
                if (!isinit) {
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
        // The district list is requested with the fixed parent ID "86"; a failed request leaves
        // the spinner as it was.
        JsonResult.getDistrict(context, "86", new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {

                if (response.getInt("code") == 1000) {

                    districtList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeDistrict);
                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context, R.layout.item_district, districtList, true));

                } else {
                    // A reply code other than 1000 fills the spinner with an empty list, so no
                    // stale districts stay selectable.
                    districtList = new ArrayList<>();
                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context, R.layout.item_district, districtList, true));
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
                    spinnerWard.setAdapter(new AdapterSpinnerWard(context, R.layout.item_district, wardList, true));

                } else {
                    wardList = new ArrayList<>();
                    spinnerWard.setAdapter(new AdapterSpinnerWard(context, R.layout.item_district, wardList, true));
                }
                // Runs whether or not wards were found, so the ward filter never points at a ward
                // from the previous district.
                idxa = "0";
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                // A failed ward request still clears the ward filter but leaves the old ward
                // entries in the spinner.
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
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(context, R.layout.item_district, villageList, true));

                } else {
                    villageList = new ArrayList<>();
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(context, R.layout.item_district, villageList, true));
                }
                // Clears the village filter after every village reload, and on failure below as
                // well.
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
     * Starts a new list: page 1, an empty adapter and a new Endless footer, with paging
     * re-enabled.
     */
    private static void initList() {
        page = 1;
        userList = new ArrayList<>();
        adapter = new UserAdapter(context, userList);
        listArea.setAdapter(adapter);
        endless = Endless.applyTo(listArea, loadingView);
        loadmore = true;

        // A request of the list this one replaces is still answered, but its reply is
        // dropped, so the new list sends its own.
        isLoad = false;
        loadUsers();
        // Advances to page 2 at once, so the first scroll event asks for page 2, then 3, and so
        // on.
        page++;

        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int i) {
                // Once paging has stopped, each scroll only closes the footer and sends nothing.
                if (loadmore) {
                    // A pending request sends nothing, so the page stays for the next call.
                    if (!isLoad) {
                        loadUsers();
                        page++;
                    }
                } else {
                    endless.loadMoreComplete();
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        MenuItem myAddActionMenuItem = menu.findItem(R.id.action_add_user);
        // Accounts whose permission value is 3 get no add-user item; any other value keeps it
        // visible.
        if(Config.getInstance().getUserPermision()==3) {
            myAddActionMenuItem.setVisible(false);
        }
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting only logs, because the list already follows every text change.
                Log.e("queryText", query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                Log.e("char srach ", charsearch + " agagasgas ");

                // Each keystroke replaces the search text and rebuilds the list from page 1, and
                // the adapter check in loadUsers drops replies to earlier keystrokes.
                charsearch = newText;
                initList();

                // Returning false leaves the SearchView to run its default handling too.
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The checks are separate ifs, so each item is tested and every path still reaches super.
        if (item.getItemId() == R.id.action_add_user) {
            Intent intent = new Intent(this, SignupActivity.class);
            // Opens SignupActivity in create mode rather than to edit an existing user.
            intent.putExtra("isupdate",false);
            startActivity(intent);
        }
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        if (item.getItemId() == R.id.action_search) {
            // Expands the search box and moves focus into it, so the user can type at once.
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        }
        if (item.getItemId() == R.id.actionexcell) {

            Log.e("xoz ", "sk ");
            progressBar.setVisibility(View.VISIBLE);
            // Requests an export with the same filters and search text as the list on screen; the
            // progress bar is hidden again in all three outcomes.
            JsonResult.getUserExcel(this, idhuyen, idxa, idap, charsearch, new JsonResult.GetSuccess() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {

                    if (response.getInt("code") == 1000) {
                        progressBar.setVisibility(View.GONE);
                        // Passes the returned URL through Utils.convertStringData before opening
                        // it with a view intent, which lets the device pick the app that handles
                        // it.
                        String url = Utils.convertStringData(response.getJSONObject("data").getString("url"));
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);


                    } else {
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
            });


        }
        return super.onOptionsItemSelected(item);
    }


}
