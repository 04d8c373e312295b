/*
 * Collects a new production area on one form and sends it with JsonResult.updateArea. On start,
 * crops and certificates are fetched into two spinners. The two date labels open pickers that fill
 * timePlant and timeCrop, and the map button opens MapsActivity, whose result fills vitri and
 * iduser. save checks the crop, the size, both dates and the corners in that order. It then builds
 * an Area from the selected list entries and the form values, and closes the screen once the
 * server answers with code 1000.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.JsonResult;
import config.TimeUtils;
import config.ToastUtils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.BaseActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.Certificate;
import vn.velmeza.agrivinhlong3.object.Plant;

/**
 * A new production area: its crop, certificate, planting and harvest dates, expected output and
 * yield and size, and its four corners, set on MapsActivity.
 */
public class AddAreaActivity extends BaseActivity {
    /**
     * Shown while MapsActivity opens; MapsActivity dismisses it.
     */
    public static ProgressDialog progressDialog;
    /**
     * Request code that ties the MapsActivity result to onActivityResult.
     */
    private static final int REQUEST_CORNERS = 512;
    /**
     * Gson needs these captured generic types to turn the "items" JSON arrays into typed lists;
     * they are built once for the class.
     */
    private static Type typePlant = new TypeToken<List<Plant>>() {
    }.getType();
    private static Type typeCertificate = new TypeToken<List<Certificate>>() {
    }.getType();
    private Spinner spinnerPlant, spinnerCertificate;
    /**
     * Each list is swapped in together with its spinner's adapter, so a selected spinner position
     * always indexes the list that fills that spinner.
     */
    private List<Plant> plantList = new ArrayList<>();
    private List<Certificate> certificateList = new ArrayList<>();
    private EditText edtArea, edtProduct, edtProductivity;
    private TextView txtTimePlant, txtTimeCrop, txtCorners;
    /**
     * Milliseconds of the chosen days; 0 means not picked yet, which save rejects.
     */
    private long timePlant, timeCrop;
    /**
     * Corners as a string from MapsActivity; they are sent back to it when the map is reopened,
     * and are null until it first returns.
     */
    private String vitri;
    /**
     * Owner id from MapsActivity, stored on the Area as given.
     */
    private String iduser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_area);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Thêm vùng sản xuất");
        // Created before the map button can be tapped, because MapsActivity dismisses this shared
        // static dialog.
        progressDialog = new ProgressDialog(this);
        spinnerPlant = (Spinner) findViewById(R.id.spinnerplant);
        spinnerCertificate = (Spinner) findViewById(R.id.spinnercertificate);
        edtArea = (EditText) findViewById(R.id.area_edittext);
        edtProduct = (EditText) findViewById(R.id.txtproduct);
        edtProductivity = (EditText) findViewById(R.id.txtpro);
        txtTimePlant = (TextView) findViewById(R.id.txttimeplant);
        txtTimeCrop = (TextView) findViewById(R.id.txttimecrop);
        txtCorners = (TextView) findViewById(R.id.txtposition);
        txtTimePlant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(txtTimePlant, true);
            }
        });
        txtTimeCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(txtTimeCrop, false);
            }
        });
        findViewById(R.id.btnmap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until MapsActivity closes it.
                progressDialog.show();
                Intent intent = new Intent(AddAreaActivity.this, MapsActivity.class);
                // Passing the current corners lets the map start from an earlier choice; on the
                // first open this is null.
                intent.putExtra("list", vitri);
                startActivityForResult(intent, REQUEST_CORNERS);
            }
        });
        findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Both requests run at once, and each fills its own spinner whenever its answer arrives.
        loadChoices();
    }

    /**
     * Only a response with code 1000 fills a spinner. Other codes and network errors leave it
     * empty, and save then stops at the crop check.
     */
    private void loadChoices() {
        JsonResult.getPlant(this, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    plantList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typePlant);
                    spinnerPlant.setAdapter(new PlantAdapter(AddAreaActivity.this, R.layout.item_district, plantList, false));
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError error) throws JSONException {

            }
        });
        JsonResult.getCertificate(this, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    certificateList = new Gson().fromJson(response.getJSONObject("data").getString("items"), typeCertificate);
                    spinnerCertificate.setAdapter(new CertificateAdapter(AddAreaActivity.this, R.layout.item_district, certificateList));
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
     * Opens a date picker on today's date. The picked day goes into timePlant or timeCrop, chosen
     * by the flag, and is shown in the tapped label.
     */
    private void pickDate(final TextView view, final boolean plant) {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // DatePicker months start at 0, so one is added: picking 5 March gives month 2
                // here, and 3 is passed to TimeUtils.
                long time = TimeUtils.getMilisFromYearMonthDay(year, month + 1, day);
                if (plant) {
                    timePlant = time;
                } else {
                    timeCrop = time;
                }
                view.setText(TimeUtils.convertMiliToDay(time));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Each check stops at the first failure with a message; nothing is sent until all of them
     * pass.
     */
    private void save() {
        // A position of -1 means nothing is selected, as when the crop list never loaded.
        if (spinnerPlant.getSelectedItemPosition() < 0) {
            ToastUtils.longToast("Chọn loại cây");
            return;
        }
        // Float.parseFloat further down relies on this check having passed for the size field.
        if (!ValidationUtils.isNumeric(edtArea.getText().toString())) {
            edtArea.setError(getString(R.string.error_area));
            return;
        }
        if (timePlant == 0 || timeCrop == 0) {
            ToastUtils.longToast("Chọn ngày gieo trồng và ngày thu hoạch");
            return;
        }
        if (!ValidationUtils.checkDataInput(vitri)) {
            ToastUtils.longToast("Chọn vị trí trên bản đồ");
            return;
        }
        Area area = new Area();
        Plant plant = plantList.get(spinnerPlant.getSelectedItemPosition());
        area.setIdloaicay(plant.getId());
        area.setLoaicay(plant.getTen());
        // The certificate is optional: with none selected, the Area's certificate fields stay
        // unset.
        if (spinnerCertificate.getSelectedItemPosition() >= 0) {
            Certificate certificate = certificateList.get(spinnerCertificate.getSelectedItemPosition());
            area.setIdgiaycn(certificate.getId());
            area.setGiaycn(certificate.getTen());
        }
        area.setDientich(Float.parseFloat(edtArea.getText().toString()));
        // Expected output and yield are optional; text that isNumeric rejects becomes 0 through
        // number.
        area.setSanluongdk(number(edtProduct));
        area.setNangsuatdk(number(edtProductivity));
        area.setNgaygieo(timePlant);
        area.setNgayth(timeCrop);
        area.setVitri(vitri);
        area.setIduser(iduser);
        // The progress view is hidden on every answer path below: success, failure code or network
        // error.
        showProgress();
        JsonResult.updateArea(this, area, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                hideProgress();
                if (response.getInt("code") == 1000) {
                    ToastUtils.longToast("Thêm mới thành công");
                    // The screen closes only on code 1000; any other code keeps the form so the
                    // user can try again.
                    finish();
                } else {
                    ToastUtils.longToast("Thêm mới thất bại");
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError error) throws JSONException {
                hideProgress();
                ToastUtils.longToast("Thêm mới thất bại");
            }
        });
    }

    /**
     * Parses a field as a float when ValidationUtils.isNumeric accepts its text, and returns 0
     * otherwise.
     */
    private static float number(EditText editText) {
        String text = editText.getText().toString();
        return ValidationUtils.isNumeric(text) ? Float.parseFloat(text) : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MapsActivity gives back the corners and whose area it is: the signed-in user, or the
        // owner of the area whose corners were taken.
        if (requestCode == REQUEST_CORNERS && resultCode == RESULT_OK) {
            // Only a confirmed result replaces vitri and iduser; a cancelled map keeps the earlier
            // values.
            vitri = data.getStringExtra("list");
            iduser = data.getStringExtra("iduser");
            txtCorners.setText("Đã chọn 4 góc");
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
