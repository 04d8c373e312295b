/*
 * Shows the signed-in user's profile, read from a JSON string kept in the Config singleton, and
 * offers buttons to edit the profile, change the password and log out. onCreateView inflates the
 * layout, then binds the views, fills them and attaches listeners, in that order. Filling the
 * views and attaching listeners both rely on the fields that initView assigns. Logout calls the
 * server through JsonResult and, on a JSON response, clears the stored login data before opening
 * the login screen. The fragment turns on its options menu only to empty it.
 */
package vn.velmeza.agrivinhlong3.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import config.Config;
import config.JsonResult;
import config.Utils;
import config.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.LoginActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.InfoUser;

public class ProfileFragment extends Fragment {
    /**
     * Request code sent with the update-profile launch; the host activity receives the result
     * because the activity, not this fragment, starts it.
     */
    public static final int REQUEST = 235;
    private TextView txtArea;
    private TextView txtDistrict, txtGender;
    private TextView txtEmail;
    private TextView txtName;
    private TextView txtPhone, txtPermisson;
    private TextView txtProvince;
    private Button btnPassword, btnUpdate,btnLogout;
    private TextView txtAddress, txtVillage, txtWard;
    private ImageView imgAVT;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called and the host's menu items would
        // stay visible.
        setHasOptionsMenu(true);
        getActivity().setTitle("Hồ sơ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initView(view);
        // Must run after initView, since it writes into the views that initView looks up.
        initData();

        initListener();
        return view;
    }

    private void initView(View view) {
        txtArea = (TextView) view.findViewById(R.id.area_edittext);
        txtDistrict = (TextView) view.findViewById(R.id.txtdistrict);
        txtPermisson = (TextView) view.findViewById(R.id.txtpermission);
        txtEmail = (TextView) view.findViewById(R.id.email_edittext);
        txtName = (TextView) view.findViewById(R.id.full_name_edittext);
        txtPhone = (TextView) view.findViewById(R.id.phone_edittext);
        txtGender = (TextView) view.findViewById(R.id.txtgentle);
        txtProvince = (TextView) view.findViewById(R.id.province_edittext);
        txtVillage = (TextView) view.findViewById(R.id.txtvillage);
        txtAddress = (TextView) view.findViewById(R.id.txtaddress);
        txtWard = (TextView) view.findViewById(R.id.txtward);
        imgAVT =(ImageView) view.findViewById(R.id.imgavt);
        btnPassword = (Button) view.findViewById(R.id.btnpass);
        btnUpdate = (Button) view.findViewById(R.id.btnupdate);
        btnLogout = (Button) view.findViewById(R.id.btnlogout);
    }
    private void initData(){
        // Config's name value holds the whole user record serialized as JSON, which Gson maps onto
        // InfoUser; logout later overwrites it with an empty string.
        InfoUser infoUser = new Gson().fromJson(Config.getInstance().getName(),InfoUser.class);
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
        // The avatar is loaded only when ValidationUtils accepts the stored value, which is passed
        // through Utils.convertString before Glide loads it into imgAVT.
        if(ValidationUtils.checkDataInput(infoUser.getAvatar())){
            Glide.with(getActivity()).load(Utils.convertString(infoUser.getAvatar())).into(imgAVT);
        }
        // Maps the stored numeric permission to a label; for example, 2 shows "Cộng tác viên". A
        // value outside 0–4 matches no case and leaves the label as the layout set it.
        switch (Config.getInstance().getUserPermision()){
            case 0:
                txtPermisson.setText("Admin");
                break;
            case 1:
                txtPermisson.setText("Thành viên");
                break;
            case 2:
                txtPermisson.setText("Cộng tác viên");
                break;
            case 3:
                txtPermisson.setText("Super");
                break;
            case 4:
                txtPermisson.setText("Doanh nghiệp");
                break;
        }
    }
    private void initListener() {
        imgAVT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), UpdateProfileFragment.class);
                // Launched through getActivity(), so the result tagged with REQUEST reaches the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, REQUEST);
            }
        });
        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
                // Started directly from the fragment, with no result expected back.
                startActivity(intent);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }
    private void logout(){
        // Stored data is cleared only in the JSONObject callback; the String and error callbacks
        // do nothing, so in those cases the saved login stays as it was.
        JsonResult.logout(getActivity(), new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                // Blanks the login, password, id, type and the JSON user record, and resets the
                // permission to 0.
                Config.getInstance().saveUserLogin("");
                Config.getInstance().saveUserPassword("");
                Config.getInstance().saveUserId("");
                Config.getInstance().saveType("");
                Config.getInstance().saveUserPermission(0);
                Config.getInstance().saveName("");
                // Runs only after every stored field is reset, so the login screen opens with no
                // saved user.
                LoginActivity.start(getActivity());
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already placed in the menu, including ones added by the host
        // activity, so this screen shows no menu entries.
        menu.clear();
    }
}
