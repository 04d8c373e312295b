/*
 * Shows an endlessly scrolling, paged list of bug records. The list can be narrowed by a plant
 * filter, an all-or-mine choice and search text. initList starts a fresh list with page 1, a new
 * adapter and a new Endless helper, then requests the first page. After that, the helper's
 * load-more callback asks initBug for each next page, and each reply either appends its items or
 * marks the list finished. List state sits in static fields shared by the static initBug and its
 * callbacks. A reply counts only while the adapter it was sent for is still current. onCreateView
 * sets context, listBug and the dialog's plant list, so it must run before onResume's initList.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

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
import vn.velmeza.agrivinhlong3.main.admin.map.PlantAdapter;
import vn.velmeza.agrivinhlong3.object.Bug;
import vn.velmeza.agrivinhlong3.object.Plant;

public class BugFragment extends Fragment  {
    /**
     * Set from getActivity in onCreateView; the static request code passes it to JsonResult and
     * BugAdapter.
     */
    private static Context context;
    /**
     * Chooses the request: true uses JsonResult.getBug, false uses getBugById; the dialog's type
     * spinner sets it, index 0 meaning true.
     */
    private static boolean isAll;
    private static boolean isInit;
    /**
     * True from sending a page request until its reply or error is handled; while it is set,
     * load-more sends nothing, so the current list has at most one page request pending.
     */
    private static boolean isload;

    /**
     * Next page to ask for; initList and the load-more callback raise it right after each initBug
     * call, so a reply reads the page as it is when the reply arrives, not the one it was sent
     * with.
     */
    private static int page;
    /**
     * Cleared once a reply is empty or null, carries a code other than 1000, or fails; after that,
     * load-more calls only end the Endless loading state until initList sets it again.
     */
    private static boolean loadmore;
    private static Endless endless;
    /**
     * Adapter of the current list; each request keeps the adapter it was sent for and drops its
     * reply once this field points to another.
     */
    private static BugAdapter adapter;
    Spinner spinnerPlant;
    private static View loadingView;
    private static List<Bug> bugList;
    /**
     * Gson needs the full generic type to build a List of Bug rather than a list of maps; the
     * anonymous TypeToken subclass keeps that type past erasure.
     */
    private static Type type = new TypeToken<List<Bug>>() {
    }.getType();
    private List<Plant> plantList;
    private static Type typePlant = new TypeToken<List<Plant>>() {
    }.getType();
    /**
     * Plant filter sent with each request; "0" means no plant filter and is used when nothing or
     * the first spinner entry is chosen.
     */
    public static String idloaicay;
    public static AlertDialog alertDialog;
    /**
     * Search text sent with each request, replaced on every change of the search box.
     */
    private static String charsearch;
    /**
     * Number of plants the server returned, taken before any dialog adds its extra entry to
     * plantList; dialogRecord compares the list size against it.
     */
    private int sizeList;
    private FloatingActionButton actionButton;

    private static RecyclerView listBug;

    private SearchView searchView;
    /**
     * Plant spinner position at the last confirm, restored when the dialog opens again.
     */
    private int pos;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bug, container, false);
        context = getActivity();
        // Each new view starts unfiltered: all records, no plant, no search text.
        isAll = true;
        isload = false;
        idloaicay = "0";
        charsearch = "";
        listBug = view.findViewById(R.id.listbug);
        actionButton = view.findViewById(R.id.floatingActionButton);
        // Row that Endless shows at the end of the list while a page is being requested.
        loadingView = View.inflate(getActivity(), R.layout.layout_loading, null);
        listBug.setLayoutManager(new LinearLayoutManager(getContext()));
        // Loads the plant choices once per view, asynchronously; a dialog opened before the reply
        // arrives may find plantList null and show no plants.
        JsonResult.getPlant(context, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    plantList = (new Gson()).fromJson(response.getJSONObject("data").getString("items"), typePlant);
                    idloaicay = "0";
                } else {
                    // A reply with another code keeps any earlier list and only makes sure one
                    // exists, so sizeList below never reads null; an error leaves both untouched.
                    if (plantList == null) {
                        plantList = new ArrayList<>();
                    }
                }
                sizeList = plantList.size();
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {

            }
        });
        initListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list from page 1 on every resume, including a return from AddBugActivity,
        // so new records appear.
        isload=false;
        initList();
    }

    /**
     * Sends the request for the current page of the current list, unless a request is already
     * pending. Both branches handle replies in the same way and differ only in the JsonResult call
     * that isAll selects.
     */
    private static void initBug() {
        if (loadmore) {
            if (!isload) {
                isload = true;
                if (isAll) {
                    // Captured at send time; if initList replaces the adapter meanwhile, this
                    // reply becomes stale.
                    final BugAdapter requested = adapter;
                    JsonResult.getBug(context, page, idloaicay, charsearch, new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            // A stale reply leaves isload alone, since initList already cleared it
                            // for the new list.
                            if (requested != adapter) {
                                return;
                            }
                            if (response.getInt("code") == 1000) {
                                bugList = (new Gson()).fromJson(response.getJSONObject("data").getString("items"), type);
                                if (bugList != null) {
                                    if (bugList.size() > 0) {
                                        // page is read when the reply arrives, and it is raised
                                        // right after each send, so a reply reaches this branch
                                        // only while page is still 1; the new adapter set here
                                        // also makes other pending replies stale.
                                        if (page == 1) {
                                            bugList = new ArrayList<>();
                                            adapter = new BugAdapter(context, bugList);
                                            listBug.setAdapter(adapter);
                                            endless = Endless.applyTo(listBug, loadingView);

                                        } else {
                                            // Appends the page to the existing adapter and ends
                                            // the loading row, so Endless can ask for the next
                                            // page.
                                            adapter.addData(bugList);
                                            listBug.invalidate();
                                            endless.loadMoreComplete();
                                        }
                                    } else {
                                        // An empty page means the server has no more records for
                                        // this filter and search.
                                        loadmore = false;
                                        endless.loadMoreComplete();
                                    }
                                } else {
                                    loadmore = false;
                                    endless.loadMoreComplete();

                                }

                            } else {
                                loadmore = false;
                                endless.loadMoreComplete();
                            }
                            // Cleared only after a current reply, which lets the next load-more
                            // send the following page.
                            isload = false;
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {

                        }

                        @Override
                        public void onError(VolleyError response) throws JSONException {
                            // Same staleness check as on success, so an old list's failure cannot
                            // end the new list.
                            if (requested != adapter) {
                                return;
                            }
                            // A failed page ends the list; only initList, called on resume, dialog
                            // confirm or a search change, starts requesting again.
                            loadmore = false;
                            isload = false;
                            endless.loadMoreComplete();
                        }
                    });
                } else {
                    final BugAdapter requested = adapter;
                    // Same paging and reply handling as above; getBugById is used when isAll is
                    // false, that is, when the second type entry is chosen.
                    JsonResult.getBugById(context, page, idloaicay, charsearch, new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            if (requested != adapter) {
                                return;
                            }
                            if (response.getInt("code") == 1000) {
                                bugList = (new Gson()).fromJson(response.getJSONObject("data").getString("items"), type);
                                if (bugList != null) {
                                    if (bugList.size() > 0) {
                                        if (page == 1) {
                                            bugList = new ArrayList<>();
                                            adapter = new BugAdapter(context, bugList);
                                            listBug.setAdapter(adapter);
                                            endless = Endless.applyTo(listBug, loadingView);

                                        } else {
                                            adapter.addData(bugList);
                                            listBug.invalidate();
                                            endless.loadMoreComplete();
                                        }
                                    } else {
                                        loadmore = false;
                                        endless.loadMoreComplete();
                                    }
                                } else {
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
                        public void onError(VolleyError response) throws JSONException {
                            if (requested != adapter) {
                                return;
                            }
                            loadmore = false;
                            isload = false;
                            endless.loadMoreComplete();
                        }
                    });
                }
            }
        } else {
            endless.loadMoreComplete();

        }
    }

    /**
     * Opens the filter dialog, with a plant spinner and an all-or-mine spinner preset from the
     * last choice; confirm stores the choices and rebuilds the list, while cancel changes nothing.
     */
    protected void dialogRecord() {
        isInit = false;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptsView = layoutInflater.inflate(R.layout.dialog_choose_user, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);


        spinnerPlant = promptsView.findViewById(R.id.spinnerPlant);
        Spinner spinnerType = promptsView.findViewById(R.id.spinnerType);
        Button btnOk = promptsView.findViewById(R.id.btnok);
        Button btnCancel = promptsView.findViewById(R.id.btncancel);

        // drop the entry added to the list by an earlier dialog
        if (plantList != null && plantList.size() > sizeList) {
            // Example: the server sent 5 plants, so sizeList is 5; the first dialog's adapter
            // grows plantList to 6, and the next dialog removes index 0 to get back to 5 before
            // its new adapter adds the entry again.
            plantList.remove(0);

        }

        if (plantList != null) {
            spinnerPlant.setAdapter(new PlantAdapter(context, R.layout.item_district, plantList, true));
            // Because the extra entry is rebuilt at the same index, pos selects the same plant as
            // at the last confirm.
            spinnerPlant.setSelection(pos);
        }
        spinnerType.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new String[]{"Tất cả", "Bài của tôi"}));

        if (isAll) {
            spinnerType.setSelection(0);
        } else {
            spinnerType.setSelection(1);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before the dialog closes so the next dialogRecord can restore it.
                pos=spinnerPlant.getSelectedItemPosition();
                if (spinnerType.getSelectedItemPosition() == 0) {
                    isAll = true;
                } else {
                    isAll = false;

                }
                // PlantAdapter put the no-filter entry at index 0 of plantList itself, so a
                // position is an index of plantList; -1 (nothing selected) also gives "0".
                if (spinnerPlant.getSelectedItemPosition() <= 0) {
                    idloaicay = "0";
                } else {
                    // Example: position 3 gives plantList.get(3), the third server plant, because
                    // index 0 holds the no-filter entry.
                    idloaicay = plantList.get(spinnerPlant.getSelectedItemPosition()).getId();
                }
                // Rebuilds from page 1 with the new filter; replies still pending for the old list
                // are dropped by the adapter check.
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
        isInit = true;
        // Stored in the static field that both button listeners read when clicked, which can only
        // happen after this assignment.
        alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    private void initListener() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRecord();
            }
        });
    }

    /**
     * Starts a fresh list: page 1 is requested at once, and the load-more listener asks for later
     * pages as the user scrolls to the end.
     */
    private static void initList() {
        page = 1;
        bugList = new ArrayList<>();
        adapter = new BugAdapter(context, bugList);
        listBug.setAdapter(adapter);
        // A new Endless helper each time; the listener below must be set on this one, because
        // initBug and its callbacks use the static endless.
        endless = Endless.applyTo(listBug, loadingView);
        loadmore = true;
        // A request of the list this one replaces is still answered, but its reply is
        // dropped, so the new list sends its own.
        isload = false;
        initBug();
        // Raised right after sending, so page already names the next page to request, 2 after this
        // line.
        page++;
        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int index) {
                if (loadmore) {
                    // A pending request sends nothing, so the page stays for the next call.
                    if (!isload) {
                        initBug();
                        page++;
                    }
                } else {
                    endless.loadMoreComplete();
                }
            }
        });

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Permission 3 gets neither search nor add; Menu.clear removes every item, including any
        // the host activity added.
        if (Config.getInstance().getUserPermision() != 3) {
            inflater.inflate(R.menu.menu_bug, menu);
            MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) myActionMenuItem.getActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling; the list
                    // already follows every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke restarts the list from page 1 with the new text, and earlier
                    // replies are dropped as stale.
                    charsearch = newText;
                    Log.e("char srach ", charsearch + " agagasgas ");
                    initList();
                    return true;
                }
            });

        } else {
            menu.clear();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_area) {
            // Opens the screen that adds a record; onResume rebuilds the list on return.
            Intent intent = new Intent(getActivity(), AddBugActivity.class);
            startActivity(intent);
        }
        if (item.getItemId() == R.id.action_search) {
            // Expands the search box and gives it focus so typing can start at once.
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        }
        return super.onOptionsItemSelected(item);
    }


}
