/*
 * Sign-up screen: ButterKnife binds the form fields, editing a field clears the error shown on it,
 * and the button runs signup. signup checks the input with ValidationUtils, then sends
 * JsonResult.register a User built from the phone number and password, with the profile attached
 * as a JSON string. The server's code is reported with a toast, and the screen closes on success.
 */
package vn.velmeza.agrivinhlong3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import config.JsonResult;
import config.ToastUtils;
import config.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.User;
import vn.velmeza.agrivinhlong3.signup.SignupActivity;

public class RegisterActivity extends BaseActivity {
    @Nullable
    @BindView(R.id.full_name_edittext)
    protected EditText fullnameEditText;
    @Nullable
    @BindView(R.id.email_edittext)
    protected EditText emailEditText;
    /**
     * Bound with an optional lookup in RegisterActivity_ViewBinding, so it stays null if the
     * layout lacks that view, while the other fields are required.
     */
    @Nullable
    @BindView(R.id.address_edittext)
    protected EditText addressEditText;

    /**
     * Clearing on any edit removes an error message as soon as the user starts changing the field.
     */
    @OnTextChanged(R.id.full_name_edittext)
    void onTextChangedFullName(CharSequence text) {
        fullnameEditText.setError(null);
    }

    @OnTextChanged(R.id.email_edittext)
    void onTextChangedEmail(CharSequence text) {
        emailEditText.setError(null);
    }

    @Nullable
    @BindView(R.id.phone_edittext)
    protected EditText phoneEditText;

    @OnTextChanged(R.id.phone_edittext)
    void onTextChangedPhone(CharSequence text) {
        phoneEditText.setError(null);
    }

    @Nullable
    @BindView(R.id.password_edittext)
    protected EditText passEditText;

    @OnTextChanged(R.id.password_edittext)
    void onTextChangedPass(CharSequence text) {
        passEditText.setError(null);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // permitAll turns off StrictMode thread checks for the main thread, so disk or network
        // work done there is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Binding has to follow setContentView because it looks the views up in the layout just
        // set.
        activateButterKnife();
        setTitle(R.string.auth_sign_up_title);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @OnClick(R.id.login_email_button)
    void signup(View view) {
        String password = passEditText.getText().toString();
        String name = fullnameEditText.getText().toString();
        String phone = phoneEditText.getText().toString();
        String email = emailEditText.getText().toString();
        ValidationUtils validationUtils = new ValidationUtils(this);
        // Nothing goes to the server unless validation passes; the edit texts are handed over
        // together with their current values.
        if (validationUtils.isSignUpDataValid(this.fullnameEditText, this.passEditText
                , this.phoneEditText, this.phoneEditText, name, password, phone, "", false)) {
            // The phone number serves as the login name, paired with the password.
            User user = new User(phone, password);
            InfoUser infoUser = new InfoUser();
            infoUser.setTen(name);
            infoUser.setSdt(phone);
            infoUser.setEmail(email);
            infoUser.setDiachi(addressEditText.getText().toString());
            // Name, phone, email and address travel as one JSON string on the user.
            user.setInfouser(new Gson().toJson(infoUser));
            // The progress indicator is hidden after the code switch in onResponse(JSONObject) and
            // in onError.
            showProgress();
            JsonResult.register(this, user, new JsonResult.GetSuccess() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    int code = response.getInt("code");
                    // 1000 shows a success toast and finish() returns to the previous screen;
                    // 1002, 9998 and 1003 each show their own string resource; any other code
                    // shows nothing but still hides the progress.
                    switch (code) {
                        case 1000:
                            ToastUtils.longToast("Thêm mới thành công");
                            finish();
                            break;
                        case 1002:
                            ToastUtils.longToast(getString(R.string.login_is_exist));
                            break;
                        case 9998:
                            ToastUtils.longToast(getString(R.string.session_time_out));
                            break;
                        case 1003:
                            ToastUtils.longToast(getString(R.string.login_not_exist));
                            break;
                        default:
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
     * Opens SignupActivity, not this class, from the given context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SignupActivity.class);
        context.startActivity(starter);
    }

    private void activateButterKnife() {
        ButterKnife.bind(this);
    }
}
