/*
 * Shows one farmer's planted area, received as JSON in the "area" intent extra, and lets the user
 * correct the actual yield, productivity, sowing date and harvest date. onCreate decodes the Area
 * and copies its two dates into timePlant and timeCrop, then init looks up the views, initData
 * fills them and initListener wires the editors. Edits stay in the fields and the two time fields
 * until the change button copies them into the Area and sends it with JsonResult.updateArea. The
 * button appears after a date is picked or an edited number stops matching the stored value.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.farmer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import config.Config;
import config.JsonResult;
import config.SildeDateTime.SlideDateTimeListener;
import config.SildeDateTime.SlideDateTimePicker;
import config.TimeUtils;
import config.ToastUtils;
import config.ValidationUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.main.feature.area.MapsActivity;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.InfoUser;

public class InfoFarmerActivity extends AppCompatActivity {
    private TextView txtPhone, txtEmail, txtName, txtTimePlant, txtTimeCrop, txtProductivity, txtProduct, txtAreaTotal, txtNameArea, txtArea, txtVillage;
    private EditText txtProduct1, txtProductivity1;
    /**
     * Decoded from the intent extra; it is also the baseline the text watchers compare against,
     * and it is changed in place on save.
     */
    private Area area;
    /**
     * Working copies of the two dates in milliseconds; the pickers change these, and they reach
     * the Area only when the change button is pressed.
     */
    private long timePlant, timeCrop;
    private ImageView imgTimePlant, imgTimeCrop;
    private Button btnMap, btnChange;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_farmer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Gson gson = new Gson();
        // Gson returns null for a missing "area" extra, and the next line would then throw, so
        // callers must always pass it.
        area = gson.fromJson(getIntent().getStringExtra("area"), Area.class);
        timePlant = area.getNgaygieo();
        timeCrop = area.getNgayth();
        // Order matters: init must find the views before initData writes to them and initListener
        // attaches to them.
        init();
        initData();
        initListener();
    }

    private void init() {
        txtAreaTotal = findViewById(R.id.area_edittext);
        txtArea = findViewById(R.id.txtareaa);
        txtEmail = findViewById(R.id.email_edittext);
        txtName = findViewById(R.id.full_name_edittext);
        txtPhone = findViewById(R.id.phone_edittext);
        txtVillage = findViewById(R.id.txtvillage);
        txtNameArea = findViewById(R.id.txtname);
        txtTimePlant = findViewById(R.id.txttimeplant);
        txtTimeCrop = findViewById(R.id.txttimecrop);
        txtProduct = findViewById(R.id.txtproduct);
        txtProduct1 = findViewById(R.id.txtproduct1);
        txtProductivity = findViewById(R.id.txtpro);
        txtProductivity1 = findViewById(R.id.txtpro1);
        txtArea.setText("" + area.getDientich());
        imgTimeCrop = findViewById(R.id.imgtimecrop);
        imgTimePlant = findViewById(R.id.imgtimeplant);
        btnMap = findViewById(R.id.btnmap);
        btnChange = findViewById(R.id.btnchange);
    }

    /**
     * Joins the hamlet, commune and district names that pass checkDataOnject; for example hamlet
     * A, commune X and district H give "A, X, H".
     */
    private String getAddress(InfoUser infoUser) {
        String village = "";
        if (ValidationUtils.checkDataOnject(infoUser.getAp())) {
            village = village + infoUser.getAp() + ", ";
        }
        if (ValidationUtils.checkDataOnject(infoUser.getXa())) {
            village = village + infoUser.getXa() + ", ";
        }
        if (ValidationUtils.checkDataOnject(infoUser.getHuyen())) {
            village = village + infoUser.getHuyen();
        }
        return village;
    }

    private void initData() {
        InfoUser infoUser = new Gson().fromJson(area.getUser(), InfoUser.class);
        // A free-text address takes priority over the composed one.
        if (ValidationUtils.checkDataOnject(infoUser.getDiachi())) {
            txtVillage.setText(infoUser.getDiachi());
        } else {
            txtVillage.setText(getAddress(infoUser));
        }
        txtPhone.setText(infoUser.getSdt());
        txtName.setText(infoUser.getTen());
        txtEmail.setText(infoUser.getEmail());
        txtAreaTotal.setText(infoUser.getDientich());
        txtArea.setText("" + area.getDientich());
        txtNameArea.setText(area.getLoaicay());
        txtTimePlant.setText(TimeUtils.convertMiliToDay(area.getNgaygieo()));
        txtTimeCrop.setText(TimeUtils.convertMiliToDay(area.getNgayth()));
        // The plain labels show getSanluongdk and getNangsuatdk, while the editable fields hold
        // getSanluong and getNangsuat, the only two numbers the change button saves.
        txtProduct.setText("" + area.getSanluongdk());
        txtProduct1.setText("" + area.getSanluong());
        txtProductivity.setText("" + area.getNangsuatdk());
        txtProductivity1.setText("" + area.getNangsuat());
        // Users with permission level 3 see the actual figures but cannot edit them; the date
        // icons and the change button stay wired.
        if (Config.getInstance().getUserPermision() == 3) {
            txtProductivity1.setEnabled(false);
            txtProduct1.setEnabled(false);
        }
    }

    private void initListener() {
        imgTimePlant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current working value, so a second tap starts from the
                // date picked last rather than the stored one.
                Date date = new Date(timePlant);
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listenerPlant)
                        .setInitialDate(date)
                        .setIs24HourTime(true)
                        .build()
                        .showw();
            }
        });
        imgTimeCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date date = new Date(timeCrop);
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listenerCrop)
                        .setInitialDate(date)
                        .setIs24HourTime(true)
                        .build()
                        .showw();

            }
        });
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must pass isNumeric before anything is written; otherwise the Area
                // is left untouched and a toast asks for the figures.
                if (ValidationUtils.isNumeric(txtProduct1.getText().toString()) && ValidationUtils.isNumeric(txtProductivity1.getText().toString())) {
                    area.setNangsuat(Float.parseFloat(txtProductivity1.getText().toString()));
                    area.setSanluong(Float.parseFloat(txtProduct1.getText().toString()));
                    area.setNgaygieo(timePlant);
                    area.setNgayth(timeCrop);
                    // The Area is changed before the request is sent, so after a failed update the
                    // new values stay in memory and the watchers compare against them.
                    JsonResult.updateArea(getApplicationContext(), area, new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            // Only a JSON reply with code 1000 counts as success; the button is
                            // then hidden until the next edit.
                            if (response.getInt("code") == 1000) {
                                ToastUtils.longToast("Cập nhật thành công");
                                btnChange.setVisibility(View.GONE);
                            } else {
                                ToastUtils.longToast("Cập nhật thất bại");
                            }
                        }

                        // Plain string replies are ignored.
                        @Override
                        public void onResponse(String response) throws JSONException {

                        }

                        @Override
                        public void onError(VolleyError error) throws JSONException {
                            ToastUtils.longToast("Cập nhật thất bại");
                        }
                    });
                } else {
                    ToastUtils.longToast("Nhập năng suất, sản lượng thu hoạch ");
                }

            }
        });
        txtProduct1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Compares the text with the stored float turned into a string, so only an exact
                // text match hides the button: with a stored 12.0, typing "12" shows it, while
                // "12.0" hides it again.
                if (txtProductivity1.getText().toString().equalsIgnoreCase(area.getNangsuat() + "") &&
                        txtProduct1.getText().toString().equalsIgnoreCase(area.getSanluong() + "")) {
                    btnChange.setVisibility(View.GONE);
                } else {
                    btnChange.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        txtProductivity1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same test as the yield watcher, so editing either field re-checks both values.
                if (txtProductivity1.getText().toString().equalsIgnoreCase(area.getNangsuat() + "") &&
                        txtProduct1.getText().toString().equalsIgnoreCase(area.getSanluong() + "")) {
                    btnChange.setVisibility(View.GONE);
                } else {
                    btnChange.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the map with the area's location under "list" and "view" set to true,
                // without the mode flag the list adapter sends.
                Intent intentWeather = new Intent(getApplicationContext(), MapsActivity.class);
                intentWeather.putExtra("list", area.getVitri());
                intentWeather.putExtra("view", true);
                startActivity(intentWeather);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow acts as back, and the call still goes on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the picked sowing time and shows the change button; cancelling leaves timePlant
     * unchanged.
     */
    private SlideDateTimeListener listenerPlant = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            timePlant = date.getTime();
            txtTimePlant.setText(TimeUtils.convertMiliToDay(timePlant));
            btnChange.setVisibility(View.VISIBLE);
        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel() {

        }
    };

    /**
     * Stores the picked harvest time and shows the change button; cancelling leaves timeCrop
     * unchanged.
     */
    private SlideDateTimeListener listenerCrop = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            timeCrop = date.getTime();
            txtTimeCrop.setText(TimeUtils.convertMiliToDay(timeCrop));
            btnChange.setVisibility(View.VISIBLE);
        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel() {

        }
    };
}
