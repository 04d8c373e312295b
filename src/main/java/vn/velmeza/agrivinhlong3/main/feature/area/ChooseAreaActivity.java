/*
 * Lists the members returned by JsonResult.getUserArea, each with their areas, in a vertical list
 * so one can be chosen. A result that comes back under AdapterAreaChoose.REQUEST_POSITION with
 * RESULT_OK is handed on unchanged as this screen's own result, and the screen closes. Any other
 * result, such as a cancelled map, leaves the list open for another choice.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.JsonResult;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.UserArea;

/**
 * Members with their areas; one area is opened on MapsActivity, and its corners ("position") and
 * owner ("iduser") go back to the screen that asked.
 */
public class ChooseAreaActivity extends AppCompatActivity {
    /**
     * Captured generic type, so Gson can build a List<UserArea> from the "items" array.
     */
    private static Type type = new TypeToken<List<UserArea>>() {
    }.getType();
    private RecyclerView listUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Chọn vùng sản xuất");
        listUser = (RecyclerView) findViewById(R.id.listuser);
        listUser.setLayoutManager(new LinearLayoutManager(this));
        JsonResult.getUserArea(this, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Only code 1000 fills the list; other codes and network errors leave it empty.
                if (response.getInt("code") == 1000) {
                    List<UserArea> users = new Gson().fromJson(response.getJSONObject("data").getString("items"), type);
                    listUser.setAdapter(new AdapterUserChoose(ChooseAreaActivity.this, users));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AdapterAreaChoose.REQUEST_POSITION && resultCode == RESULT_OK) {
            // The map's Intent, carrying the corners and owner, becomes this screen's result, so
            // the screen that opened this one receives it directly.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
