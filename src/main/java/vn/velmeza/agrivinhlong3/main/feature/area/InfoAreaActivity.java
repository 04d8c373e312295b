/*
 * Shows the details of one Area passed in as JSON under the "area" extra, closes the progress
 * dialog AreaAdapter opened before starting it, and offers two actions on the area's getVitri
 * value: opening MapsActivity with it, or saving it through Config. init must find the views
 * before initView fills them, and area is set in initView before either button can be tapped.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import config.Config;
import config.TimeUtils;
import config.ToastUtils;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;

public class InfoAreaActivity extends AppCompatActivity {
    private Button btnMap, btnCopy;
    private TextView txtName, txtTimePlant, txtTimeCrop, txtProduct, txtProductivity, txtProduct1, txtProductivity1, txtArea;
    private Area area;
    public static ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Thông tin gieo trồng");
        // getSupportActionBar is dereferenced directly, so the theme must supply an action bar;
        // the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_info_area);
        progressDialog = new ProgressDialog(this);
        // Dismisses the dialog AreaAdapter showed on the card tap; it is static there, so this
        // reaches the most recent adapter's dialog.
        AreaAdapter.progressDialog.dismiss();
        init();
        initView();
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),MapsActivity.class);
                // The positions go under "list" with the flag "view" set to true.
                intent.putExtra("list",area.getVitri());
                intent.putExtra("view",true);
                startActivity(intent);
            }
        });
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the positions in the Config singleton; the toast confirms the copy.
                Config.getInstance().savePosition(area.getVitri());
                ToastUtils.longToast("Đã sao chép vị trí thửa đất này");
            }
        });
    }

    private void init() {
        txtName = (TextView) findViewById(R.id.txtname);
        txtTimePlant = (TextView) findViewById(R.id.txttimeplant);
        txtTimeCrop = (TextView) findViewById(R.id.txttimecrop);
        txtProduct = (TextView) findViewById(R.id.txtproduct);
        txtProduct1 = (TextView) findViewById(R.id.txtproduct1);
        txtProductivity = (TextView) findViewById(R.id.txtpro);
        txtProductivity1 = (TextView) findViewById(R.id.txtpro1);
        txtArea = (TextView) findViewById(R.id.txtareaa);
        btnMap = (Button) findViewById(R.id.btnmap);
        btnCopy = (Button)findViewById(R.id.btncopy);
    }

    private void initView() {
        // Gson parses the JSON that AreaAdapter wrote back into an Area; a missing extra gives a
        // null area and the next line would throw.
        area = new Gson().fromJson(getIntent().getStringExtra("area"), Area.class);
        txtName.setText(area.getLoaicay());
        txtTimePlant.setText(TimeUtils.convertMiliToDay(area.getNgaygieo()));
        txtTimeCrop.setText(TimeUtils.convertMiliToDay(area.getNgayth()));
        // Concatenation turns each value into text, so setText receives a string; passing an int
        // directly would be read as a resource id.
        txtProduct.setText(area.getSanluongdk() + "");
        txtProduct1.setText(area.getSanluong() + "");
        txtProductivity.setText(area.getNangsuatdk() + "");
        txtProductivity1.setText(area.getNangsuat() + "");
        txtArea.setText(area.getDientich() + "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button and returns to the list.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
