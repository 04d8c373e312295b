/*
 * Lets the user edit the profile that is stored as JSON in Config, then sends it to the server.
 * onCreate fills the form from that JSON and fetches the districts for province id "86". Each
 * fetch chains to the next: districts to wards to villages, preselecting the saved location while
 * isInit is true. After that, the spinner listeners drive the same chain. Accept validates the
 * form, uploads a cropped avatar first if one was picked, then calls register. Picking an avatar
 * goes from ImageUtils.getImage through onActivityResult, ReceiveUriScaledBitmapTask,
 * startCropActivity and handleCrop, which sets isUpload.
 */
package vn.velmeza.agrivinhlong3.main.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import config.Config;
import config.ImageUtils;
import config.JsonResult;

import config.ReceiveUriScaledBitmapTask;
import config.SildeDateTime.DialogUtils;
import config.ToastUtils;
import config.Utils;
import config.ValidationUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.District;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.User;
import vn.velmeza.agrivinhlong3.object.Village;
import vn.velmeza.agrivinhlong3.object.Ward;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerDistrict;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerVillage;
import vn.velmeza.agrivinhlong3.signup.AdapterSpinnerWard;

/**
 * Registered as an activity even though the name says fragment; it implements the scaled-bitmap
 * listener so the background image task can hand the picked Uri back for cropping.
 */
public class UpdateProfileFragment extends AppCompatActivity implements ReceiveUriScaledBitmapTask.ReceiveUriScaledBitmapListener {
    private Button btnAccept, btnCancel;
    private Context context;
    private List<District> districtList;
    private List<Ward> wardList;
    private List<Village> villageList;
    /**
     * True from init until the first village lookup finishes or a ward lookup fails; while true,
     * spinner callbacks are ignored so that preselecting saved values does not restart the
     * lookups.
     */
    private boolean isInit;
    private Spinner spinnerDistrict, spinnerVillage, spinnerWard, spinnerGender;
    private EditText edtName, edtAddress, edtEmail, edtPhone, edtArea;
    /**
     * The district, ward and village ids checked by the Accept handler; they are set from the
     * saved profile, from spinner picks, or to "0" or "" when a lookup returns nothing.
     */
    private String idDistrict;
    private String idWard;
    private ImageView imgAvatar;
    /**
     * Set only by a successful crop; it decides whether Accept uploads a new avatar or reuses the
     * saved avatar path.
     */
    private boolean isUpload;
    private String idVillage;
    private InfoUser infoUser;
    private ImageUtils imageUtils;
    /**
     * The cache file the crop writes to; it is set in startCropActivity, and both handleCrop and
     * uploadAvatar read it.
     */
    private Uri outputUri;
    /**
     * Gson cannot see generic element types at runtime, so these anonymous TypeToken subclasses
     * capture List<District>, List<Ward> and List<Village> for deserializing the "items" arrays.
     */
    private static Type typeDistrict = new TypeToken<List<District>>() {
    }.getType();
    private static Type typeWard = new TypeToken<List<Ward>>() {
    }.getType();
    private static Type typeVillage = new TypeToken<List<Village>>() {
    }.getType();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cập nhật thông tin cá nhân");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Lifts every StrictMode thread restriction for this thread, so disk or network work on
        // the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.fragment_edit_profile);
        // The order matters: initData needs the views found by init, and initSpinner reads
        // infoUser, which initData loads.
        init();
        initData();
        initSpinner();
        initListener();
    }


    private void init() {
        isInit = true;
        context = this;
        imageUtils = new ImageUtils(this);
        spinnerDistrict = (Spinner) findViewById(R.id.spinnerDistrict);
        spinnerVillage = (Spinner) findViewById(R.id.spinnerVillage);
        spinnerWard = (Spinner) findViewById(R.id.spinnerWard);
        spinnerGender = (Spinner) findViewById(R.id.spinner_gen);
        edtArea = (EditText) findViewById(R.id.area_edittext);
        edtEmail = (EditText) findViewById(R.id.email_edittext);
        edtName = (EditText) findViewById(R.id.full_name_edittext);
        edtAddress = (EditText) findViewById(R.id.address_edittext);
        edtPhone = (EditText) findViewById(R.id.phone_edittext);
        imgAvatar = (ImageView) findViewById(R.id.imgavt);
        btnAccept = (Button) findViewById(R.id.btnok);
        btnCancel = (Button) findViewById(R.id.btncancel);
    }

    private void initData() {
        spinnerGender.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Nam", "Nữ"}));
        // The stored name entry holds the whole profile as JSON; register writes it back through
        // saveName after a successful update.
        infoUser = new Gson().fromJson(Config.getInstance().getName(), InfoUser.class);
        edtName.setText(infoUser.getTen());
        edtPhone.setText(infoUser.getSdt());
        edtEmail.setText(infoUser.getEmail());
        edtArea.setText(infoUser.getDientich());
        edtAddress.setText(infoUser.getDiachi());
        // When checkDataInput accepts the saved gender, "Nam" in any letter case selects position
        // 0 and any other value selects position 1.
        if (ValidationUtils.checkDataInput(infoUser.getGioitinh())) {
            if (infoUser.getGioitinh().equalsIgnoreCase("Nam")) {
                spinnerGender.setSelection(0);
            } else {
                spinnerGender.setSelection(1);
            }
        }
        if (ValidationUtils.checkDataInput(infoUser.getAvatar())) {
            // Utils.convertString turns the stored avatar value into something Glide can load;
            // with no avatar, the layout's image stays.
            Glide.with(context).load(Utils.convertString(infoUser.getAvatar())).into(imgAvatar);
        }
    }

    /**
     * Uploads the cropped file at outputUri. Only the string callback continues, handing the
     * server's file path to register; the JSON and error callbacks do nothing, so a failed upload
     * sends no profile update.
     */
    private void uploadAvatar() {
        File f = new File(outputUri.getPath());
        Utils.upLoad(context, f.getAbsolutePath(), new Utils.GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {

            }

            @Override
            public void onPostExcute(String respone, String filePath) {
                register(filePath);
            }

            @Override
            public void onError(VolleyError response) {

            }
        });
    }

    /**
     * Builds a new InfoUser from the form and the selected list entries, serializes it into
     * User.infouser, and posts it. Ward and village at position 0 count as no choice and are sent
     * as a single space. A chosen entry is sent as its type and name joined by a space, so type
     * "A" and name "B" give "A B". The district entry is always read by position, and the province
     * is fixed to the same id "86" that initSpinner uses.
     */
    private void register(String avt) {
        final User user = new User();
        final InfoUser infoUser = new InfoUser();
        infoUser.setAvatar(avt);
        infoUser.setSdt(edtPhone.getText().toString());
        infoUser.setTen(edtName.getText().toString());
        infoUser.setEmail(edtEmail.getText().toString());
        if (spinnerVillage.getSelectedItemPosition() == 0) {
            infoUser.setAp(" ");
        } else {
            infoUser.setAp(villageList.get(spinnerVillage.getSelectedItemPosition()).getType() + " " + villageList.get(spinnerVillage.getSelectedItemPosition()).getName());
        }
        infoUser.setHuyen(districtList.get(spinnerDistrict.getSelectedItemPosition()).getType() + " " + districtList.get(spinnerDistrict.getSelectedItemPosition()).getName());
        infoUser.setTinh("Vĩnh Long");
        infoUser.setIdtinh("86");
        infoUser.setIdxa(idWard);
        infoUser.setIdap(idVillage);
        infoUser.setDiachi(edtAddress.getText().toString());
        infoUser.setIdhuyen(idDistrict);
        if (spinnerGender.getSelectedItemPosition() == 0) {
            infoUser.setGioitinh("Nam");
        } else {
            infoUser.setGioitinh("Nữ");
        }
        if (spinnerWard.getSelectedItemPosition() != 0) {
            infoUser.setXa(wardList.get(spinnerWard.getSelectedItemPosition()).getType() + " " + wardList.get(spinnerWard.getSelectedItemPosition()).getName());
        } else {
            infoUser.setXa(" ");
        }
        infoUser.setDientich(edtArea.getText().toString());
        // The profile goes to the server as one JSON string inside User; on success, this same
        // string becomes the locally stored profile.
        user.setInfouser(new Gson().toJson(infoUser));
        JsonResult.updateUser(context, user, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Only the codes 1000, 1002, 1003 and 9998 get a reaction; any other code leaves
                // the screen open without a message.
                int code = response.getInt("code");
                switch (code) {
                    case 1000:
                        ToastUtils.longToast("Cập nhật thành công");
                        // Saves the submitted JSON locally so the next screen sees the new profile
                        // without fetching it again.
                        Config.getInstance().saveName(user.getInfouser());
                        Intent intent = getIntent();
                        // Cancel sends this same RESULT_OK result with extra "id" 1, so the caller
                        // cannot tell a save from a cancel by the result alone.
                        intent.putExtra("id", 1);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 1002:
                        ToastUtils.longToast(getString(R.string.login_is_exist));
                        break;
                    case 1003:
                        ToastUtils.longToast(getString(R.string.login_not_exist));
                        break;
                    case 9998:
                        ToastUtils.longToast(getString(R.string.session_time_out));
                        break;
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

    /**
     * Fetches the districts for province "86". On code 1000 with a non-empty list, it selects the
     * district whose id matches the saved idhuyen (case-insensitive) and loads its wards. With no
     * match, it loads the first district's wards, but idDistrict keeps the saved value. An empty
     * list or another code gives an empty spinner and leaves idDistrict unchanged.
     */
    private void initSpinner() {
        JsonResult.getDistrict(context, "86", new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    districtList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeDistrict);
                    if (districtList != null && districtList.size() > 0) {
                        spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context, R.layout.item_district, districtList, false));
                        idDistrict = infoUser.getIdhuyen();
                        boolean ishave = false;
                        for (int i = 0; i < districtList.size(); i++) {
                            if (districtList.get(i).getDistrictid().equalsIgnoreCase(idDistrict)) {
                                spinnerDistrict.setSelection(i);
                                getWard(idDistrict);
                                ishave = true;
                                break;
                            }
                        }
                        if (!ishave) {
                            getWard(districtList.get(0).getDistrictid());
                        }
                    } else {
                        districtList = new ArrayList<>();
                        spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context, R.layout.item_district, districtList, false));
                    }

                } else {
                    districtList = new ArrayList<>();
                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(context, R.layout.item_district, districtList, false));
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

    /**
     * Accept checks name, phone and area first, then the district, ward and village ids in that
     * order; the first id that fails shows a toast naming the missing level.
     */
    private void initListener() {
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidationUtils validationUtils = new ValidationUtils(context);
                if (validationUtils.isUpdateDataValid(edtName, edtPhone, edtArea, edtName.getText().toString(), edtPhone.getText().toString(), edtArea.getText().toString())) {
                    if (ValidationUtils.checkDataInput(idDistrict)) {
                        if (ValidationUtils.checkDataInput(idWard)) {
                            if (ValidationUtils.checkDataInput(idVillage)) {
                                // A freshly cropped image must be uploaded so register gets its
                                // server path; otherwise the saved avatar path is sent unchanged.
                                if (isUpload) {
                                    uploadAvatar();
                                } else {
                                    register(infoUser.getAvatar());
                                }
                            } else {
                                ToastUtils.longToast("Chọn ấp");
                            }
                        } else {
                            ToastUtils.longToast("Chọn xã");
                        }
                    } else {
                        ToastUtils.longToast("Chọn huyện");
                    }

                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                intent.putExtra("id", 1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignored during initialization because initSpinner and getWard call setSelection
                // themselves; later picks update idDistrict and reload the wards.
                if (!isInit) {
                    idDistrict = districtList.get(position).getDistrictid();
                    getWard(idDistrict);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerWard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isInit) {
                    // A picked ward replaces idWard and reloads the villages, which in turn
                    // replace the village list and its spinner.
                    idWard = wardList.get(position).getWardid();
                    getVillage(idWard);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!isInit) {
                    // getId is concatenated with "" so idVillage is always a string, whatever type
                    // the getter returns.
                    idVillage = villageList.get(position).getId() + "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeAvatarOnClick();
            }
        });
    }

    /**
     * Loads the wards of a district into spinnerWard. idWard is first reset to the saved idxa.
     * Only while isInit is true does it select the matching ward and fetch its villages, or the
     * first ward's villages when none matches. An empty list or another code sets idWard to "0"
     * and clears isInit; an error sets it to "" instead.
     */
    private void getWard(String districtid) {
        JsonResult.getWard(context, districtid, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    wardList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeWard);
                    if (wardList != null && wardList.size() > 0) {
                        spinnerWard.setAdapter(new AdapterSpinnerWard(context, R.layout.item_district, wardList, true));
                        idWard = infoUser.getIdxa();
                        Log.e("isinit 2", isInit + " ");
                        if (isInit) {
                            boolean ishave = false;
                            for (int i = 0; i < wardList.size(); i++) {
                                if (wardList.get(i).getWardid().equalsIgnoreCase(idWard)) {
                                    spinnerWard.setSelection(i);
                                    ishave = true;
                                    getVillage(idWard);
                                    break;
                                }
                            }
                            if (!ishave) {
                                getVillage(wardList.get(0).getWardid());
                            }
                        }
                    } else {
                        idWard = "0";
                        wardList = new ArrayList<>();
                        // Clearing isInit here ends initialization early, since no village lookup
                        // will follow to clear it.
                        isInit = false;
                        spinnerWard.setAdapter(new AdapterSpinnerWard(context, R.layout.item_district, wardList, true));
                    }
                } else {
                    idWard = "0";
                    isInit = false;
                    wardList = new ArrayList<>();
                    spinnerWard.setAdapter(new AdapterSpinnerWard(context, R.layout.item_district, wardList, true));
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                // Unlike the "0" used for an empty list, the empty string here is what
                // checkDataInput sees on submit.
                idWard = "";
                isInit = false;
            }
        });
    }

    /**
     * Loads the villages of a ward. While isInit is true, it selects the village whose id matches
     * the saved idap. In every outcome isInit ends false, so this call closes the initial lookup
     * chain.
     */
    private void getVillage(String idward) {
        JsonResult.getVillage(context, idward, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    villageList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeVillage);
                    if (villageList != null && villageList.size() > 0) {
                        spinnerVillage.setAdapter(new AdapterSpinnerVillage(context, R.layout.item_district, villageList, true));
                        Log.e("isinit", isInit + " ");
                        if (isInit) {
                            idVillage = infoUser.getIdap();
                            for (int i = 0; i < villageList.size(); i++) {
                                // A saved idap that matches no village keeps its value in
                                // idVillage even though nothing is selected.
                                if (villageList.get(i).getId().equalsIgnoreCase(idVillage)) {
                                    spinnerVillage.setSelection(i);
                                    break;
                                }
                            }
                        }
                        isInit = false;
                    } else {
                        // A ward without villages gives "0", as a non-1000 code or an error does,
                        // so the submit check lets the profile be saved.
                        idVillage = "0";
                        villageList = new ArrayList<>();
                        isInit = false;
                        spinnerVillage.setAdapter(new AdapterSpinnerVillage(context, R.layout.item_district, villageList, true));
                    }
                } else {
                    idVillage = "0";
                    villageList = new ArrayList<>();
                    isInit = false;
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(context, R.layout.item_district, villageList, true));
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                idVillage = "0";
                villageList = new ArrayList<>();
                isInit = false;
                spinnerVillage.setAdapter(new AdapterSpinnerVillage(context, R.layout.item_district, villageList, true));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Crop results go to handleCrop whatever the result code; picked images continue only on
        // RESULT_OK with a non-null Uri, scaled in a background task that calls
        // onUriScaledBitmapReceived.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == ImageUtils.REQUEST_IMAGE && resultCode == RESULT_OK) {
            Uri originalUri = data.getData();
            if (originalUri != null) {
                new ReceiveUriScaledBitmapTask(this).execute(imageUtils, originalUri);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleCrop(int resultCode, Intent result) {
        // Only a successful crop marks the avatar for upload; a cancelled crop changes nothing,
        // and a crop error shows the library's message in a dialog.
        if (resultCode == RESULT_OK) {
            isUpload = true;
            imgAvatar.setImageBitmap(imageUtils.getBitmap(outputUri));
        } else if (resultCode == Crop.RESULT_ERROR) {
            DialogUtils.showLong(context, Crop.getError(result).getMessage());
        }
    }

    private void startCropActivity(Uri originalUri) {
        // The output file name is fixed to the Crop class name in the cache directory, so each
        // crop overwrites the previous one.
        outputUri = Uri.fromFile(new File(context.getCacheDir(), Crop.class.getName()));

        // asSquare fixes the crop frame to a 1:1 ratio before the crop activity starts.
        new Crop(originalUri).output(outputUri).asSquare().start(this);
    }

    @Override
    public void onUriScaledBitmapReceived(Uri originalUri) {
        startCropActivity(originalUri);
    }

    public void changeAvatarOnClick() {
        // Starts image selection; the result arrives in onActivityResult with
        // ImageUtils.REQUEST_IMAGE.
        imageUtils.getImage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like Back and sets no result, unlike the Cancel button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
