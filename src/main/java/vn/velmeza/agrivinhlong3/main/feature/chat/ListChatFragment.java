/*
 * Shows the chat rooms of the user tab or the group tab in a paged RecyclerView and keeps them in
 * the local database. onCreateView resets the shared static state, builds the tabs and calls
 * initList. Tab changes, search text and a result from the add-group screen also restart through
 * initList, and the Endless scroll listener calls loadRooms for each further page. When connected,
 * loadRooms asks the server and stores the rooms, and for the user tab past the stored page count
 * it also stores their messages; offline, it reads stored rooms. The static page, loadmore and
 * isload flags, with the adapter captured per request, keep one request in flight per list and
 * drop replies meant for a list that has been replaced.
 */
package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.ybq.endless.Endless;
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
import vn.velmeza.agrivinhlong3.database.Database;
import vn.velmeza.agrivinhlong3.object.Message;
import vn.velmeza.agrivinhlong3.object.RoomChat;

/**
 * Chat room list with two tabs, single users (tab 0) and groups (tab 1), paged through Endless.
 * Nearly all state is static so the static initList() and loadRooms() can use it, and it lives on
 * across fragment instances.
 */
public class ListChatFragment extends Fragment {
    /**
     * Holds the two tabs; its current index becomes typeChat whenever the tab changes.
     */
    private TabHost tab;
    /**
     * Request code for the add-group screen; only a result with this code and RESULT_OK reloads
     * the list and asks for a scroll.
     */
    public static final int REQUEST_CHAT = 948;
    /**
     * typeChat is the selected tab index and picks which request loadRooms sends. pos is the row to
     * scroll to once isScroll is set.
     */
    public static int typeChat = 0, pos = 0;
    /**
     * isView is set true in onCreateView and onResume and false in onStop and onDestroyView. Being
     * public and static, it is one flag shared by every instance.
     */
    public static boolean isView = false, isScroll = false;
    /**
     * Static so the static methods can reach it; cleared in onDestroyView and set again by the
     * next onCreateView, it is passed to requests, adapters and the connectivity check.
     */
    private static Context context;

    private static RecyclerView listUser;
    /**
     * Pager attached to listUser with loadingView as its footer; initList gives it the load-more
     * listener, and loadMoreComplete is called on it to end each load.
     */
    private static Endless endless;
    /**
     * loadmore turns false after an empty, null, failed or non-1000 page and stays false until
     * initList. isload is true while a request is in flight, so a second call to loadRooms does
     * nothing.
     */
    private static boolean loadmore, isload;
    /**
     * Holds the rooms of the latest reply only: each page's parse replaces it, and the adapter
     * gets it either as its whole list on the first page or through addData.
     */
    private static List<RoomChat> roomList;
    private static View loadingView;
    private static AdapterUserChat adapter;
    /**
     * Search text sent with both server requests; the offline database query passes an empty
     * string instead.
     */
    private static String charsearch;
    /**
     * The add-group item, found in onCreateOptionsMenu and shown only while the group tab is
     * selected.
     */
    private MenuItem menuItem;
    /**
     * page is the next page to ask for, starting at 1; pageInt is the count read from the database
     * for the current tab, compared with page to decide whether a user-tab page also fetches
     * messages.
     */
    private static int page, pageInt;
    /**
     * Gson needs these captured generic types to parse the items arrays into lists of RoomChat and
     * Message.
     */
    private static Type type = new TypeToken<List<RoomChat>>() {
    }.getType();
    private static Type typeMessage = new TypeToken<List<Message>>() {
    }.getType();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which builds the search box and the
        // add-group item.
        setHasOptionsMenu(true);
        getActivity().setTitle("Trao đổi với nông dân");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        listUser = (RecyclerView) view.findViewById(R.id.listuserchat);
        tab = (TabHost) view.findViewById(R.id.tab);
        isView = true;
        // Inflated without a parent; Endless.applyTo receives it as the loading footer each time
        // it is applied.
        loadingView = View.inflate(getActivity(), R.layout.layout_loading, null);
        listUser.setLayoutManager(new LinearLayoutManager(getContext()));
        context = getActivity();
        // These static fields would otherwise keep the search text, scroll target and tab from an
        // earlier instance; the new TabHost opens on its first tab.
        typeChat = 0;
        isScroll = false;
        charsearch = "";
        pos = 0;
        initTab();
        // Read before initList because the replies compare page with pageInt.
        pageInt = Database.getInstance().getPageRoom(typeChat);
        initList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again here because onStop cleared it while the view was kept.
        isView = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isView = false;
        // The static list and its screen go with the view; a late reply finds no adapter of its own
        // and is dropped. The next view sets them again.
        context = null;
        listUser = null;
        loadingView = null;
        adapter = null;
        endless = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        isView = false;
    }

    private void initTab() {
        // setup must run before tabs are added, since this TabHost comes from a layout rather than
        // a TabActivity.
        tab.setup();
        setNewTab(getContext(), tab, "tab1", R.string.tab_user, R.id.tab1);
        setNewTab(getContext(), tab, "tab2", R.string.tab_group, R.id.tab2);
        tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Index 0 is users and 1 is groups, in the order setNewTab added them.
                typeChat = tab.getCurrentTab();
                // Cleared so the new tab can start loading even if a request for the old tab is
                // still pending; the old tab's reply is then dropped.
                isload = false;

                // The add-group action applies only to groups; menuItem is the item set in
                // onCreateOptionsMenu.
                if(typeChat == 0) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
                // Reloaded per tab before initList so the page comparison uses this tab's stored
                // count.
                pageInt = Database.getInstance().getPageRoom(typeChat);
                initList();
            }
        });
    }

    /**
     * Resets paging and fetches the first page again into a new, empty adapter. Search, tab
     * changes and the add-group result all restart here; a request still pending for the list
     * this replaces no longer blocks it.
     */
    public static void initList() {
        page = 1;
        roomList = new ArrayList<>();
        // The adapter starts empty; it is also the identity that pending replies compare against,
        // so replacing it here drops their results.
        adapter = new AdapterUserChat(context, roomList);
        listUser.setAdapter(adapter);
        // A new Endless for the new adapter; the listener below is set on this instance.
        endless = Endless.applyTo(listUser, loadingView);
        // Turned back on so an earlier empty or failed page does not stop the new list.
        loadmore = true;
        isload = false;
        loadRooms();
        // page is incremented right after loadRooms returns, before any network response. So a
        // callback for the first page sees page == 2, and the callback for page 3 sees page == 4.
        page++;

        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int i) {
                // Once loadmore is off, each scroll to the end only hides the footer.
                if (loadmore) {
                    // A pending request sends nothing, so the page stays for the next call.
                    if (!isload) {
                        loadRooms();
                        page++;
                    }
                } else {
                    endless.loadMoreComplete();
                }
            }
        });
    }

    // Loads the current page of rooms from the server, or from the local database when offline.
    private static void loadRooms() {
        // Both guards are checked here as well because initList calls this directly, not only
        // through the listener.
        if (loadmore) {
            if (!isload) {
                isload = true;
                // A reply for a list that was replaced since, by a search, a tab or a new view,
                // is dropped.
                final AdapterUserChat requested = adapter;
                // Online replies arrive later, after page has been incremented; the offline branch
                // finishes before the increment.
                if (Utils.isConnected(context)) {
                    // Tab 0 uses the user list request, which can also fetch messages; any other
                    // index uses the group request.
                    if (typeChat == 0) {
                        if (Utils.isConnected(context)) {
                            JsonResult.getListChat(context, page, charsearch, typeChat, new JsonResult.GetSuccess() {
                                @Override
                                public void onResponse(JSONObject response) throws JSONException {
                                    if (requested != adapter) {
                                        return;
                                    }
                                    // True while this page's messages are still being fetched:
                                    // the load ends when they come.
                                    boolean waiting = false;
                                    // Any code other than 1000 ends paging just like an empty
                                    // page.
                                    if (response.getInt("code") == 1000) {
                                        String json = response.getJSONObject("data").getString("items");
                                        Gson gson = new Gson();
                                        // Parsed straight into the static roomList, so a null or
                                        // empty items array turns loadmore off below.
                                        roomList = gson.fromJson(json, type);
                                        if (roomList != null) {
                                            if (roomList.size() > 0) {
                                                // Every non-empty page is saved to the database
                                                // before it is shown.
                                                Database.getInstance().insertListRoom(roomList);
                                                // page is already one past the page this reply
                                                // answers: with pageInt 2, the reply for page 1 sees
                                                // 2 and skips messages, while the reply for page 2
                                                // sees 3, calls getAllMessage with page 3 and shows
                                                // its rooms after that reply.
                                                if(page > pageInt) {
                                                    waiting = true;
                                                    // Rooms are held back until this reply or its error;
                                                    // isload stays true meanwhile, so no other page of
                                                    // this list can overwrite roomList first.
                                                    JsonResult.getAllMessage(context, page, typeChat, new JsonResult.GetSuccess() {
                                                        @Override
                                                        public void onResponse(JSONObject response) throws JSONException {
                                                            if (requested != adapter) {
                                                                return;
                                                            }
                                                            if (response.getInt("code") == 1000) {
                                                                String json = response.getJSONObject("data").getString("items");
                                                                Gson gson = new Gson();
                                                                List<Message> users = gson.fromJson(json, typeMessage);
                                                                // Messages are only stored; the list shows the rooms
                                                                // already parsed whether or not any messages came.
                                                                if(users.size() > 0) {
                                                                    Database.getInstance().insertListMessage(users);
                                                                }
                                                            }

                                                            // The reply for the first page: its rooms become a
                                                            // new adapter, and Endless is applied to that
                                                            // adapter again.
                                                            if (page == 2) {
                                                                adapter = new AdapterUserChat(context, roomList);
                                                                listUser.setAdapter(adapter);
                                                                endless = Endless.applyTo(listUser, loadingView);
                                                            } else {
                                                                // Later pages are appended to the current adapter
                                                                // and the footer is hidden.
                                                                adapter.addData(roomList);
                                                                listUser.invalidate();
                                                                endless.loadMoreComplete();
                                                            }
                                                            isload = false;
                                                        }

                                                        @Override
                                                        public void onResponse(String response) throws JSONException {

                                                        }

                                                        @Override
                                                        public void onError(VolleyError response) throws JSONException {
                                                            // A failed message fetch still shows the rooms and
                                                            // leaves loadmore on.
                                                            if (requested != adapter) {
                                                                return;
                                                            }
                                                            if (page == 2) {
                                                                adapter = new AdapterUserChat(context, roomList);
                                                                listUser.setAdapter(adapter);
                                                                endless = Endless.applyTo(listUser, loadingView);
                                                            } else {
                                                                adapter.addData(roomList);
                                                                listUser.invalidate();
                                                                endless.loadMoreComplete();
                                                            }
                                                            isload = false;
                                                        }
                                                    });
                                                } else {
                                                    // Same rendering as the message callbacks, done at
                                                    // once when no message fetch is needed.
                                                    if (page == 2) {
                                                        adapter = new AdapterUserChat(context, roomList);
                                                        listUser.setAdapter(adapter);
                                                        endless = Endless.applyTo(listUser, loadingView);
                                                    } else {
                                                        adapter.addData(roomList);
                                                        listUser.invalidate();
                                                        endless.loadMoreComplete();
                                                    }
                                                }

                                            } else {
                                                // An empty page marks the end of the list; loadmore
                                                // stays off until initList.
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

                                    // On the waiting path the adapter has not yet received this
                                    // page, so the size check can fail and isScroll stays set. For
                                    // example, if pages held 20 rows and pos were 25, the scroll
                                    // would happen only once a later reply left more than 25 rows.
                                    if (isScroll) {
                                        if (adapter.getRoomList().size() > pos) {
                                            listUser.scrollToPosition(pos);
                                            isScroll = false;
                                        }
                                    }

                                    // When waiting, the message callbacks clear isload instead, so
                                    // the next page cannot start before this one is shown.
                                    if (!waiting) {
                                        isload = false;
                                    }
                                }

                                @Override
                                public void onResponse(String response) throws JSONException {

                                }

                                @Override
                                public void onError(VolleyError response) throws JSONException {
                                    if (requested != adapter) {
                                        return;
                                    }
                                    // A failed room request stops paging for this list; only
                                    // initList turns it back on.
                                    loadmore = false;
                                    isload = false;
                                    endless.loadMoreComplete();
                                }
                            });
                        }

                    } else {
                        // Group rooms are stored and shown at once, with no message fetch.
                        JsonResult.getGroupChat(context, page, charsearch, typeChat, new JsonResult.GetSuccess() {
                            @Override
                            public void onResponse(JSONObject response) throws JSONException {
                                if (requested != adapter) {
                                    return;
                                }
                                if (response.getInt("code") == 1000) {
                                    String json = response.getJSONObject("data").getString("items");
                                    Gson gson = new Gson();
                                    roomList = gson.fromJson(json, type);
                                    if (roomList != null) {
                                        if (roomList.size() > 0) {

                                            Database.getInstance().insertListRoom(roomList);
                                            // As in the user branch, page 2 marks the reply for
                                            // the first page.
                                            if (page == 2) {
                                                adapter = new AdapterUserChat(context, roomList);
                                                listUser.setAdapter(adapter);
                                                endless = Endless.applyTo(listUser, loadingView);
                                            } else {
                                                adapter.addData(roomList);
                                                listUser.invalidate();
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

                                if (isScroll) {
                                    if (adapter.getRoomList().size() > pos) {
                                        listUser.scrollToPosition(pos);
                                        isScroll = false;
                                    }
                                }

                                // Cleared on every path of this reply, so the next scroll can
                                // load.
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
                } else {
                    // Offline reads pass an empty search, so text in the search box does not
                    // filter the stored rooms.
                    roomList = Database.getInstance().getRoomChat("", page, typeChat);
                    if (roomList.size() > 0) {
                        // This read finishes before loadRooms returns, so page still holds the
                        // requested number and 1 marks the first page.
                        if (page == 1) {
                            adapter = new AdapterUserChat(context, roomList);
                            listUser.setAdapter(adapter);
                            endless = Endless.applyTo(listUser, loadingView);
                        } else {
                            adapter.addData(roomList);
                            listUser.invalidate();
                            endless.loadMoreComplete();
                        }
                        // Cleared before returning, so without a network each page loads in one
                        // step and the caller's increment follows.
                        isload = false;
                    } else {
                        loadmore = false;
                        isload = false;
                        endless.loadMoreComplete();
                    }

                    if (isScroll) {
                        if (adapter.getRoomList().size() > pos) {
                            listUser.scrollToPosition(pos);
                            isScroll = false;
                        }
                    }
                }
            }

        } else {
            // Nothing more to load: the footer is hidden so Endless stops showing it.
            endless.loadMoreComplete();
        }
    }

    /**
     * Set in onCreateOptionsMenu; onOptionsItemSelected expands and focuses it.
     */
    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added earlier, so only menu_chat's items remain.
        menu.clear();

        inflater.inflate(R.menu.menu_chat, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        menuItem = menu.findItem(R.id.action_add_group);

        // Matches the add-group visibility to the tab already selected, since the tab listener
        // changes it only on a switch.
        if(typeChat == 0) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // false lets the SearchView handle submit itself; the list already follows each
                // change of text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change, including clearing the box, restarts the list from page 1 with the
                // new text.
                charsearch = newText;
                Log.e("char srach ", charsearch + " agagasgas ");
                initList();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Expands the search box and gives it focus so typing can start at once.
        if (item.getItemId() == R.id.action_search) {
            searchView.setIconifiedByDefault(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();
        }

        if (item.getItemId() == R.id.action_add_group) {
            Intent intent = new Intent(getActivity(), AddGroupChatActivity.class);
            // Started for a result so onActivityResult can reload and scroll to the returned
            // position.
            startActivityForResult(intent, REQUEST_CHAT);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAT) {
            // Only a successful result reloads; pos falls back to 0 when the extra is absent.
            if (resultCode == getActivity().RESULT_OK) {
                pos = data.getIntExtra("pos", 0);
                isScroll = true;
                // The list restarts from page 1, and the replies scroll to pos once the list holds
                // more than pos rows.
                initList();
            }
        }
    }

    private void setNewTab(Context context, TabHost tabHost, String tag, int title, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        // Each tab uses a custom view from getTabIndicator, built with the TabHost's context;
        // contentID names the layout child shown for that tab.
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }

    private View getTabIndicator(Context context, int title) {
        // Inflated without a parent; its text view is centered and sized before the title is set.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tab_pickup, null);
        TextView tv = (TextView) view.findViewById(R.id.title);
        setupTextCenter(tv);
        tv.setText(title);
        return view;
    }

    private void setupTextCenter(TextView textView) {
        textView.setGravity(Gravity.CENTER);
        // Changes the existing layout params in place, so the text fills the tab's height and
        // takes only its own width.
        textView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        textView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
    }
}
