/*
 * Builds a new group chat. The member list starts with the signed-in user, built from Config.
 * Candidate users come from the server once, at start, into the auto-complete adapter, and picking
 * one moves it from the suggestions into the members. The OK button validates the name and member
 * count, then sends the name and the members' ids as JSON. On success, the returned room is stored
 * in Database and the screen ends with RESULT_OK. Suggestions exist only after getUserChat answers
 * with code 1000; until then edtSearch has no adapter.
 */
package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Config;
import config.JsonResult;
import config.ToastUtils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.BaseActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.database.Database;
import vn.velmeza.agrivinhlong3.object.RoomChat;
import vn.velmeza.agrivinhlong3.object.User;

/**
 * A new group: its name and its members, found by name or phone; the signed-in user is the
 * first member. The group's room is kept on the device and its row ("pos") goes back.
 */
public class AddGroupChatActivity extends BaseActivity {
    /**
     * The TypeToken keeps List<User>'s element type, which Gson cannot otherwise see at runtime.
     */
    private static Type typeUser = new TypeToken<List<User>>() {
    }.getType();
    private final Gson gson = new Gson();
    private EditText edtName;
    private AutoCompleteTextView edtSearch;
    private AdapterUser adapterUser;
    private AdapterAutoUser adapterAutoUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Tạo nhóm");
        edtName = (EditText) findViewById(R.id.edtname);
        edtSearch = (AutoCompleteTextView) findViewById(R.id.edtsearch);
        // The signed-in user is placed in the list first, so the member count starts at 1. Their
        // name goes in as infouser.
        User me = new User();
        me.setIduser(Config.getInstance().getUserId());
        me.setInfouser(Config.getInstance().getName());
        List<User> members = new ArrayList<>();
        members.add(me);
        adapterUser = new AdapterUser(this, members);
        RecyclerView listMember = (RecyclerView) findViewById(R.id.listmember);
        listMember.setLayoutManager(new LinearLayoutManager(this));
        listMember.setAdapter(adapterUser);
        // Picking a suggestion adds it to the members and removes it from the suggestions, so the
        // same user cannot be picked twice. The typed text is then cleared for the next search.
        edtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = adapterAutoUser.getItem(position);
                adapterUser.addUser(user);
                adapterAutoUser.removeUser(user);
                edtSearch.setText("");
            }
        });
        findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
        // Only code 1000 fills the suggestions, from data.items. Other codes and network errors
        // leave the search without an adapter.
        JsonResult.getUserChat(this, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    List<User> users = gson.fromJson(response.getJSONObject("data").getString("items"), typeUser);
                    adapterAutoUser = new AdapterAutoUser(AddGroupChatActivity.this, users);
                    edtSearch.setAdapter(adapterAutoUser);
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError error) throws JSONException {

            }
        });
    }

    /**
     * Checks input before any network call. An empty trimmed name sets a field error, and fewer
     * than two members shows a toast. Either check returns without calling the server.
     */
    private void create() {
        String name = edtName.getText().toString().trim();
        if (!ValidationUtils.checkDataInput(name)) {
            edtName.setError("Nhập tên nhóm");
            return;
        }
        // The threshold is 2 because the signed-in user already counts as one. At least one other
        // member must be picked.
        if (adapterUser.getItemCount() < 2) {
            ToastUtils.longToast("Chọn thành viên cho nhóm");
            return;
        }
        showProgress();
        // The members' ids are sent as one JSON string built from getIdUser.
        JsonResult.createGroup(this, name, gson.toJson(adapterUser.getIdUser()), new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                hideProgress();
                if (response.getInt("code") == 1000) {
                    // The response's data is a RoomChat in JSON, and it is kept locally before the
                    // screen closes.
                    Database.getInstance().insertRoom(gson.fromJson(response.getString("data"), RoomChat.class));
                    // The result always carries pos 0, added to the intent that started this
                    // screen.
                    setResult(RESULT_OK, getIntent().putExtra("pos", 0));
                    finish();
                } else {
                    ToastUtils.longToast("Tạo nhóm thất bại");
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            // The error path also hides the progress so that the screen is not left blocked.
            @Override
            public void onError(VolleyError error) throws JSONException {
                hideProgress();
                ToastUtils.longToast("Tạo nhóm thất bại");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
