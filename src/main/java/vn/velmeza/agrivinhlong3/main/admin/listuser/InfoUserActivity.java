/*
 * Shows one user's stored profile and lets the viewer lock or unlock the account, edit the profile
 * in SignupActivity, or set a new password. The user arrives as JSON in the "user" extra, and its
 * infouser field is itself a JSON string parsed into InfoUser for display. onCreate parses the
 * user, binds the views, fills them, then attaches listeners, and that order matters because the
 * later steps use the bound view fields. The user field is shared state: the lock handler flips it
 * before sending and flips it back on failure, the password handler restores the old password only
 * on a network error, and a successful edit replaces it and refills every view.
 */
package vn.velmeza.agrivinhlong3.main.admin.listuser;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import config.Config;
import config.JsonResult;
import config.ToastUtils;
import config.Utils;
import config.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.User;
import vn.velmeza.agrivinhlong3.signup.SignupActivity;

public class InfoUserActivity extends AppCompatActivity {
    /**
     * Profile being shown; replaced after a successful edit and changed in place by the lock and
     * password handlers.
     */
    private User user;
    /**
     * Request code for the edit screen; onActivityResult reloads only when it sees this code
     * together with RESULT_OK.
     */
    public static final int REQUEST = 235;
    private ImageView imgAVT;
    private TextView txtArea;
    private TextView txtDistrict;
    private TextView txtEmail;
    private TextView txtName;
    private TextView txtPhone;
    private TextView txtGender;
    private TextView txtPermission;
    private TextView txtProvince;
    private TextView txtVillage;
    private TextView txtAddress;
    private TextView txtWard;
    private Button btnLock;
    private Button btnPassword;
    private Button btnUpdate;
    /**
     * Block hidden by initData when the session's permission is 3; nothing here makes it visible
     * again.
     */
    private LinearLayout layout;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_user);
        // Turns on the up arrow, which onOptionsItemSelected treats as Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Gson returns null for a null string, so a missing "user" extra leaves user null and
        // initData fails on it.
        user = new Gson().fromJson(getIntent().getStringExtra("user"), User.class);
        // Views must be bound first because initData and initListener both read these fields.
        initView();
        initData();
        initListener();
    }
    private void initView() {
        txtArea = (TextView) findViewById(R.id.area_edittext);
        txtDistrict = (TextView) findViewById(R.id.txtdistrict);
        txtEmail = (TextView) findViewById(R.id.email_edittext);
        txtName = (TextView) findViewById(R.id.full_name_edittext);
        txtPhone = (TextView) findViewById(R.id.phone_edittext);
        txtGender = (TextView) findViewById(R.id.txtgentle);
        txtPermission = (TextView) findViewById(R.id.txtpermission);
        txtProvince = (TextView) findViewById(R.id.province_edittext);
        txtVillage = (TextView) findViewById(R.id.txtvillage);
        txtAddress = (TextView) findViewById(R.id.txtaddress);
        txtWard = (TextView) findViewById(R.id.txtward);
        imgAVT = (ImageView) findViewById(R.id.imgavt);
        btnPassword = (Button) findViewById(R.id.btnpass);
        btnUpdate = (Button) findViewById(R.id.btnupdate);
        btnLock = (Button) findViewById(R.id.btnlock);
        layout = (LinearLayout) findViewById(R.id.lay);
    }
    private void initData() {
        // infouser holds a nested JSON string, so the contact and location fields need a second
        // parse into InfoUser.
        InfoUser infoUser=new Gson().fromJson(user.getInfouser(), InfoUser.class);
        // The label names the action a press will take: lock when the flag is 0, unlock otherwise.
        if (user.getLock() == 0) btnLock.setText("Khóa tài khoản");
        else btnLock.setText("Mở khóa tài khoản");
        txtWard.setText(infoUser.getXa());
        txtVillage.setText(infoUser.getAp());
        txtProvince.setText(infoUser.getTinh());
        txtPhone.setText(infoUser.getSdt());
        txtName.setText(infoUser.getTen());
        txtEmail.setText(infoUser.getEmail());
        txtDistrict.setText(infoUser.getHuyen());
        txtArea.setText(infoUser.getDientich());
        txtAddress.setText(infoUser.getDiachi());
        txtGender.setText(infoUser.getGioitinh());
        // Only codes 0 to 4 set a label; any other value leaves whatever text the view already
        // had, including a label from an earlier load.
        switch (user.getPermission()){
            case 0: txtPermission.setText("Admin"); break;
            case 1: txtPermission.setText("Thành viên"); break;
            case 2: txtPermission.setText("Cộng tác viên"); break;
            case 3: txtPermission.setText("Super"); break;
            case 4: txtPermission.setText("Doanh nghiệp"); break;
        }
        // The avatar loads only when checkDataInput accepts the value, so on a reload with no
        // avatar the previous image stays in place.
        if (ValidationUtils.checkDataInput(infoUser.getAvatar())) {
            Glide.with(getApplicationContext()).load(Utils.convertString(infoUser.getAvatar())).into(imgAVT);
        }
        // The check uses the signed-in session's permission, not the permission of the user being
        // shown.
        if (Config.getInstance().getUserPermision()== 3){
            layout.setVisibility(View.GONE);
        }
    }
    private void initListener() {
        imgAVT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the lock flag before sending, so the request carries the new state. The
                // button label follows it only on code 1000; on any other answer or an error the
                // flag goes back, so it matches the label again.
                if (user.getLock()==0) user.setLock(1);
                else user.setLock(0);
                // The whole User object is sent with the lock already flipped, and the outcome
                // arrives in one of the callbacks below.
                JsonResult.updateUserAdmin(getApplicationContext(), user, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(String jsonObject) throws JSONException {

                    }

                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // Code 1000 is success; 1002, 1003, 9999 and 9998 each show a message,
                        // 1001 shows none, and any unlisted code falls through silently to the
                        // rollback.
                        int code = response.getInt("code");
                        switch (code) {
                            case 1000:
                                ToastUtils.longToast("Thay đổi thông tin thành công");
                                // The label is recomputed from the flipped flag, so a lock that
                                // went from 0 to 1 now shows the unlock label.
                                if (user.getLock() == 0) btnLock.setText("Khóa tài khoản");
                                else btnLock.setText("Mở khóa tài khoản");
                                break;
                            case 1001:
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
                        // Every code except 1000, including 1001 and unlisted ones, undoes the
                        // flip, so the flag matches the unchanged label again.
                        if (code != 1000) {
                            if (user.getLock() == 0) user.setLock(1);
                            else user.setLock(0);
                        }
                    }

                    @Override
                    public void onError(VolleyError response) throws JSONException {
                        // A network or HTTP failure undoes the flip without showing any message.
                        if (user.getLock() == 0) user.setLock(1);
                        else user.setLock(0);
                    }
                });
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SignupActivity in update mode with the current user as JSON; the edited
                // copy comes back through onActivityResult.
                Intent i=new Intent(getApplicationContext(), SignupActivity.class);
                i.putExtra("isupdate",true);
                i.putExtra("user",new Gson().toJson(user));
                startActivityForResult(i,REQUEST);
            }
        });
        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPassword();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit replaces user, after which initData refills every field and the
        // lock label from the returned copy.
        if (requestCode==REQUEST&&resultCode==RESULT_OK){
            user=new Gson().fromJson(data.getStringExtra("user"),User.class);
            initData();
        }
    }

    protected void dialogPassword() {
        // The parent is null because the view is attached through setView on the builder instead.
        View promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_change_pass,null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        Button btnOk = (Button) promptsView.findViewById(R.id.btnok);
        Button btnCancel = (Button) promptsView.findViewById(R.id.btncancel);
        final EditText edtPas = (EditText) promptsView.findViewById(R.id.edtpass);
        // This handler and the cancel handler use the static alertDialog, which is assigned after
        // create further down, before any click can reach them.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry keeps the dialog open and only shows a prompt asking for a
                // password.
                if (ValidationUtils.checkDataInput(edtPas.getText().toString())){
                    // The previous password is kept so that the error callback can put it back on
                    // user.
                    final String oldPassword = user.getPassword();
                    // The new value is written into user before the request, because
                    // updatePassword is given that object.
                    user.setPassword(edtPas.getText().toString());
                    JsonResult.updatePassword(getApplicationContext(), user, new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(String jsonObject) throws JSONException {

                        }

                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            // These codes only choose a message; none of them, not even 9999,
                            // restores the previous password, so user keeps the new value.
                            int code = response.getInt("code");
                            switch (code) {
                                case 1000:
                                    ToastUtils.longToast("Thay đổi thông tin thành công");
                                    break;
                                case 1001:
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
                        }

                        @Override
                        public void onError(VolleyError response) throws JSONException {
                            // A network failure puts back the password user had before this
                            // attempt.
                            user.setPassword(oldPassword);
                            ToastUtils.longToast("Thay đổi thông tin thất bại");
                        }
                    });
                    // The dialog closes right after sending, without waiting, so the outcome shows
                    // only as a toast.
                    alertDialog.dismiss();
                }else ToastUtils.longToast("Nhập mật khẩu");
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Built only after both buttons are wired, then stored in the shared field the handlers
        // dismiss.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Assigned in dialogPassword and read by that dialog's button handlers.
     */
    private static AlertDialog alertDialog;
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the Back key; the call to super still runs afterwards for
        // every item.
        if (item.getItemId()==android.R.id.home){
            InfoUserActivity.this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
