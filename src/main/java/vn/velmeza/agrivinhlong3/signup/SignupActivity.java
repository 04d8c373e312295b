/*
 * Shows a form that either registers a new user or, when the launching intent carries the isupdate
 * extra and a serialized user, edits that user, then sends the result through JsonResult. Location
 * is chosen through three cascading spinners: the district list for province id 86 is fetched on
 * create, choosing a district fetches its wards, and choosing a ward fetches its villages. Each
 * response replaces the matching list field and spinner adapter. In edit mode the isInit flag
 * mutes the spinner listeners while the saved district, ward and village are restored one request
 * after another, and it is cleared when that chain ends or fails. An avatar can be picked, scaled
 * by ReceiveUriScaledBitmapTask, cropped square into a cache file and uploaded before the user
 * data is sent, with the upload reply saved as the avatar value.
 */
package vn.velmeza.agrivinhlong3.signup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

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

import vn.velmeza.agrivinhlong3.BaseActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.District;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.User;
import vn.velmeza.agrivinhlong3.object.Village;
import vn.velmeza.agrivinhlong3.object.Ward;

public class SignupActivity extends BaseActivity implements ReceiveUriScaledBitmapTask.ReceiveUriScaledBitmapListener {
    /**
     * Gson needs these captured generic types to turn the server's items JSON into typed lists,
     * since a class literal cannot carry the List element type.
     */
    private static Type typeDistrict = new TypeToken<List<District>>() {
    }.getType();
    private static Type typeWard = new TypeToken<List<Ward>>() {
    }.getType();
    private static Type typeVillage = new TypeToken<List<Village>>() {
    }.getType();

    @Nullable
    @BindView(R.id.spinner_gen)
    protected Spinner spinnerGen;
    @Nullable
    @BindView(R.id.spinnerPermission)
    protected Spinner spinnerPermission;

    @Nullable
    @BindView(R.id.spinnerDistrict)
    protected Spinner spinnerDistrict;

    @Nullable
    @BindView(R.id.spinnerWard)
    protected Spinner spinnerWard;

    @Nullable
    @BindView(R.id.spinnerVillage)
    protected Spinner spinnerVillage;
    @Nullable
    @BindView(R.id.password_edittext)
    protected EditText passEditText;
    @Nullable
    @BindView(R.id.full_name_edittext)
    protected EditText fullnameEditText;
    @Nullable
    @BindView(R.id.area_edittext)
    protected EditText areaEditText;
    @Nullable
    @BindView(R.id.phone_edittext)
    protected EditText phoneEditText;
    @Nullable
    @BindView(R.id.email_edittext)
    protected EditText emailEditText;
    @Nullable
    @BindView(R.id.address_edittext)
    protected EditText addressEditText;
    @Nullable
    @BindView(R.id.imgavt)
    protected ImageView imgAvatar;
    @Nullable
    @BindView(R.id.login_email_button)
    protected Button btnLogin;
    /**
     * Target file of the latest crop; set by startCropActivity and read by handleCrop for the
     * preview and by uploadAvatar for the upload.
     */
    private Uri outputUri;
    /**
     * Starts the image picker and decodes bitmaps; it is created in onCreate, before any click can
     * reach it.
     */
    private ImageUtils imageUtils;

    /**
     * Each text watcher clears the error mark that sign-up validation put on its field as soon as
     * the user edits that field.
     */
    @OnTextChanged(R.id.full_name_edittext)
    void onTextChangedFullName(CharSequence text) {
        fullnameEditText.setError(null);
    }

    @OnTextChanged(R.id.password_edittext)
    void onTextChangedPass(CharSequence text) {
        passEditText.setError(null);
    }

    @OnTextChanged(R.id.phone_edittext)
    void onTextChangedPhone(CharSequence text) {
        phoneEditText.setError(null);
    }

    @OnTextChanged(R.id.email_edittext)
    void onTextChangedEmail(CharSequence text) {
        emailEditText.setError(null);
    }

    @OnTextChanged(R.id.area_edittext)
    void onTextChangedArea(CharSequence text) {
        areaEditText.setError(null);
    }

    @OnClick(R.id.imgavt)
    void avt(View v) {
        changeAvatarOnClick();
    }

    @OnClick(R.id.login_email_button)
    void signup(View v) {
        // validate
        String passText = passEditText.getText().toString();
        String fullname = fullnameEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        emailEditText.getText().toString();
        String area = areaEditText.getText().toString();
        // Validation gets both the views, so it can mark errors on them, and their texts, plus
        // isUpdate. The district, ward and village ids must then each pass checkDataInput in that
        // order, and the first one that fails shows a toast naming the level still to choose.
        if (new ValidationUtils(this).isSignUpDataValid(
                fullnameEditText,
                passEditText,
                phoneEditText,
                areaEditText,
                fullname,
                passText,
                phone,
                area,isUpdate)) {
            // do register
            if (ValidationUtils.checkDataInput(idDistrict)) {
                if (ValidationUtils.checkDataInput(idWard)) {
                    if (ValidationUtils.checkDataInput(idVillage)) {
                        // A freshly cropped avatar is uploaded first, and register runs from the
                        // upload callback with the server reply as the avatar; otherwise the user
                        // is sent with an empty avatar.
                        if (isUpload) {
                            uploadAvatar();
                        } else {
                            register("");
                        }
                        // The progress indicator appears after the request is queued; the JSON and
                        // error callbacks of the upload and of register hide it again.
                        showProgress();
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

    /**
     * Each list is replaced on every fetch and indexed by spinner position in register and in the
     * listeners, so it must stay in step with its spinner's current adapter.
     */
    private List<District> districtList;
    private List<Ward> wardList;
    private List<Village> villageList;
    /**
     * True when opened with the isupdate extra; it decides between editing the intent's user and
     * creating a new one.
     */
    private boolean isUpdate;
    /**
     * Ids of the current location choice. The spinner listeners fill them, or the saved InfoUser
     * does during the edit-mode restore, and a level with no data sets them to "0" or an empty
     * string.
     */
    private String idDistrict;
    private String idWard;
    private String idVillage;
    /**
     * In edit mode this holds the user parsed from the intent, and register updates it in place;
     * in sign-up mode register replaces it with a new User.
     */
    private User user;
    private InfoUser infoUser;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The flag must be read before initData and initSpinner, which both branch on it.
        isUpdate = getIntent().getBooleanExtra("isupdate", false);
        imageUtils = new ImageUtils(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Views are bound here, so no code before this call may touch a bound field.
        activateButterKnife();
        if (isUpdate) {
            setTitle(R.string.auth_update_title);
            // Raised before initSpinner starts the district request, so the selection events
            // caused by restoring saved choices do not start their own ward and village fetches.
            isInit = true;
            btnLogin.setText("Thay đổi");
        } else {
            setTitle(R.string.auth_sign_up_title);
        }
        // initData parses user and infoUser, which the permission selection in initSpinner and the
        // district callback read, so it has to run first.
        if (isUpdate) {
            initData();
        }
        initSpinner();
        initListener();

    }

    /**
     * Edit-mode restore guard: while true the spinner listeners ignore selections. getWard or
     * getVillage clears it when the restore chain ends, finds no data, or fails.
     */
    private boolean isInit;

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Start SignupActivity
     */
    public static void start(Context context) {
        // Opens the screen without the isupdate extra, so it runs in sign-up mode.
        Intent intent = new Intent(context, SignupActivity.class);
        context.startActivity(intent);
    }

    private void activateButterKnife() {
        ButterKnife.bind(this);
    }

    private void uploadAvatar() {
        // Only reached when isUpload is set, and handleCrop sets that only after a crop that wrote
        // outputUri.
        File f = new File(outputUri.getPath());
        Utils.upLoad(SignupActivity.this, f.getAbsolutePath(), new Utils.GetSuccess() {
            @Override
            public void onPostExcute(JSONObject response) {

            }

            @Override
            public void onPostExcute(String imgPath, String response) {
                // The second argument from Utils.upLoad is passed on as the avatar value saved
                // with the user.
                register(response);
            }

            @Override
            public void onError(VolleyError response) {
                // On failure the user is not sent; only the progress indicator is cleared.
                hideProgress();
            }
        });
    }

    /**
     * Fills the form from the user extra. Its infouser field is itself a JSON string, parsed a
     * second time into InfoUser.
     */
    private void initData() {
        // The password field is hidden when editing.
        passEditText.setVisibility(View.GONE);
        // The gender adapter is set here in edit mode because the selection below needs it;
        // initSpinner sets it only for sign-up.
        spinnerGen.setAdapter(new ArrayAdapter(SignupActivity.this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Nam", "Nữ"}));
        user = new Gson().fromJson(getIntent().getStringExtra("user"), User.class);
        infoUser = new Gson().fromJson(user.getInfouser(), InfoUser.class);
        fullnameEditText.setText(infoUser.getTen());
        phoneEditText.setText(infoUser.getSdt());
        emailEditText.setText(infoUser.getEmail());
        areaEditText.setText(infoUser.getDientich());
        addressEditText.setText(infoUser.getDiachi());
        // A gender equal to Nam, ignoring case, selects position 0; any other value that passes
        // checkDataInput selects position 1.
        if (ValidationUtils.checkDataInput(infoUser.getGioitinh())) {
            if (infoUser.getGioitinh().equalsIgnoreCase("Nam")) {
                spinnerGen.setSelection(0);
            } else {
                spinnerGen.setSelection(1);
            }
        }
        // The stored avatar value goes through Utils.convertString before Glide loads it into the
        // preview.
        if (ValidationUtils.checkDataInput(infoUser.getAvatar())) {
            Glide.with(this).load(Utils.convertString(infoUser.getAvatar())).into(imgAvatar);
        }
    }


    /**
     * Builds the user from the form and sends it as an update or as a new registration; avt is the
     * upload reply or an empty string.
     */
    private void register(final String avt) {
        Log.e("click ", "ok");
        if (!isUpdate) {
            user = new User();
        }
        // A new InfoUser is built instead of reusing the one loaded in initData, so only the
        // values set below are sent; this local name hides the field within this method.
        InfoUser infoUser = new InfoUser();
        // The phone number doubles as the username.
        user.setUsername(phoneEditText.getText().toString());
        user.setPassword(passEditText.getText().toString());
        // Spinner positions map to permission codes with positions 1 and 2 swapped: position 1
        // gives 2 and position 2 gives 1. initSpinner applies the reverse mapping when editing.
        switch (spinnerPermission.getSelectedItemPosition()) {
            case 0:
                user.setPermission(0);
                break;
            case 1:
                user.setPermission(2);
                break;
            case 2:
                user.setPermission(1);
                break;
            case 3:
                user.setPermission(3);
                break;
            case 4:
                user.setPermission(4);
                break;
        }
        // A blank area is sent as 0.
        if (!ValidationUtils.checkDataInput(areaEditText.getText().toString())) {
            infoUser.setDientich("0");

        } else {
            infoUser.setDientich(areaEditText.getText().toString());

        }
        infoUser.setAvatar(avt);
        infoUser.setSdt(phoneEditText.getText().toString());
        infoUser.setTen(fullnameEditText.getText().toString());
        infoUser.setEmail(emailEditText.getText().toString());
        // Province name and id are fixed and match the 86 passed to getDistrict.
        infoUser.setTinh("Vĩnh Long");
        infoUser.setIdtinh("86");
        if (spinnerGen.getSelectedItemPosition() == 0) {
            infoUser.setGioitinh("Nam");
        } else {
            infoUser.setGioitinh("Nữ");
        }
        infoUser.setDiachi(addressEditText.getText().toString());
        infoUser.setIdxa(this.idWard);
        infoUser.setIdap(this.idVillage);
        infoUser.setIdhuyen(idDistrict);
        // Position 0 of the ward and village spinners is saved as a single space. Any other
        // position is saved as that entry's type and name joined by a space.
        if (this.spinnerWard.getSelectedItemPosition() == 0) {
            infoUser.setXa(" ");
        } else {
            infoUser.setXa(wardList.get(this.spinnerWard.getSelectedItemPosition()).getType() + " " + wardList.get(this.spinnerWard.getSelectedItemPosition()).getName());
        }

        if (this.spinnerVillage.getSelectedItemPosition() == 0) {
            infoUser.setAp(" ");
        } else {
            infoUser.setAp(villageList.get(this.spinnerVillage.getSelectedItemPosition()).getType() + " " + villageList.get(this.spinnerVillage.getSelectedItemPosition()).getName());
        }
        // The district text has no placeholder case and is read from districtList at the selected
        // position.
        infoUser.setHuyen(districtList.get(this.spinnerDistrict.getSelectedItemPosition()).getType() + " " + districtList.get(this.spinnerDistrict.getSelectedItemPosition()).getName());
        Log.e("info ", this.spinnerDistrict.getSelectedItemPosition() + " " + idDistrict);
        // The InfoUser is stored on the user as a JSON string, the same form that initData parses.
        user.setInfouser(new Gson().toJson(infoUser));
        if (isUpdate) {
            JsonResult.updateUserAdmin(this, user, new JsonResult.GetSuccess() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    int responseCode = response.getInt("code");
                    // Code 1000 writes the updated user as JSON into the user extra of the
                    // launching intent, returns it with RESULT_OK and closes the screen. The other
                    // listed codes show a toast, and unlisted codes only hide the progress.
                    switch (responseCode) {
                        case 1000:
                            ToastUtils.longToast("Thay đổi thông tin thành công");
                            Intent i = getIntent();
                            i.putExtra("user", new Gson().toJson(user));
                            setResult(RESULT_OK, i);
                            finish();
                            break;

                        case 1002:
                            ToastUtils.longToast(getString(R.string.login_is_exist));
                            break;
                        case 1003:
                            ToastUtils.longToast(getString(R.string.login_not_exist));
                            break;
                        case 9999:
                            ToastUtils.longToast("Thay đổi thông tin thất bại");
                            break;
                        case 9998:
                            ToastUtils.longToast(getString(R.string.session_time_out));
                            break;
                    }
                    hideProgress();
                }

                @Override
                public void onResponse(String response) throws JSONException {

                }

                @Override
                public void onError(VolleyError response) throws JSONException {
                    hideProgress();
                }
            });
        } else {
            JsonResult.register(this, user, new JsonResult.GetSuccess() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    int responseCode = response.getInt("code");
                    // Code 1000 closes the screen after a toast; 1002, 1003 and 9998 only show a
                    // toast; any code hides the progress after the switch.
                    switch (responseCode) {
                        case 1000:
                            ToastUtils.longToast("Thêm mới thành công");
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
                    hideProgress();
                }

                @Override
                public void onResponse(String response) throws JSONException {

                }

                @Override
                public void onError(VolleyError response) throws JSONException {
                    hideProgress();
                }
            });
        }
    }


    /**
     * Fills the permission spinner, selects the saved permission in edit mode, and starts the
     * district fetch for province id 86 that begins the location cascade.
     */
    private void initSpinner() {
        this.spinnerPermission.setAdapter(new ArrayAdapter(SignupActivity.this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Admin", "Cộng tác viên", "Thành viên", "Super", "Doanh nghiệp"}));
        if (isUpdate) {
            // Reverse of the mapping in register: codes 1 and 2 select positions 2 and 1, and
            // other codes are used directly as positions, so 4 selects position 4.
            if (user.getPermission() == 0) {
                spinnerPermission.setSelection(0);
            } else if (user.getPermission() == 1) {
                spinnerPermission.setSelection(2);
            } else if (user.getPermission() == 2) {
                spinnerPermission.setSelection(1);
            } else {
                spinnerPermission.setSelection(user.getPermission());
            }
        } else {
            this.spinnerGen.setAdapter(new ArrayAdapter(SignupActivity.this, android.R.layout.simple_spinner_dropdown_item, new String[]{"Nam", "Nữ"}));
        }
        JsonResult.getDistrict(getApplicationContext(), "86", new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                int responseCode = response.getInt("code");
                // Only code 1000 with a non-empty items list fills the spinner. An empty list or
                // any other code installs an empty adapter, and only the empty-list case shows the
                // no-data toast.
                if (responseCode == 1000) {
                    districtList = new Gson().fromJson(response.getJSONObject("data").getString("items"),
                            typeDistrict);
                    if (districtList != null && districtList.size() > 0) {
                        spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(getApplicationContext(), R.layout.item_district, districtList, false));
                        // In edit mode the saved district is looked up by id, ignoring case. A
                        // match is selected and its wards are fetched directly, because isInit
                        // mutes the listener; with no match, no ward request starts.
                        if (isUpdate) {
                            idDistrict = infoUser.getIdhuyen();
                            for (int i = 0; i < districtList.size(); i++) {
                                if (districtList.get(i).getDistrictid().equalsIgnoreCase(idDistrict)) {
                                    spinnerDistrict.setSelection(i);
                                    getWard(idDistrict);
                                    break;
                                }
                            }
                        }
                    } else {
                        districtList = new ArrayList<>();
                        spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(getApplicationContext(), R.layout.item_district, districtList, false));
                        ToastUtils.longToast("Không có dữ liệu");
                    }
                } else {
                    districtList = new ArrayList<>();
                    spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(getApplicationContext(), R.layout.item_district, districtList, false));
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
     * Once isInit is false, the listeners drive the cascade: a district choice fetches its wards,
     * a ward choice fetches its villages, and a village choice only records its id. Each reads its
     * list at the chosen position, so the list must match the adapter that raised the event.
     */
    private void initListener() {
        this.spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isInit) {
                    idDistrict = districtList.get(i).getDistrictid();
                    getWard(idDistrict);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.spinnerWard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isInit) {
                    idWard = wardList.get(i).getWardid();
                    getVillage(idWard);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.spinnerVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isInit) {
                    idVillage = villageList.get(i).getId() + "";

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fetches the wards of a district and installs them with a fresh adapter. During the edit-mode
     * restore it also selects the saved ward and chains on to getVillage.
     */
    private void getWard(final String districtid) {
        JsonResult.getWard(getApplicationContext(), districtid, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                int responseCode = response.getInt("code");
                if (responseCode == 1000) {
                    wardList = new Gson().fromJson(response.getJSONObject("data").getString("items"),
                            typeWard);
                    if (wardList != null && wardList.size() > 0) {
                        spinnerWard.setAdapter(new AdapterSpinnerWard(getApplicationContext(), R.layout.item_district, wardList, true));
                        if (isUpdate) {
                            idWard = infoUser.getIdxa();
                            Log.e("isinit 2", isInit + " ");
                            // The saved ward is matched by id, ignoring case. A match selects it
                            // and fetches its villages, which keeps isInit raised until getVillage
                            // ends the restore.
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
                                // Without the saved ward no village request follows to end the
                                // first load.
                                if (!ishave) {
                                    isInit = false;
                                }
                            }
                        } else {
                            // In sign-up mode the id is reset to 0 for the new list; the ward
                            // listener overwrites it when a selection event arrives.
                            idWard = "0";
                        }
                    } else {
                        // With no wards or a code other than 1000, the id becomes 0, the list is
                        // emptied and the restore guard is dropped, so a later district choice
                        // works normally.
                        idWard = "0";
                        wardList = new ArrayList<>();
                        isInit = false;
                        spinnerWard.setAdapter(new AdapterSpinnerWard(getApplicationContext(), R.layout.item_district, wardList, true));
                    }

                } else {
                    idWard = "0";
                    wardList = new ArrayList<>();
                    isInit = false;
                    spinnerWard.setAdapter(new AdapterSpinnerWard(getApplicationContext(), R.layout.item_district, wardList, true));

                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                // On a request error the ward id becomes an empty string rather than 0 and the
                // guard is dropped; the old list and adapter stay in place.
                idWard = "";
                isInit = false;
            }
        });

    }

    /**
     * Fetches the villages of a ward. This is the last link of the cascade, and in edit mode the
     * place where a successful restore ends.
     */
    private void getVillage(String idward) {
        JsonResult.getVillage(getApplicationContext(), idward, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                int responseCode = response.getInt("code");
                if (responseCode == 1000) {
                    villageList = new Gson().fromJson(response.getJSONObject("data").getString("items"),
                            typeVillage);
                    if (villageList != null && villageList.size() > 0) {
                        spinnerVillage.setAdapter(new AdapterSpinnerVillage(getApplicationContext(), R.layout.item_district, villageList, true));
                        if (isUpdate) {
                            Log.e("isinit", isInit + " ");
                            // The saved village is selected when its id matches, ignoring case;
                            // isInit is then cleared in edit mode whether or not a match was
                            // found.
                            if (isInit) {
                                idVillage = infoUser.getIdap();
                                for (int i = 0; i < villageList.size(); i++) {
                                    if (villageList.get(i).getId().equalsIgnoreCase(idVillage)) {
                                        spinnerVillage.setSelection(i);
                                        break;
                                    }
                                }

                            }
                            isInit = false;
                        } else {
                            // In sign-up mode the id resets to 0 for the new list until a
                            // selection event from the listener replaces it.
                            idVillage = "0";
                        }
                    } else {
                        // No villages, a code other than 1000, or a request error all leave the id
                        // at 0, an empty list and adapter, and the guard cleared.
                        idVillage = "0";
                        villageList = new ArrayList<>();
                        isInit = false;
                        spinnerVillage.setAdapter(new AdapterSpinnerVillage(getApplicationContext(), R.layout.item_district, villageList, true));

                    }

                } else {
                    idVillage = "0";
                    villageList = new ArrayList<>();
                    isInit = false;
                    spinnerVillage.setAdapter(new AdapterSpinnerVillage(getApplicationContext(), R.layout.item_district, villageList, true));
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
                spinnerVillage.setAdapter(new AdapterSpinnerVillage(getApplicationContext(), R.layout.item_district, villageList, true));
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A crop result goes to handleCrop. A picked image with RESULT_OK is scaled by
        // ReceiveUriScaledBitmapTask, which calls back onUriScaledBitmapReceived.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == ImageUtils.REQUEST_IMAGE && resultCode == RESULT_OK) {
            final Uri originalUri = data.getData();
            if (originalUri != null) {
                // Shown while scaling; onUriScaledBitmapReceived hides it before cropping starts.
                showProgress();
                new ReceiveUriScaledBitmapTask(this).execute(imageUtils, originalUri);
            }
        }
        // The superclass still sees every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A successful crop marks the avatar for upload and previews the file at outputUri, and a crop
     * error shows the library's message. Any other result code, such as a cancel, changes nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            isUpload = true;
            imgAvatar.setImageBitmap(imageUtils.getBitmap(outputUri));

        } else if (resultCode == Crop.RESULT_ERROR) {
            DialogUtils.showLong(this, Crop.getError(result).getMessage());
        }
    }

    private void startCropActivity(Uri originalUri) {
        // The output file name in the cache directory is fixed, so each crop overwrites the
        // previous file and outputUri points at the latest crop.
        outputUri = Uri.fromFile(new File(getCacheDir(), Crop.class.getName()));

        // The crop is forced to a square, and its result comes back through onActivityResult with
        // Crop.REQUEST_CROP.
        new Crop(originalUri).output(outputUri).asSquare().start(this);
    }

    @Override
    public void onUriScaledBitmapReceived(Uri uri) {
        // The indicator shown when scaling began is hidden before the scaled image goes to the
        // crop screen.
        hideProgress();
        startCropActivity(uri);
    }

    // avatar
    private boolean isUpload;

    public void changeAvatarOnClick() {
        // Opens the image picker; its result comes back through onActivityResult as
        // ImageUtils.REQUEST_IMAGE.
        imageUtils.getImage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts like the back button; the superclass call still runs for
        // every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
