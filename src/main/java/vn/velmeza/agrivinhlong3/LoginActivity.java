package vn.velmeza.agrivinhlong3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import config.Config;
import config.JsonResult;
import config.ToastUtils;
import config.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.object.User;

public class LoginActivity extends BaseActivity {
    private EditText edtUsername, edtPassword;
    private CheckBox chkRemember;

    /**
     * Opens the sign-in screen as a new task, so it can be started from any context and leaves no
     * signed-in screen behind it.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Đăng nhập");
        edtUsername = (EditText) findViewById(R.id.username_edittext);
        edtPassword = (EditText) findViewById(R.id.password_edittext);
        chkRemember = (CheckBox) findViewById(R.id.remember_checkbox);
        // Signed out until a sign-in here succeeds; the login and "remember" stay to fill the form.
        Config.getInstance().saveUserId("");
        Config.getInstance().saveType("");
        edtUsername.setText(Config.getInstance().getUserLogin());
        chkRemember.setChecked(Config.getInstance().getUserRemember());
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.start(LoginActivity.this);
            }
        });
    }

    private void login() {
        final String username = edtUsername.getText().toString().trim();
        final String password = edtPassword.getText().toString();
        if (!ValidationUtils.checkDataInput(username)) {
            edtUsername.setError("Vui lòng nhập tên đăng nhập");
            return;
        }
        if (!ValidationUtils.checkDataInput(password)) {
            edtPassword.setError("Vui lòng nhập mật khẩu");
            return;
        }
        showProgress();
        JsonResult.login(this, new User(username, password), new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                hideProgress();
                switch (response.getInt("code")) {
                    case 1000:
                        User user = new Gson().fromJson(response.getString("data"), User.class);
                        user.setPassword(password);
                        Config.getInstance().saveUserRemember(chkRemember.isChecked());
                        SplashActivity.signedIn(getApplicationContext(), user);
                        finish();
                        break;
                    case 1003:
                        ToastUtils.longToast("Sai tên đăng nhập hoặc mật khẩu");
                        break;
                    case 1004:
                        ToastUtils.longToast("Tài khoản đã bị khóa");
                        break;
                    default:
                        ToastUtils.longToast("Đăng nhập thất bại");
                        break;
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                hideProgress();
                ToastUtils.longToast("Vui lòng kiểm tra kết nối internet");
            }
        });
    }
}
