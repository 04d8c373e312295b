/*
 * Builds a pest or disease report from two checkable lists, a text field, a picture grid and a map
 * place. Crops and disease names load from the server. Pictures go into a three-column grid
 * through AdapterChoosePicture, whose camera, gallery and permission results come back here. The
 * map button sends the first chosen crop and a starting point to MapsActivity, which answers with
 * lat and lng. send checks crops, diseases, text and place; upload then posts the pictures one at
 * a time, collecting their server paths, and create sends the Bug with those paths as a JSON
 * array.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.ImageUtils;
import config.JsonResult;
import config.ReceiveUriScaledBitmapTask;
import config.ToastUtils;
import config.Utils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.BaseActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Bug;
import vn.velmeza.agrivinhlong3.object.ListBug;
import vn.velmeza.agrivinhlong3.object.Plant;

/**
 * A new pest or disease report: its crops, diseases, description and pictures, and its place,
 * set on MapsActivity. The pictures are uploaded first, then the report is sent.
 */
public class AddBugActivity extends BaseActivity implements ReceiveUriScaledBitmapTask.ReceiveUriScaledBitmapListener {
    /**
     * Request code that matches the MapsActivity result in onActivityResult.
     */
    private static final int REQUEST_PLACE = 4611;
    private static Type typePlant = new TypeToken<List<Plant>>() {
    }.getType();
    private static Type typeBug = new TypeToken<List<ListBug>>() {
    }.getType();
    /**
     * The crop and disease adapters stay null until their server list arrives; send and
     * choosePlace treat a null adapter as nothing chosen.
     */
    private AdapterChoosePicture pictureAdapter;
    private AdapterChoosePlant plantAdapter;
    private AdapterChooseBug bugAdapter;
    private RecyclerView listPlant, listBug;
    private EditText edtContent;
    private TextView txtPlace;
    private ImageUtils imageUtils;
    /**
     * Place of the report, filled only from MapsActivity's result; both are 0 until then.
     */
    private double lat, lng;
    /**
     * Set by the map result, because lat and lng alone can't tell an unset place: both start at 0.
     */
    private boolean placed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bug);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Báo cáo dịch bệnh");
        imageUtils = new ImageUtils(this);
        edtContent = (EditText) findViewById(R.id.edtcontent);
        txtPlace = (TextView) findViewById(R.id.txtposition);
        RecyclerView listImage = (RecyclerView) findViewById(R.id.listimage);
        listImage.setLayoutManager(new GridLayoutManager(this, 3));
        // Starts empty; its list holds the local paths of the chosen pictures, which upload later
        // sends.
        pictureAdapter = new AdapterChoosePicture(this, new ArrayList<String>(), true);
        listImage.setAdapter(pictureAdapter);
        listPlant = (RecyclerView) findViewById(R.id.listplant);
        listPlant.setLayoutManager(new LinearLayoutManager(this));
        listBug = (RecyclerView) findViewById(R.id.listbug);
        listBug.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnmap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePlace();
            }
        });
        findViewById(R.id.btnsend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        loadChoices();
    }

    /**
     * Two independent requests. Each fills its list only on code 1000; any other answer or an
     * error leaves that adapter null.
     */
    private void loadChoices() {
        JsonResult.getPlant(this, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    List<Plant> plants = new Gson().fromJson(response.getJSONObject("data").getString("items"), typePlant);
                    plantAdapter = new AdapterChoosePlant(AddBugActivity.this, plants);
                    listPlant.setAdapter(plantAdapter);
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError error) throws JSONException {

            }
        });
        JsonResult.getListNameBug(this, "0", new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    List<ListBug> bugs = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeBug);
                    bugAdapter = new AdapterChooseBug(AddBugActivity.this, bugs);
                    listBug.setAdapter(bugAdapter);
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
     * Opens the map at the device's last position, showing the user's areas of the first chosen
     * crop.
     */
    private void choosePlace() {
        Intent intent = new Intent(this, MapsActivity.class);
        // With no crop list loaded, or no crop chosen, "0" is sent as the crop id.
        List<Plant> plants = plantAdapter == null ? new ArrayList<Plant>() : plantAdapter.getPlantList();
        intent.putExtra("idloaicay", plants.isEmpty() ? "0" : plants.get(0).getId());
        Location location = null;
        try {
            location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // Without the location permission the map opens where the report was placed before.
        }
        // The last GPS fix is used when there is one; otherwise, with getLastKnownLocation giving
        // null, the previous place is used, which is 0, 0 at first.
        intent.putExtra("lat", location != null ? location.getLatitude() : lat);
        intent.putExtra("lng", location != null ? location.getLongitude() : lng);
        startActivityForResult(intent, REQUEST_PLACE);
    }

    /**
     * Checks run in order and stop at the first failure; the progress view appears only after all
     * of them pass.
     */
    private void send() {
        // A missing adapter counts as an empty choice.
        final List<Plant> plants = plantAdapter == null ? new ArrayList<Plant>() : plantAdapter.getPlantList();
        final List<ListBug> bugs = bugAdapter == null ? new ArrayList<ListBug>() : bugAdapter.getBugList();
        if (plants.isEmpty()) {
            ToastUtils.longToast("Chọn loại cây trồng");
            return;
        }
        if (bugs.isEmpty()) {
            ToastUtils.longToast("Chọn tên dịch bệnh");
            return;
        }
        if (!ValidationUtils.checkDataInput(edtContent.getText().toString().trim())) {
            edtContent.setError("Nhập nội dung");
            return;
        }
        // A place is required even though lat and lng have default values.
        if (!placed) {
            ToastUtils.longToast("Chọn vị trí trên bản đồ");
            return;
        }
        // The progress view stays up across all uploads and the final request; every failure path
        // hides it.
        showProgress();
        // A copy is passed because upload removes entries from its list, so the adapter's own list
        // is left intact.
        upload(new ArrayList<>(pictureAdapter.getListType()), new ArrayList<String>(), plants, bugs);
    }

    /**
     * Uploads the pictures one after the other, then sends the report with their server paths.
     */
    private void upload(final List<String> pictures, final List<String> paths, final List<Plant> plants,
                        final List<ListBug> bugs) {
        // Recursion ends when the copy is empty. Three pictures give three uploads, each started
        // from the previous one's success, then one create; no pictures go straight to create with
        // an empty list.
        if (pictures.isEmpty()) {
            create(paths, plants, bugs);
            return;
        }
        // remove(0) takes the first picture each time, so the order of paths follows the grid.
        Utils.upLoad(this, pictures.remove(0), new Utils.GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {

            }

            @Override
            public void onPostExcute(String url, String path) {
                // The server path is appended before the next upload starts.
                paths.add(path);
                upload(pictures, paths, plants, bugs);
            }

            @Override
            public void onError(VolleyError error) {
                // One failed upload ends the whole send and the report is not created. Pressing
                // send again starts over from the first picture.
                hideProgress();
                ToastUtils.longToast("Tải ảnh lên thất bại");
            }
        });
    }

    /**
     * Turns the chosen entries into the report's joined fields and sends it with
     * JsonResult.createBug.
     */
    private void create(List<String> paths, List<Plant> plants, List<ListBug> bugs) {
        // Ids are joined with a bare comma and names with a comma and a space: crops with ids 3
        // and 7 named A and B give "3,7" and "A, B".
        List<String> plantIds = new ArrayList<>();
        List<String> plantNames = new ArrayList<>();
        for (Plant plant : plants) {
            plantIds.add(plant.getId());
            plantNames.add(plant.getTen());
        }
        List<String> bugNames = new ArrayList<>();
        for (ListBug bug : bugs) {
            bugNames.add(bug.getTenbenh());
        }
        Bug bug = new Bug();
        bug.setTen(TextUtils.join(", ", bugNames));
        bug.setIdloaicay(TextUtils.join(",", plantIds));
        bug.setTencaytrong(TextUtils.join(", ", plantNames));
        bug.setNoidung(edtContent.getText().toString().trim());
        // The paths become a JSON string array, for example ["p1","p2"], or "[]" when there are no
        // pictures.
        bug.setHinhanh(new Gson().toJson(paths));
        // setDmthuoc gets an empty JSON array.
        bug.setDmthuoc("[]");
        // lat and lng here come from the map's result; send has already required placed.
        bug.setLat(lat);
        bug.setLng(lng);
        JsonResult.createBug(this, bug, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                hideProgress();
                if (response.getInt("code") == 1000) {
                    ToastUtils.longToast("Đã gửi");
                    // The screen closes only on code 1000; otherwise the form stays for another
                    // try.
                    finish();
                } else {
                    ToastUtils.longToast("Gửi thất bại");
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError error) throws JSONException {
                hideProgress();
                ToastUtils.longToast("Gửi thất bại");
            }
        });
    }

    /**
     * A picked or taken picture goes into the tapped tile: the add tile appends it.
     */
    private void putPicture(String path) {
        // getPosition is the tapped tile, and a value equal to the list size means the add tile.
        // With two pictures, position 2 appends and position 1 replaces the second picture.
        if (pictureAdapter.getPosition() == pictureAdapter.getListType().size()) {
            pictureAdapter.addData(path);
        } else {
            pictureAdapter.setData(path, pictureAdapter.getPosition());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled request is ignored, leaving pictures and place as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == AdapterChoosePicture.SELECT_PICTURE) {
            // AdapterChoosePicture's static isCamera and mCurrentPhotoPath tell this screen which
            // source was used and where the photo was written.
            if (AdapterChoosePicture.isCamera) {
                putPicture(AdapterChoosePicture.mCurrentPhotoPath);
            } else if (data != null && data.getData() != null) {
                // A gallery picture is copied, scaled down, into a file of the app's.
                new ReceiveUriScaledBitmapTask(this).execute(imageUtils, data.getData());
            }
        } else if (requestCode == REQUEST_PLACE) {
            // The 0 defaults apply only if the extras are missing.
            lat = data.getDoubleExtra("lat", 0);
            lng = data.getDoubleExtra("lng", 0);
            placed = true;
            txtPlace.setText(String.format("Vị trí: %.5f, %.5f", lat, lng));
        }
    }

    @Override
    public void onUriScaledBitmapReceived(Uri uri) {
        // A null uri from the scaling task adds nothing.
        if (uri != null) {
            putPicture(uri.toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == AdapterChoosePicture.REQUEST_CHECK_READ_OK || requestCode == AdapterChoosePicture.MY_REQUEST_CODE) {
            // Counts as granted only when at least one result came back and all results are
            // granted; an empty array, as after a cancelled dialog, counts as refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The pick is not retried here; the user is asked to choose again.
            ToastUtils.longToast(granted ? "Đã cấp quyền, hãy chọn ảnh lại" : "Cần cấp quyền để chọn ảnh");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; the event still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
