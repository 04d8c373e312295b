/*
 * Shows a paged list of bug statistics fetched from the server. The list is filtered by a time
 * range, by a plant, bug and pesticide chosen in a dialog, and by a search text, and the same
 * filters can be exported to a spreadsheet link opened in a browser. Each change of time range or
 * search text, and the dialog's OK button, calls initList, which builds a fresh adapter and asks
 * for page 1; Endless then calls back for more pages while loadmore stays true. List state and
 * filter values are static fields shared by the static loaders and their network callbacks, and a
 * reply is dropped unless the adapter it was sent for is still current. The dialog's spinners
 * cascade: picking a plant reloads the bug names, and picking a bug reloads the pesticides.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.bug;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import vn.velmeza.agrivinhlong3.main.admin.map.PlantAdapter;
import vn.velmeza.agrivinhlong3.main.feature.bug.ListBugAdapter;
import vn.velmeza.agrivinhlong3.main.feature.bug.ListPesticideAdapter;
import vn.velmeza.agrivinhlong3.object.BugStatistic;
import vn.velmeza.agrivinhlong3.object.ListBug;
import vn.velmeza.agrivinhlong3.object.ListPesticide;
import vn.velmeza.agrivinhlong3.object.Plant;

public class FragmentBug extends Fragment {
    /**
     * Static, so the static initList and initBug and their callbacks can reach it; all instances
     * share one copy, rebound by init each time a view is created.
     */
    private static RecyclerView listBug;
    private static ProgressBar progressBar;
    private static Context context;
    private static List<BugStatistic> bugStatisticList;
    private static Endless endless;
    private static View loadingView;
    /**
     * True while a list request is in flight; initBug sends nothing while it is set, so at most
     * one page request is pending per list.
     */
    static boolean isload;
    /**
     * Next page number to request; initList sends page 1 and leaves it at 2, and each load-more
     * that sends a request adds one.
     */
    private static int page;
    /**
     * Cleared once a page comes back empty, with another code, or fails; after that Endless
     * callbacks only end the loading state until initList sets it again.
     */
    private static boolean loadmore;


    /**
     * Gson needs a TypeToken subclass to keep a generic list's element type, which erasure drops
     * from List.class; each token here parses one kind of items array.
     */
    private static Type typePlant = new TypeToken<List<Plant>>() {
    }.getType();

    private static Type typeListBug = new TypeToken<List<ListBug>>() {
    }.getType();

    private static Type typeListPes = new TypeToken<List<ListPesticide>>() {
    }.getType();

    private static Type typeBug = new TypeToken<List<BugStatistic>>() {
    }.getType();

    /**
     * Plant list cached by getPlant; dialogBug reuses it when it is non-empty instead of asking
     * the server again.
     */
    private List<Plant> plantList;
    private List<ListBug> listBugList;
    private List<ListPesticide> listPesticideList;

    private FloatingActionButton actionButton;
    /**
     * Static so the dialog's button listeners can dismiss the dialog currently shown; each
     * dialogBug replaces it.
     */
    private static AlertDialog alertDialog;
    /**
     * Used to round a time to the start of its year and to parse the fixed upper bound; both work
     * in the device's default time zone.
     */
    private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");


    /**
     * Bounds of the statistic query in epoch milliseconds; the spreadsheet export does not send
     * them.
     */
    private static long timeStart;
    private static long timeEnd;


    private Spinner spinnerCustom;
    private Spinner spinnerPlant;
    private Spinner spinnerBug;
    private Spinner spinnerPes;

    private ImageView imgTimeStart;
    private ImageView imgTimeEnd;
    private LinearLayout layTime;
    private TextView txtTimeStart;
    private TextView txtTimeEnd;

    private static BugStatisticAdapter adapter;
    private SearchView searchView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search and export items appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bug_statistic, container, false);
        init(view);
        // The filter fields are static and would otherwise carry over from an earlier instance, so
        // they are reset before initList sends them: -1 for plant and pesticide, and empty strings
        // for bug id, bug name and search text.
        idloaicay = "-1";
        idBenh = "";
        benh = "";
        idthuoc = "-1";
        charsearch = "";
        // Loads page 1 at once; the time spinner also reports its first item when laid out, which
        // calls initList again, and this first list's reply is then dropped by the adapter check
        // in initBug.
        initList();
        initListener();
        return view;
    }

    private void init(View view) {
        // Stored statically because the static loaders build adapters and send requests with it.
        context = getActivity();
        listBug = (RecyclerView) view.findViewById(R.id.listbug);
        actionButton = (FloatingActionButton) view.findViewById(R.id.action);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        listBug.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Footer that Endless shows at the bottom while a page loads; the same view is reapplied
        // to every new list.
        loadingView = View.inflate(getActivity(), R.layout.layout_loading, null);

        imgTimeEnd = (ImageView) view.findViewById(R.id.imgtimeend);
        imgTimeStart = (ImageView) view.findViewById(R.id.imgtimestart);
        layTime = (LinearLayout) view.findViewById(R.id.laytime);
        spinnerCustom = (Spinner) view.findViewById(R.id.spinner2);

        txtTimeEnd = (TextView) view.findViewById(R.id.txtend);
        txtTimeStart = (TextView) view.findViewById(R.id.txtstart);

        initData();
    }

    private void initData() {
        try {
            // Start of the year containing the epoch instant in local time: the instant is
            // formatted to a year and parsed back to that year's first midnight, so in a UTC+7
            // zone this gives -25200000.
            timeStart = yearFormat.parse(yearFormat.format(new Date(0))).getTime();
            // For parsing, dd and MM accept a single digit; the distant end serves as an open
            // upper bound. On ParseException a bound keeps its previous value.
            timeEnd = dateFormat.parse("1-1-2090").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The time row is hidden because the default is the whole range, matching spinner position
        // 0.
        layTime.setVisibility(View.GONE);
        initSpinner();
    }

    /**
     * Position 0 stands for the whole range and position 1 for a user-chosen range; the listener
     * in initListener branches on these positions.
     */
    private void initSpinner() {
        // spinner custoom
        spinnerCustom.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, new String[]{"Tất cả", "Theo thời gian"}));
    }

    private void initListener() {
        imgTimeStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current start bound, and its result goes to
                // listenerStart.
                Date date = new Date(timeStart);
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
                // Same as the start picker, but seeded with the end bound and answered by
                // listenerEnd.
                Date date = new Date(timeEnd);
                new SlideDateTimePicker.Builder(getFragmentManager())
                        .setListener(listenerEnd)
                        .setInitialDate(date)
                        .setIs24HourTime(true)
                        .build()
                        .showw();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBug();
            }
        });

        spinnerCustom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 restores the default full range and hides the manual bounds; any
                // other position starts from the first midnight of the current year up to now and
                // shows the bounds so the pickers can narrow them.
                if (position == 0) {
                    try {
                        timeStart = yearFormat.parse(yearFormat.format(new Date(0))).getTime();
                        timeEnd = dateFormat.parse("1-1-2090").getTime();

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    layTime.setVisibility(View.GONE);
                    initList();
                } else {
                    try {
                        // Example: at any moment in year Y the format yields "Y", and the parse
                        // returns the midnight opening Y in local time.
                        timeStart = yearFormat.parse(yearFormat.format(new Date())).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // The end is the moment of selection, so records stamped later are left out
                    // until the range changes.
                    timeEnd = new Date().getTime();

                    txtTimeStart.setText(TimeUtils.convertMiliToDay(timeStart));
                    txtTimeEnd.setText(TimeUtils.convertMiliToDay(timeEnd));

                    layTime.setVisibility(View.VISIBLE);

                    initList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Sets the start bound, shows it and reloads at once; Cancel leaves the bound and the list
     * unchanged.
     */
    private SlideDateTimeListener listenerStart = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            timeStart = date.getTime();
            txtTimeStart.setText(TimeUtils.convertMiliToDay(timeStart));
            initList();
        }

        @Override
        public void onDateTimeCancel() {

        }
    };


    /**
     * Counterpart of listenerStart for the end bound.
     */
    private SlideDateTimeListener listenerEnd = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            timeEnd = date.getTime();
            txtTimeEnd.setText(TimeUtils.convertMiliToDay(timeEnd));
            initList();
        }

        @Override
        public void onDateTimeCancel() {

        }
    };

    /**
     * Throws away the current list and starts paging from scratch with the current filters. The
     * new adapter's identity is what initBug's callbacks compare against, so replies to requests
     * sent for an earlier adapter are ignored. Runs on the main thread after init, since it
     * touches the RecyclerView and the static context.
     */
    private static void initList() {


        page = 1;
        bugStatisticList = new ArrayList<>();
        adapter = new BugStatisticAdapter(context, bugStatisticList);
        listBug.setAdapter(adapter);

        // Endless is attached again for each new list, together with the shared loading footer.
        endless = Endless.applyTo(listBug, loadingView);
        loadmore = true;
        // A request of the list this one replaces is still answered, but its reply is
        // dropped, so the new list sends its own.
        isload = false;
        initBug();
        // initBug reads page when it builds the request, so incrementing right after the call
        // moves the next load-more on to the following page.
        page++;
        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int i) {
                // Once paging is closed, each further load-more only ends Endless's loading state.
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

    /**
     * Sends one request for the current page and filters if paging is still open and nothing is
     * pending; the reply appends items to the adapter or closes paging. isload is raised before
     * sending, so a load-more arriving meanwhile sends nothing.
     */
    private static void initBug() {
        if (loadmore) {
            if (!isload) {
                isload = true;

                // Captures the adapter this request belongs to, so the check at the top of each
                // callback turns replies for a replaced list into no-ops.
                final BugStatisticAdapter requested = adapter;
                JsonResult.getListBugStatistic(context, page, timeStart, timeEnd, idloaicay, benh, idthuoc, charsearch, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        if (requested != adapter) {
                            return;
                        }
                        // Only code 1000 carries items; any other code closes paging the same way
                        // an empty page does.
                        if (response.getInt("code") == 1000) {

                            // The items array arrives as a string inside data and is parsed into a
                            // new list, which replaces the static bugStatisticList reference.
                            bugStatisticList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeBug);
                            if (bugStatisticList != null) {
                                if (bugStatisticList.size() > 0) {
                                    if (page == 1) {
                                        isload = false;
                                        bugStatisticList = new ArrayList<>();
                                        adapter = new BugStatisticAdapter(context, bugStatisticList);
                                        listBug.setAdapter(adapter);

                                        endless = Endless.applyTo(listBug, loadingView);
                                    } else {
                                        // Later pages are appended to the current adapter, and
                                        // Endless is told the load finished so it can ask again
                                        // when the end is reached.
                                        adapter.addData(bugStatisticList);
                                        listBug.invalidate();
                                        endless.loadMoreComplete();

                                    }

                                } else {
                                    // An empty page means nothing more is left, so paging closes
                                    // until the next initList.
                                    isload = false;
                                    loadmore = false;
                                    endless.loadMoreComplete();
                                }

                            } else {
                                isload = false;
                                loadmore = false;
                                endless.loadMoreComplete();
                            }
                        } else {
                            isload = false;
                            loadmore = false;
                            endless.loadMoreComplete();
                        }
                        // Cleared on every handled reply, whatever branch ran, so the next
                        // load-more can send.
                        isload = false;
                        // Also hides the bar that the export shows; a reply for a replaced list
                        // returns earlier and leaves it alone.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {

                    }

                    @Override
                    public void onError(VolleyError response) throws JSONException {
                        if (requested != adapter) {
                            return;
                        }
                        // A failed page closes paging, so scrolling does not retry; a new time
                        // range, search or OK in the dialog calls initList to start over.
                        loadmore = false;
                        isload = false;
                        endless.loadMoreComplete();
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            // Paging is closed, so only the loading footer is ended.
            endless.loadMoreComplete();
        }

    }

    /**
     * Builds and shows the filter dialog. With plants cached, the spinners are filled from the
     * cached lists and set to the saved ids, each level only if the level above it was filled;
     * otherwise plants are fetched and the lower spinners stay empty until a plant is picked.
     * isinit and restored are reset first, so the listeners' first calls do not overwrite the
     * saved filters.
     */
    protected void dialogBug() {
        isinit = true;
        restored = 0;
        View promptsView = LayoutInflater.from(context).inflate(R.layout.dialog_filter_bug, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);

        spinnerPlant = (Spinner) promptsView.findViewById(R.id.spinnerplant);
        spinnerBug = (Spinner) promptsView.findViewById(R.id.spinnerbug);
        spinnerPes = (Spinner) promptsView.findViewById(R.id.spinnerpes);
        Button btnOk = (Button) promptsView.findViewById(R.id.btnok);
        Button btnCancel = (Button) promptsView.findViewById(R.id.btncancel);

        // Listeners are attached before any adapter is set, so every spinner's first callback goes
        // through the restored check.
        initListenerDialog();

        if (plantList != null && plantList.size() > 0) {
            plantList.remove(0);
            spinnerPlant.setAdapter(new PlantAdapter(context, R.layout.item_district, plantList, true));
            // Counts this spinner as restored, so its first layout callback is skipped and
            // idloaicay keeps its saved value.
            restored++;

            // -1 means no plant filter, so no row is preselected; otherwise the row whose id
            // matches, ignoring case, is chosen: the last one if several match, none if none does.
            if (!idloaicay.equalsIgnoreCase("-1")) {
                for (int i = 0; i < plantList.size(); i++) {
                    if (plantList.get(i).getId().equalsIgnoreCase(idloaicay)) {
                        spinnerPlant.setSelection(i);
                    }
                }
            }

            // Bug names are restored only when plants were, because the bug list depends on the
            // chosen plant.
            if (listBugList != null && listBugList.size() > 0) {
                listBugList.remove(0);
                spinnerBug.setAdapter(new ListBugAdapter(context, R.layout.item_district, listBugList, true));
                restored++;

                // An empty idBenh means no bug filter, matching position 0 in the bug listener.
                if (!idBenh.equalsIgnoreCase("")) {
                    for (int i = 0; i < listBugList.size(); i++) {
                        if (listBugList.get(i).getId().equalsIgnoreCase(idBenh)) {
                            spinnerBug.setSelection(i);
                        }
                    }
                }

                // Pesticides depend on the chosen bug, so they are restored only inside the bug
                // branch.
                if (listPesticideList != null && listPesticideList.size() > 0) {
                    listPesticideList.remove(0);
                    spinnerPes.setAdapter(new ListPesticideAdapter(context, R.layout.item_district, listPesticideList, true));
                    restored++;

                    if (!idthuoc.equalsIgnoreCase("-1")) {
                        for (int i = 0; i < listPesticideList.size(); i++) {
                            if (listPesticideList.get(i).getId().equalsIgnoreCase(idthuoc)) {
                                spinnerPes.setSelection(i);
                            }
                        }

                    }
                }
            }

        } else {
            // With no cached plants they are fetched and set on spinnerPlant when the reply
            // arrives; restored stays 0.
            getPlant();
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the list with whatever ids the spinners wrote, then closes.
                initList();
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not roll back ids the spinners already changed; they stay in the
                // static fields and are sent by the next initList or export.
                alertDialog.dismiss();
            }
        });

        isinit = false;

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * True while dialogBug is filling the spinners; selections reported then are ignored.
     */
    boolean isinit;
    /**
     * How many spinners the dialog restored. Each still calls its listener once when it is first
     * laid out, after isinit is cleared, and that call must not reset the saved filters.
     */
    int restored;

    /**
     * Wires the cascading filters: each selection writes its id field, and the plant and bug
     * selections also fetch the next level's list. Position 0 stands for no filter and maps to the
     * values onCreateView sets. restored is shared by all three spinners, so any of them consumes
     * one pending skip.
     */
    private void initListenerDialog() {
        spinnerPlant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isinit && restored > 0) {
                    restored--;
                    return;
                }
                if (!isinit) {
                    if (position == 0) {
                        idloaicay = "-1";
                    } else {
                        // The position is used directly as an index into plantList, so rows are
                        // taken to line up with the list.
                        idloaicay = plantList.get(position).getId();
                    }

                    // The bug-name request uses 0, not -1, to ask for every plant.
                    if (idloaicay.equalsIgnoreCase("-1")) {
                        getBug("0");
                    } else {
                        getBug(idloaicay);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerBug.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isinit && restored > 0) {
                    restored--;
                    return;
                }
                if (!isinit) {
                    if (position == 0) {
                        idBenh = "";
                        benh = "";
                    } else {
                        idBenh = listBugList.get(position).getId();
                        // The statistic and export requests send this name rather than idBenh;
                        // idBenh only restores the selection and fetches pesticides.
                        benh = listBugList.get(position).getTenbenh();
                    }
                    // As with plants, 0 asks for pesticides of every bug.
                    if (idBenh.equalsIgnoreCase("")) {
                        getPes("0");
                    } else {
                        getPes(idBenh);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerPes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isinit && restored > 0) {
                    restored--;
                    return;
                }
                if (!isinit) {
                    if (position == 0) {
                        idthuoc = "-1";
                    } else {
                        // Only writes idthuoc; the list reloads when OK is pressed.
                        idthuoc = listPesticideList.get(position).getId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches plants into plantList and sets them on spinnerPlant. A non-1000 code keeps any
     * earlier list, or an empty one, so the spinner gets an adapter on any reply, while a network
     * error leaves the spinner as it was. In all cases the plant filter is reset to -1.
     */
    private void getPlant() {
        JsonResult.getPlant(getActivity(), new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    plantList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typePlant);
                    spinnerPlant.setAdapter(new PlantAdapter(getActivity(), R.layout.item_district, plantList, true));
                } else {
                    if (plantList == null) {
                        plantList = new ArrayList<>();
                    }

                    spinnerPlant.setAdapter(new PlantAdapter(getActivity(), R.layout.item_district, plantList, true));
                }
                idloaicay = "-1";
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                idloaicay = "-1";
            }
        });
    }

    /**
     * Saved filter values, static so the static request builder can send them and they outlive one
     * dialog. Plant and pesticide ids use -1 for none; bug id and bug name use an empty string.
     */
    private static String idloaicay;
    private static String idBenh;
    private static String idthuoc;
    private static String benh;

    /**
     * Loads bug names for a plant id (0 for all) into listBugList and a new spinner adapter. A
     * non-1000 code or null items gives an empty list, and the chosen bug is cleared on every
     * reply or error; on error the old adapter stays.
     */
    private void getBug(String idcay) {
        JsonResult.getListNameBug(getActivity(), idcay, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    listBugList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeListBug);
                    if (listBugList == null) {
                        listBugList = new ArrayList<>();
                    }
                } else {
                    listBugList = new ArrayList<>();
                }
                idBenh = "";
                benh = "";
                spinnerBug.setAdapter(new ListBugAdapter(getActivity(), R.layout.item_district, listBugList, true));
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                idBenh = "";
                benh = "";
            }
        });
    }

    /**
     * Same pattern as getBug, for the pesticides of one bug id (0 for all), clearing idthuoc on
     * every reply or error.
     */
    private void getPes(String idbenh) {
        JsonResult.getListPesticide(getActivity(), idbenh, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    listPesticideList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeListPes);
                    if (listPesticideList == null) {
                        listPesticideList = new ArrayList<>();
                    }
                } else {
                    listPesticideList = new ArrayList<>();
                }
                idthuoc = "-1";
                spinnerPes.setAdapter(new ListPesticideAdapter(getActivity(), R.layout.item_district, listPesticideList, true));
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                idthuoc = "-1";
            }
        });
    }

    /**
     * Adds the search and export items and keeps the search view so onOptionsItemSelected can
     * expand it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_statistic_bug, menu);

        MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; the list
                // already follows each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke stores the text and restarts the list from page 1; replies for
                // the lists it replaces are dropped by the adapter check.
                charsearch = newText;
                Log.e("char srach ", charsearch + " agagasgas ");
                initList();
                return true;

            }
        });
    }

    private static String charsearch;

    /**
     * Handles the export and search items; both fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == R.id.actionexcel) {
            progressBar.setVisibility(View.VISIBLE);

            // The export sends the plant, bug name and pesticide filters and the search text, but
            // neither the time range nor a page.
            JsonResult.getExcelBug(context, idloaicay, benh, idthuoc, charsearch, new JsonResult.GetSuccess() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getInt("code") == 1000) {

                        // The returned url goes through Utils.convertStringData and is then opened
                        // by whatever app handles ACTION_VIEW for it.
                        String url = Utils.convertStringData(response.getJSONObject("data").getString("url"));

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } else {
                        // Any code other than 1000 shows the error toast; the progress bar is
                        // hidden on every path.
                        ToastUtils.longToast("Có lỗi xảy ra thử lại sau");
                    }
                    progressBar.setVisibility(View.GONE);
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


        }

        if (item.getItemId() == R.id.action_search) {


            // Expands the search view and requests focus so typing can start at once.
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        }
        return super.onOptionsItemSelected(item);
    }
}
