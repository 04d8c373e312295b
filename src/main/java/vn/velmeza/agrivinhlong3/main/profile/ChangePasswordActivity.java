/*
 * Changes the signed-in user's password. The two fields must match exactly and be non-empty. A
 * User holding only the id from Config and the new password is sent through updatePassword. Codes
 * 1000, 1003 and 9998 each get their own message, and any other code or a network error shows the
 * generic failure. Only code 1000 saves the password in Config and closes the screen; every other
 * outcome leaves it open to retry.
 */
package vn.velmeza.agrivinhlong3.main.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;

import config.Config;
import config.JsonResult;
import config.ToastUtils;
import config.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.BaseActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.User;

/**
 * Changes the signed-in user's password; Config keeps the new one for the next sign-in.
 */
public class ChangePasswordActivity extends BaseActivity {
    private EditText edtPass, edtConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Đổi mật khẩu");
        edtPass = (EditText) findViewById(R.id.edtpass);
        edtConfirm = (EditText) findViewById(R.id.edtconfirm);
        findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    private void changePassword() {
        // The password is not trimmed, so leading or trailing spaces are part of it and must match
        // in the confirm field.
        final String password = edtPass.getText().toString();
        if (!ValidationUtils.checkDataInput(password)) {
            edtPass.setError(getString(R.string.error_password));
            return;
        }
        // The error is shown on the confirm field, leaving the first field as typed.
        if (!password.equals(edtConfirm.getText().toString())) {
            edtConfirm.setError("Mật khẩu nhập lại không khớp");
            return;
        }
        // Only the id and the new password are set; the other User fields stay at their defaults.
        User user = new User();
        user.setIduser(Config.getInstance().getUserId());
        user.setPassword(password);
        showProgress();
        JsonResult.updatePassword(this, user, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                hideProgress();
                switch (response.getInt("code")) {
                    case 1000:
                        ToastUtils.longToast("Đổi mật khẩu thành công");
                        // The password is saved only after the server reports 1000, so Config
                        // never holds a password the server refused.
                        Config.getInstance().saveUserPassword(password);
                        finish();
                        break;
                    case 1003:
                        ToastUtils.longToast(getString(R.string.login_not_exist));
                        break;
                    case 9998:
                        ToastUtils.longToast(getString(R.string.session_time_out));
                        break;
                    default:
                        ToastUtils.longToast("Đổi mật khẩu thất bại");
                        break;
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            // This path hides the progress too, and shows the same failure text as an unknown
            // code.
            @Override
            public void onError(VolleyError response) throws JSONException {
                hideProgress();
                ToastUtils.longToast("Đổi mật khẩu thất bại");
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
