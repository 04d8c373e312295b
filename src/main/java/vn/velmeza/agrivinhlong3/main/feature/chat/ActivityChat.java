/*
 * Runs one chat room. onCreate decodes the room, stores its id, adapter and list in static fields,
 * and loads page 1. Scrolling up makes AdapterChat ask for more, and loadPage fetches the next
 * page: from the server when connected, from the local Database otherwise. show merges each page
 * into messages. Text, voice and file messages go through send or sendMedia; anything that fails
 * is written to the Database by keep and shown at once. onDestroy clears the static fields, so
 * callbacks that arrive after the screen closes find adapterChat null and stop.
 */
package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Config;
import config.ErrorUtils;
import config.JsonResult;
import config.ToastUtils;
import config.Utils;
import config.ValidationUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.BaseActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.database.Database;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.Message;
import vn.velmeza.agrivinhlong3.object.RoomChat;

/**
 * One chat room, given as the "room" extra: its messages, older pages as the user scrolls up,
 * and sending text, pictures (AdapterImage), voice and files. A message that can't go out is
 * kept on the device with isUp 1, for NetworkReceiver to send when the connection is back.
 * The static fields are the open room, for AdapterImage and NetworkReceiver.
 */
public class ActivityChat extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy; null means no room is open.
     */
    public static String idroom;
    public static AdapterChat adapterChat;
    public static RecyclerView listChat;
    private static final int REQUEST_FILE = 3571;
    private static final int REQUEST_PICTURES = 3572;
    private static final int REQUEST_RECORD = 3573;
    /**
     * Page size; a page shorter than this ends loading of older messages.
     */
    private static final int PAGE = 10;
    private static Type typeMessage = new TypeToken<List<Message>>() {
    }.getType();
    private final Gson gson = new Gson();
    private final List<Message> messages = new ArrayList<>();
    /**
     * Next page to request, starting at 1; show increments it after every page, whether it came
     * from the server or the device.
     */
    private int page;
    private EditText edtMessage;
    private RecyclerView listImage;
    private Button btnRecord;
    private MediaRecorder recorder;
    private File recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RoomChat room = gson.fromJson(getIntent().getStringExtra("room"), RoomChat.class);
        idroom = room.getId();
        // Type 0 rooms are titled with the name from the room's user JSON; other types use the
        // room's name.
        setTitle(room.getType() == 0 ? gson.fromJson(room.getUser(), InfoUser.class).getTen() : room.getName());
        // Pending messages of this room are merged into older pages again.
        Config.getInstance().saveSuccess(false);
        listChat = (RecyclerView) findViewById(R.id.listchat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, in view.
        layoutManager.setStackFromEnd(true);
        listChat.setLayoutManager(layoutManager);
        adapterChat = new AdapterChat(this, messages, room);
        adapterChat.setOnLoadMoreListner(new AdapterChat.OnLoadMoreListner() {
            @Override
            public void onLoadMore(int i) {
                loadPage();
            }
        });
        listChat.setAdapter(adapterChat);
        listImage = (RecyclerView) findViewById(R.id.listimage);
        listImage.setLayoutManager(new GridLayoutManager(this, 3));
        edtMessage = (EditText) findViewById(R.id.edtmessage);
        btnRecord = (Button) findViewById(R.id.btnrecord);
        findViewById(R.id.btnsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is dropped; the field is cleared only when a
                // message goes out.
                String text = edtMessage.getText().toString().trim();
                if (ValidationUtils.checkDataInput(text)) {
                    edtMessage.setText("");
                    send(newMessage(0, text));
                }
            }
        });
        findViewById(R.id.btnimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the picture grid. Opening it needs read permission, and when
                // permission has to be asked for, the grid opens from onRequestPermissionsResult
                // instead.
                if (listImage.getVisibility() == View.VISIBLE) {
                    listImage.setVisibility(View.GONE);
                } else if (granted(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PICTURES)) {
                    showPictures();
                }
            }
        });
        findViewById(R.id.btnfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_FILE);
            }
        });
        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button both starts and stops; a non-null recorder means a recording is under
                // way.
                if (recorder != null) {
                    stopRecording();
                } else if (granted(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD)) {
                    startRecording();
                }
            }
        });
        // Paging starts at 1; loadPage uses page for the server and page - 1 for the device.
        page = 1;
        loadPage();
    }

    /**
     * Returns true only if the permission is already held. Otherwise it asks for it and returns
     * false, and the action resumes in onRequestPermissionsResult under the same request code.
     */
    private boolean granted(String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since each request asks for a single permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_PICTURES) {
                showPictures();
            } else if (requestCode == REQUEST_RECORD) {
                startRecording();
            }
        }
    }

    private void showPictures() {
        // The AdapterImage is created once and reused whenever the grid is shown again.
        if (listImage.getAdapter() == null) {
            listImage.setAdapter(new AdapterImage(this));
        }
        listImage.setVisibility(View.VISIBLE);
    }

    /**
     * The next page of older messages: from the server while online (it keeps them on the device
     * too), else from the device.
     */
    private void loadPage() {
        if (!Utils.isConnected(this)) {
            // Device pages count from 0, so page 1 reads device page 0.
            show(Database.getInstance().getListMessage(page - 1, idroom), false);
            return;
        }
        JsonResult.getMessage(this, idroom, page, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                List<Message> newest = new ArrayList<>();
                if (response.getInt("code") == 1000) {
                    newest = gson.fromJson(response.getJSONObject("data").getString("items"), typeMessage);
                    // Server messages are saved to the Database, so the same page can be read from
                    // the device later.
                    Database.getInstance().insertListMessage(newest);
                }
                // Reversed to put the oldest first, as show expects. A failure code leaves the
                // list empty, which show treats as the last page.
                Collections.reverse(newest);
                show(newest, true);
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError error) throws JSONException {
                // A network error falls back to the device page with the same number.
                show(Database.getInstance().getListMessage(page - 1, idroom), false);
            }
        });
    }

    /**
     * Puts a page, oldest first, above what is shown; a first page from the server also takes the
     * room's messages that wait to be sent since its oldest (a page from the device holds them).
     */
    private void show(List<Message> older, boolean fromServer) {
        if (adapterChat == null) {
            return;
        }
        // A short page means nothing older remains: 7 messages when PAGE is 10 stops further load
        // requests.
        if (older.size() < PAGE) {
            adapterChat.setMoreDataAvailable(false);
        }
        // Post-increment: the test sees the old value, so only the first page takes this branch.
        if (page++ == 1) {
            // Older pages merge the waiting messages older than themselves (AdapterChat.addData).
            long since = older.size() < PAGE ? 0 : older.get(0).getNgaytao();
            messages.addAll(older);
            for (Message waiting : Database.getInstance().getListMessageNotSeen(idroom, new Date().getTime() + 1)) {
                // Waiting messages are added only to a server page, because a device page already
                // holds them and adding them again would show them twice.
                if (fromServer && waiting.getNgaytao() >= since) {
                    messages.add(waiting);
                }
            }
            // Sorted by creation time, so waiting messages fall among the server's messages in
            // time order.
            Collections.sort(messages, new Comparator<Message>() {
                @Override
                public int compare(Message a, Message b) {
                    return Long.compare(a.getNgaytao(), b.getNgaytao());
                }
            });
            adapterChat.notifiyListChanged();
            // Jumps to the newest message once the first page is in.
            listChat.scrollToPosition(messages.size() - 1);
        } else if (!older.isEmpty()) {
            // Later pages go to AdapterChat.addData; an empty page adds nothing.
            adapterChat.addData(older);
        }
    }

    /**
     * Type 0 is text, 2 voice and 3 file; content is the text or a path.
     */
    private Message newMessage(int type, String content) {
        Message message = new Message();
        message.setIdphong(idroom);
        message.setNguoigui(Config.getInstance().getUserId());
        message.setType(type);
        message.setNoidung(content);
        return message;
    }

    private void send(final Message message) {
        // Offline, the message is kept straight away, without trying the network.
        if (!Utils.isConnected(this)) {
            keep(message);
            return;
        }
        JsonResult.sendMessage(this, message, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Any code other than 1000 is handled like a network failure, and the message is
                // kept.
                if (response.getInt("code") == 1000 && adapterChat != null) {
                    // The server's copy, parsed from "data", is what gets shown, not the local
                    // object.
                    adapterChat.addMessage(gson.fromJson(response.getString("data"), Message.class));
                } else {
                    keep(message);
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError error) throws JSONException {
                keep(message);
            }
        });
    }

    /**
     * Keeps a message that could not go out, for NetworkReceiver to send later.
     */
    private void keep(Message message) {
        // Stamped with the current time, which show uses to place it among other messages.
        message.setNgaytao(new Date().getTime());
        message.setIsUp(1);
        message.setUser(Config.getInstance().getName());
        message.setListseen("[]");
        // The local row id, as text, becomes the message id.
        message.setId("" + Database.getInstance().insertMessageNoID(message));
        if (adapterChat != null) {
            adapterChat.addMessage(message);
        }
    }

    /**
     * A voice message (type 2) or a file (type 3) goes up first and is sent with its server path;
     * offline, or when the upload fails, it is kept with the local path.
     */
    private void sendMedia(final int type, final File file) {
        Utils.GetSuccess uploaded = new Utils.GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {

            }

            @Override
            public void onPostExcute(String url, String path) {
                // The server path replaces the local one as content; send can still keep the
                // message if the send itself fails.
                send(newMessage(type, path));
            }

            @Override
            public void onError(VolleyError error) {
                // A failed upload keeps the message with the local path instead.
                keep(newMessage(type, file.getAbsolutePath()));
            }
        };
        if (!Utils.isConnected(this)) {
            keep(newMessage(type, file.getAbsolutePath()));
        } else if (type == 2) {
            Utils.upLoadAudio(this, file.getAbsolutePath(), uploaded);
        } else {
            String name = file.getName();
            // Files sent here are named by nameOf, which always includes a dot, so dot is at least
            // 0: "my notes.pdf" goes up as "my_notes" and ".pdf".
            int dot = name.lastIndexOf('.');
            Utils.upLoadFile(this, name.substring(0, dot).replace(" ", "_"), name.substring(dot), file.getAbsolutePath(), uploaded);
        }
    }

    private void startRecording() {
        try {
            // Each recording gets its own cache file, named by the current milliseconds.
            recording = new File(getCacheDir(), "voice_" + new Date().getTime() + ".m4a");
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recording.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            btnRecord.setText("Dừng");
        } catch (Exception e) {
            ErrorUtils.logError(e);
            recorder = null;
            ToastUtils.longToast("Không ghi âm được");
        }
    }

    private void stopRecording() {
        try {
            // MediaRecorder.stop throws when no valid audio was captured, as with a tap right
            // after starting; no message is sent then.
            recorder.stop();
            sendMedia(2, recording);
        } catch (RuntimeException e) {
            ErrorUtils.logError(e);
        }
        // The recorder is released and cleared either way, so the button goes back to starting.
        recorder.release();
        recorder = null;
        btnRecord.setText("Ghi âm");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The picked content is copied into the cache under its display name, so it can be
                // uploaded from a file path.
                File file = new File(getCacheDir(), nameOf(data.getData()));
                OutputStream out = new FileOutputStream(file);
                Utils.copy(getContentResolver().openInputStream(data.getData()), out);
                // The stream is closed before sendMedia, so the copy is complete before the file
                // is read.
                out.close();
                sendMedia(3, file);
            } catch (Exception e) {
                ErrorUtils.logError(e);
                ToastUtils.longToast("Không đọc được tệp");
            }
        }
    }

    /**
     * The picked file's own name, with an extension; "tep.bin" when it has none.
     */
    private String nameOf(Uri uri) {
        // Prefers the provider's display name and falls back to the uri's last path segment.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // Only the part after the last '/' is kept: "docs/report" gives "report", which becomes
        // "report.bin"; a null name gives "tep.bin".
        name = name == null ? "tep" : name.substring(name.lastIndexOf('/') + 1);
        return name.contains(".") ? name : name + ".bin";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen closes is released without being sent.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // Clearing the statics lets callbacks that are still pending here see that no room is
        // open.
        idroom = null;
        adapterChat = null;
        listChat = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
