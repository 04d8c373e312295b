/*
 * Robolectric tests of one-to-one rooms and group chats run against the test server. Each test
 * signs in a seeded user, opens the chat section of the main screen, taps through real lists,
 * search, dialogs and popup menus, and then checks both the views and the server's "messages"
 * table. Most tests then sign in as the other party to confirm that they see the same messages.
 * The Gallery provider gives the picture picker one file to list. The online helper rewrites
 * Robolectric's connectivity state, which lets the offline tests queue messages and then trigger
 * resending with CONNECTIVITY_ACTION broadcasts.
 */
package vn.velmeza.agrivinhlong3.main.feature.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.ServerTestBase;
import vn.velmeza.agrivinhlong3.database.Database;

public class ChatTest extends ServerTestBase {

    /**
     * The device's gallery: one picture.
     */
    public static class Gallery extends ContentProvider {
        /**
         * The field is static so the test can set the file before Robolectric creates the
         * provider; it must be set before any query, or getAbsolutePath fails.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // "_data" carries the file's absolute path and "bucket_display_name" carries the
            // album, here "Camera".
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "bucket_display_name"});
            cursor.addRow(new Object[]{picture.getAbsolutePath(), "Camera"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The rooms tab is the one shown first; groupsTab switches to group chats.
     */
    private MainActivity chatsOf(String iduser) throws Exception {
        signIn(iduser);
        return openMain(R.id.nav_chat);
    }


    /**
     * Group chats are tab index 1 of the TabHost "tab"; idling runs the switch's posted work
     * before the list is read.
     */
    private static void groupsTab(MainActivity main) {
        ((TabHost) main.findViewById(R.id.tab)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the room listed at that position, as a tap does.
     */
    private static ActivityChat openRoom(RecyclerView rooms, int position) throws Exception {
        // The tap only records an intent, so the ActivityChat is built from the intent the row
        // started.
        row(rooms, position).performClick();
        return open(started(ActivityChat.class));
    }

    private static void send(ActivityChat room, String text) {
        ((EditText) room.findViewById(R.id.edtmessage)).setText(text);
        room.findViewById(R.id.btnsend).performClick();
    }

    /**
     * Every network Robolectric knows is replaced with a single wifi network in the requested
     * state. That network is made active only when online, so offline code sees null active
     * network info. The arguments are the detailed state, TYPE_WIFI, subtype 0, isAvailable true,
     * and the plain state.
     */
    private static void online(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(online ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).clearAllNetworks();
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(manager).setActiveNetworkInfo(online ? wifi : null);
    }

    @Test
    public void roomsAndGroupsAreListedWithTheirLastMessagesAndSearchNarrowsThem() throws Exception {
        MainActivity main = chatsOf("2");
        // User 2 has two rooms; the first shows "Có, tôi vừa báo cáo lên rồi." as its last
        // message.
        RecyclerView rooms = listed(main, R.id.listuserchat, 2);
        assertEquals("Võ Văn Tâm", text(rooms.getChildAt(0), R.id.txtname));
        assertEquals("Có, tôi vừa báo cáo lên rồi.", text(rooms.getChildAt(0), R.id.txtmessage));
        assertEquals("Nguyễn Văn Quản", text(rooms.getChildAt(1), R.id.txtname));

        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // "Văn" matches both rooms. "Quản" replaces it before the first answer returns, and only
        // the later query's single room may remain.
        search.setQuery("Văn", false); // typed on before the first letters' rooms came back
        search.setQuery("Quản", false);
        rooms = listed(main, R.id.listuserchat, 1);
        assertEquals("Nguyễn Văn Quản", text(rooms.getChildAt(0), R.id.txtname));
        search.setQuery("", false);
        listed(main, R.id.listuserchat, 2);

        search.setQuery("Tâm", false);
        // The groups tab opens while the search for "Tâm" among rooms is still pending. With "Tâm"
        // still in the box, the groups tab must show nothing, and the late room results must not
        // land in it.
        groupsTab(main); // switched while the rooms found were still on their way
        settle();
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.listuserchat)).getAdapter().getItemCount());
        search.setQuery("", false);
        // With the query cleared, user 2's only group is listed with its last message.
        RecyclerView groups = listed(main, R.id.listuserchat, 1);
        assertEquals("Tổ hợp tác lúa Phước Hậu", text(groups.getChildAt(0), R.id.txtname));
        assertEquals("Tuần sau tập huấn phòng trừ rầy nâu.", text(groups.getChildAt(0), R.id.txtmessage));
    }

    @Test
    public void textSentInARoomReachesTheOtherUser() throws Exception {
        MainActivity main = chatsOf("2");
        ActivityChat room = openRoom(listed(main, R.id.listuserchat, 2), 0);
        // The room starts with two seeded messages; the sent text must appear as row 2 and be
        // stored at index 5 of "messages".
        RecyclerView messages = listed(room, R.id.listchat, 2);
        send(room, "Mai tôi ra đồng xem giúp anh.");
        messages = listed(room, R.id.listchat, 3);
        assertEquals("Mai tôi ra đồng xem giúp anh.", text(row(messages, 2), R.id.tvMsg));
        assertEquals("Mai tôi ra đồng xem giúp anh.", server.table("messages").get(5).get("noidung"));

        // User 5 has one room, whose preview now shows the new text, and the message inside
        // carries the sender's name.
        MainActivity other = chatsOf("5");
        RecyclerView rooms = listed(other, R.id.listuserchat, 1);
        assertEquals("Mai tôi ra đồng xem giúp anh.", text(rooms.getChildAt(0), R.id.txtmessage));
        ActivityChat otherRoom = openRoom(rooms, 0);
        RecyclerView seen = listed(otherRoom, R.id.listchat, 3);
        View last = row(seen, 2);
        assertEquals("Mai tôi ra đồng xem giúp anh.", text(last, R.id.tvMsg));
        assertEquals("Trần Thị Lan", text(last, R.id.tvName));
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndShownToBoth() throws Exception {
        // A 600 by 400 PNG becomes the gallery's only picture. The provider is registered and read
        // permission granted so the picker can list it.
        Gallery.picture = File.createTempFile("ruong", ".png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF33691E);
        FileOutputStream out = new FileOutputStream(Gallery.picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        MainActivity main = chatsOf("2");
        ActivityChat room = openRoom(listed(main, R.id.listuserchat, 2), 0);
        listed(room, R.id.listchat, 2);
        // btnimage opens the picture strip with its one entry. Tapping img selects it, idling
        // applies the selection, and imgsend uploads it.
        room.findViewById(R.id.btnimage).performClick();
        RecyclerView pictures = listed(room, R.id.listimage, 1);
        row(pictures, 0).findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(pictures, 0).findViewById(R.id.imgsend).performClick();
        RecyclerView messages = listed(room, R.id.listchat, 3);

        Map<String, Object> sent = server.table("messages").get(5);
        // A picture message has type 1. Its "noidung" is a path starting "image_upload/", and a
        // file must exist at that path in the server's files.
        assertEquals(1, sent.get("type"));
        assertTrue(((String) sent.get("noidung")).startsWith("image_upload/"));
        assertTrue(new File(server.files(), (String) sent.get("noidung")).isFile());
        assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.imimage).getVisibility());

        MainActivity other = chatsOf("5");
        ActivityChat otherRoom = openRoom(listed(other, R.id.listuserchat, 1), 0);
        RecyclerView seen = listed(otherRoom, R.id.listchat, 3);
        assertEquals(View.VISIBLE, row(seen, 2).findViewById(R.id.imimage).getVisibility());
    }

    @Test
    public void textWrittenOfflineIsSentWhenTheConnectionComesBack() throws Exception {
        MainActivity main = chatsOf("2");
        ActivityChat room = openRoom(listed(main, R.id.listuserchat, 2), 0);
        listed(room, R.id.listchat, 2);
        // The server's message count is taken after going offline, so the later checks prove that
        // nothing reached the server while offline.
        online(false);
        int onServer = server.table("messages").size();

        send(room, "Gửi khi mất sóng");
        listed(room, R.id.listchat, 3);
        // Finishing and reopening the room shows the unsent message is kept locally: three rows,
        // with txtnotsend visible on row 2. The local Database also reports getIsUp 1 from
        // getMessageNotSend("0").
        room.finish();
        ActivityChat again = openRoom(listed(main, R.id.listuserchat, 2), 0);
        settle();
        RecyclerView messages = again.findViewById(R.id.listchat);
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row(messages, 2).findViewById(R.id.txtnotsend).getVisibility());
        assertEquals(1, Database.getInstance().getMessageNotSend("0").getIsUp());
        assertEquals(onServer, server.table("messages").size());

        online(true);
        // Two broadcasts in a row must still send the message once; after settle the count is
        // checked to be exactly one higher.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.table("messages").size() == onServer + 1);
        settle();
        assertEquals(onServer + 1, server.table("messages").size());
        assertEquals("Gửi khi mất sóng", server.table("messages").get(onServer).get("noidung"));
        // Once the message is delivered, its not-sent marker hides and getIsUp drops to 0.
        assertEquals(View.GONE, row(messages, 2).findViewById(R.id.txtnotsend).getVisibility());
        assertEquals(0, Database.getInstance().getMessageNotSend("0").getIsUp());
    }

    @Test
    public void deletedMessageIsGoneForBoth() throws Exception {
        // Ten copies of message "2" get ids "101" to "110", text "Số liệu ngày N", and a "ngaytao"
        // one minute apart per day. Day 1 is the base plus 60000, and day 10 is the base plus
        // 600000. They are expected to sort before the two seeded messages.
        for (int day = 1; day <= 10; day++) {
            Map<String, Object> older = new HashMap<>(server.find("messages", "id", "2"));
            older.put("id", "10" + day);
            older.put("noidung", "Số liệu ngày " + day);
            older.put("ngaytao", 1764500000000L + day * 60000);
            server.table("messages").add(older);
        }
        MainActivity main = chatsOf("2");
        ActivityChat room = openRoom(listed(main, R.id.listuserchat, 2), 0);
        // The room first shows ten messages: days 3 to 10 and the two seeded ones. Scrolling to
        // position 0 must load days 1 and 2, which makes twelve and puts day 4 at row 3.
        listed(room, R.id.listchat, 10).scrollToPosition(0);
        RecyclerView messages = listed(room, R.id.listchat, 12);
        assertEquals("Số liệu ngày 4", text(row(messages, 3), R.id.tvMsg));
        // A long press on the message layout opens a popup. Its delete item is fired through the
        // popup's listener, and idling brings up the confirmation dialog.
        row(messages, 3).findViewById(R.id.lay).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // With "104" gone, day 2 stays at row 1 and day 5 moves up to row 3. User 5's newest ten
        // are days 2, 3 and 5 to 10 plus the seeded pair, so day 5 sits at row 2 for them.
        listed(room, R.id.listchat, 11);
        assertNull(server.find("messages", "id", "104"));
        assertEquals("Số liệu ngày 2", text(row(messages, 1), R.id.tvMsg));
        assertEquals("Số liệu ngày 5", text(row(messages, 3), R.id.tvMsg));
        MainActivity other = chatsOf("5");
        ActivityChat otherRoom = openRoom(listed(other, R.id.listuserchat, 1), 0);
        assertEquals("Số liệu ngày 5", text(row(listed(otherRoom, R.id.listchat, 10), 2), R.id.tvMsg));
    }

    @Test
    public void groupOfThreeIsInEveryMembersGroupsAndItsMessagesReachThem() throws Exception {
        // User 1 already has one group and creates the second through AddGroupChatActivity, whose
        // result is handed back by hand.
        MainActivity main = chatsOf("1");
        groupsTab(main);
        listed(main, R.id.listuserchat, 1);
        shadowOf(main).clickMenuItem(R.id.action_add_group);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        AddGroupChatActivity add = open(request.intent);
        settle();
        ((EditText) add.findViewById(R.id.edtname)).setText("Nhóm khuyến nông Mang Thít");
        AutoCompleteTextView search = add.findViewById(R.id.edtsearch);
        // Each name search must narrow the suggestions to one, and choosing it adds that user.
        // Three members are expected after two picks.
        for (String name : new String[]{"Tâm", "Minh"}) {
            search.setText(name);
            waitFor(() -> search.getAdapter().getCount() == 1);
            search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        }
        assertEquals(3, ((RecyclerView) add.findViewById(R.id.listmember)).getAdapter().getItemCount());
        add.findViewById(R.id.btnok).performClick();
        waitFor(add::isFinishing);
        shadowOf(main).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        RecyclerView groups = listed(main, R.id.listuserchat, 2);
        assertEquals("Nhóm khuyến nông Mang Thít", text(groups.getChildAt(0), R.id.txtname));
        ActivityChat group = openRoom(groups, 0);
        // The new group starts empty. A message sent offline shows the not-sent marker until the
        // reconnect broadcast delivers it.
        listed(group, R.id.listchat, 0);
        online(false);
        send(group, "Chào mọi người");
        RecyclerView sent = listed(group, R.id.listchat, 1);
        assertEquals(View.VISIBLE, row(sent, 0).findViewById(R.id.txtnotsend).getVisibility());
        online(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.find("messages", "noidung", "Chào mọi người") != null);
        settle();
        assertEquals(View.GONE, row(sent, 0).findViewById(R.id.txtnotsend).getVisibility());

        // Member 3 has one group and member 5 has two. For both, the new group must come first and
        // hold the one message.
        for (String member : new String[]{"3", "5"}) {
            MainActivity other = chatsOf(member);
            groupsTab(other);
            RecyclerView theirs = listed(other, R.id.listuserchat, member.equals("3") ? 1 : 2);
            assertEquals("Nhóm khuyến nông Mang Thít", text(theirs.getChildAt(0), R.id.txtname));
            ActivityChat theirGroup = openRoom(theirs, 0);
            RecyclerView heard = listed(theirGroup, R.id.listchat, 1);
            assertEquals("Chào mọi người", text(heard.getChildAt(0), R.id.tvMsg));
        }
    }
}
