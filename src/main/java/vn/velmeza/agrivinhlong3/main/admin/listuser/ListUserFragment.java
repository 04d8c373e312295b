/*
 * Shows an admin a paged, searchable list of users, filtered by district, ward and village ids
 * that are picked in a dialog. Every filter change, search edit and resume calls initList, which
 * starts a fresh adapter at page 1; Endless then asks for later pages through loadUsers as the
 * list scrolls. The filter dialog loads districts first, then wards for the chosen district, then
 * villages for the chosen ward, and each pick writes its id into the static filter fields. A menu
 * action sends the same filters to an export request and opens the returned link.
 */
package vn.velmeza.agrivinhlong3.main.admin.listuser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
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

/**
 * Admin list of users, paged with Endless and filtered by district, ward and village ids plus
 * search text. The list and paging state sit in static fields because the static loadUsers and
 * initList read them; a newer instance overwrites what an older one set.
 */
public class ListUserFragment extends Fragment {

    private FloatingActionButton actionButton;
    /**
     * Kept across clicks so the FAB reopens the same dialog with its spinners as they were left;
     * onCreateView clears it.
     */
    private static AlertDialog alertDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Runs before the view exists, so the activity title changes as soon as this fragment is
        // created.
        getActivity().setTitle("Thành viên");
    }

    private static Context context;
    private static Endless endless;

    private static List<User> userList;
    private static Type type = new TypeToken<List<User>>() {
    }.getType();
    private static UserAdapter adapter;
    private static View loadingView;
    private static RecyclerView listArea;
    private static int page;
    private static boolean loadmore;
    /**
     * True while a page request is in flight; loadUsers and the scroll listener send nothing while
     * it is set.
     */
    private static boolean isLoad;
    /**
     * "0" in any of these means that level is not filtered; onCreateView resets all three.
     */
    private static String idhuyen, idxa, idap;
    private static String charsearch;

    SearchView searchView;

    private static Type typeDistrict = new TypeToken<List<District>>() {
    }.getType();
    private static Type typeWard = new TypeToken<List<Ward>>() {
    }.getType();
    private static Type typeVillage = new TypeToken<List<Village>>() {
    }.getType();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The Activity is kept in a static field because the static loaders build adapters and
        // send requests with it.
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        context = getActivity();
        idap = "0";
        idhuyen = "0";
        idxa = "0";
        charsearch = "";
        // The filter dialog shows these filters, so it starts anew with them.
        alertDialog = null;
        isLoad = false;
        listArea = (RecyclerView) view.findViewById(R.id.listuser);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        actionButton = (FloatingActionButton) view.findViewById(R.id.fab);
        // Inflated once and passed to every Endless.applyTo call as the footer shown while a page
        // loads.
        loadingView = View.inflate(getActivity(), R.layout.layout_loading, null);

        listArea.setLayoutManager(new LinearLayoutManager(getActivity()));
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from SignupActivity or InfoUserActivity reloads the
        // list from page 1 with the current filters and search text.
        initList();
    }

    /**
     * Sends one request for the current page with the current filters. It does nothing when a
     * request is already pending, and when loadmore is false it only ends the footer.
     */
    private static void loadUsers() {
        if (loadmore) {
            if (!isLoad) {
                isLoad = true;
                // Captures the adapter of the list this request was sent for, so later callbacks
                // can tell whether initList has since replaced it.
                final UserAdapter requested = adapter;
                JsonResult.getUserAdmin(context, page, idhuyen, idxa, idap, charsearch, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // A reply for a replaced list is dropped before it can change the paging
                        // flags or the new adapter.
                        if (requested != adapter) {
                            return;
                        }
                        // A code of 1000 counts as success; any other code stops paging for this
                        // list.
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
                                        // Later pages are appended to the current adapter, and the
                                        // footer is hidden until the next scroll.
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
                        // Runs after every branch, so the next scroll can send the next page.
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
                        // A failed request stops paging until initList runs again; the page
                        // counter is not rolled back.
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
                // The first tap builds the dialog; later taps reuse it unless the activity is
                // finishing.
                if (alertDialog == null) {
                    dialogFilter();
                } else {
                    if (!getActivity().isFinishing()) {
                        alertDialog.show();
                    }
                }
            }
        });
    }

    private Spinner spinnerDistrict, spinnerWard, spinnerVillage;

    protected void dialogFilter() {
        // Stays true while the dialog is being built; the spinner listeners change no filter while
        // it is set.
        isinit = true;
        View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        spinnerDistrict = (Spinner) promptsView.findViewById(R.id.spinnerdistrict);
        spinnerWard = (Spinner) promptsView.findViewById(R.id.spinnerward);
        spinnerVillage = (Spinner) promptsView.findViewById(R.id.spinnervillage);

        Button btnOk = (Button) promptsView.findViewById(R.id.btnok);
        Button btnCancel = (Button) promptsView.findViewById(R.id.btncancel);
        initListenerDialog();
        // A district list kept from an earlier open has its first entry removed and is handed to a
        // new adapter, and the saved district is reselected by matching its id. Wards and villages
        // are restored the same way only when the level above them was restored.
        if (districtList != null && districtList.size() > 0) {
            districtList.remove(0);
            spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context, R.layout.item_district, districtList, true));
            if (!idhuyen.equalsIgnoreCase("0")) {
                // The loop does not stop at a match, so if ids repeat the last matching row is
                // selected.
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
            // With no districts cached, they are fetched and the ward and village spinners stay
            // empty until a district is picked.
            getDistrict();
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies whatever ids the spinners have already written and reloads from page 1.
                initList();
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only hides the dialog; ids changed by spinner picks stay in the static
                // fields and apply on the next reload.
                alertDialog.dismiss();
            }
        });
        isinit = false;
        // Stored in the static field so the OK and Cancel handlers, created above, can dismiss
        // this instance.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    boolean isinit;
    private void initListenerDialog() {
        // Spinner position 0 maps to id "0"; any other position indexes districtList directly, so
        // the list and the spinner rows must stay in step.
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isinit) {
                    if (i == 0) {
                        idhuyen = "0";
                    } else {
                        idhuyen = districtList.get(i).getDistrictid();
                    }
                    Log.e("idhuyen ", idhuyen + " " + i + " " + districtList.size());
                    // Picking a district loads its wards, and that request resets the ward id to
                    // "0".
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
                    // Picking a ward loads its villages, and that request resets the village id to
                    // "0".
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
                    if (i == 0) {
                        idap = "0";
                    } else {
                        // Positions above 0 read villageList at the same index, as the other two
                        // spinners do.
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

    private List<District> districtList;

    private void getDistrict() {
        // Loads districts for a fixed code. Any code other than 1000 gives an empty list, and an
        // error leaves the spinner unchanged.
        JsonResult.getDistrict(context, "86", new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    districtList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeDistrict);
                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context, R.layout.item_district, districtList, true));
                } else {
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

    private List<Ward> wardList;

    private void getWard() {
        // Loads wards for the district currently in idhuyen.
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
                // The previous ward belonged to another district, so the ward filter is cleared
                // after a reply of any code or an error.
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

    private List<Village> villageList;

    private void getVillage() {
        // Loads villages for the ward currently in idxa.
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
                // As with wards, the village filter is cleared after any reply, whatever its code,
                // and after an error.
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
     * Starts a new list: it resets page to 1, creates a new adapter and Endless, and reopens
     * paging. It then fetches page 1 straight away and moves page to 2, so the first scroll asks
     * for page 2, the next for 3, and so on.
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
        // Runs right after the request is sent, so the page number already points at the next page
        // when the reply arrives.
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
                    // When paging has ended, the scroll only hides the footer.
                    endless.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // This replaces the query listener set in onCreateOptionsMenu, and each time the menu is
        // prepared the search box gets a new one.
        searchView = (SearchView)
                MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView; the list already follows
                // each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke changes the search text and restarts the list at page 1; older
                // pending requests are dropped by the adapter check in loadUsers.
                charsearch = newText;
                Log.e("char srach ", charsearch + " agagasgas ");
                initList();
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the activity's items so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_user, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        MenuItem myAddActionMenuItem = menu.findItem(R.id.action_add_user);
        // When the stored user permission is 3, the add-user item is hidden, just as UserAdapter
        // hides the edit icon.
        if (Config.getInstance().getUserPermision() == 3) {
            myAddActionMenuItem.setVisible(false);
        }
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("queryText", query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs before the assignment, so it logs the previous text.
                Log.e("char srach ", charsearch + " agagasgas ");
                charsearch = newText;
                initList();
                return false;
            }
        });
    }

    private ProgressBar progressBar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionexcell) {
            Log.e("xoz ", "sk ");
            // The progress bar stays visible until a reply or an error arrives, and every path of
            // both callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);
            // The export uses the same filter ids and search text as the list, but no page number.
            JsonResult.getUserExcel(getActivity(), idhuyen, idxa, idap, charsearch, new JsonResult.GetSuccess() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getInt("code") == 1000) {
                        progressBar.setVisibility(View.GONE);
                        // The URL in the reply goes through Utils.convertStringData and is then
                        // opened by whatever app handles ACTION_VIEW for it.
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
        if (item.getItemId() == R.id.action_add_user) {
            Intent intent = new Intent(getActivity(), SignupActivity.class);
            // Opens the signup form in create mode; onResume reloads the list when the user comes
            // back.
            intent.putExtra("isupdate", false);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.action_search) {
            // Expands the search view and gives it focus so typing can start at once.
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        }
        // Each branch falls through to the superclass, so the item is never reported as handled
        // here.
        return super.onOptionsItemSelected(item);
    }
}
