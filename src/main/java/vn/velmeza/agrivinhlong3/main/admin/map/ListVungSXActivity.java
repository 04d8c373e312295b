package vn.velmeza.agrivinhlong3.main.admin.map;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.JsonResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.District;
import vn.velmeza.agrivinhlong3.object.Plant;
import vn.velmeza.agrivinhlong3.object.Village;
import vn.velmeza.agrivinhlong3.object.Ward;

/**
 * The production areas of the province on the map (MapFragment) or in a list nearest first
 * (ListVungSXFragment). Both read the filters and the device's position from the static fields
 * here; a filter or a search reloads the one on screen.
 */
public class ListVungSXActivity extends AppCompatActivity {
    public static String idloaicay = "0", idhuyen = "0", idxa = "0", idap = "0", charsearch = "";
    public static Location location;
    private static Type typePlant = new TypeToken<List<Plant>>() {
    }.getType();
    private static Type typeDistrict = new TypeToken<List<District>>() {
    }.getType();
    private static Type typeWard = new TypeToken<List<Ward>>() {
    }.getType();
    private static Type typeVillage = new TypeToken<List<Village>>() {
    }.getType();
    private boolean showsMap = true;
    private List<Plant> plantList = new ArrayList<>();
    private List<District> districtList = new ArrayList<>();
    private List<Ward> wardList = new ArrayList<>();
    private List<Village> villageList = new ArrayList<>();
    private Spinner spinnerPlant, spinnerDistrict, spinnerWard, spinnerVillage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_vungsx);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Vùng sản xuất");
        idloaicay = "0";
        idhuyen = "0";
        idxa = "0";
        idap = "0";
        charsearch = "";
        location = null;
        try {
            location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // Without the location permission the fragments take Utils.getLocation().
        }
        show(new MapFragment());
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Loads the areas again into whichever view is on screen.
     */
    private void reload() {
        if (ListVungSXFragment.isView) {
            ListVungSXFragment.initList();
        } else {
            MapFragment.initList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vungsx, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                charsearch = newText;
                reload();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_switch:
                showsMap = !showsMap;
                item.setTitle(showsMap ? "Danh sách" : "Bản đồ");
                show(showsMap ? new MapFragment() : new ListVungSXFragment());
                return true;
            case R.id.action_filter:
                showFilter();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Crop, then district, ward and village, each list loaded once the one above is chosen; "Tất
     * cả" (id "0") leaves a level unfiltered.
     */
    private void showFilter() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter_area, null);
        spinnerPlant = (Spinner) view.findViewById(R.id.spinnerplant);
        spinnerDistrict = (Spinner) view.findViewById(R.id.spinnerdistrict);
        spinnerWard = (Spinner) view.findViewById(R.id.spinnerward);
        spinnerVillage = (Spinner) view.findViewById(R.id.spinnervillage);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        spinnerDistrict.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadWards(districtList.get(position).getDistrictid());
            }
        });
        spinnerWard.setOnItemSelectedListener(new Selected() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadVillages(wardList.get(position).getWardid());
            }
        });
        view.findViewById(R.id.btnok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idloaicay = chosen(spinnerPlant) ? plantList.get(spinnerPlant.getSelectedItemPosition()).getId() : "0";
                idhuyen = chosen(spinnerDistrict) ? districtList.get(spinnerDistrict.getSelectedItemPosition()).getDistrictid() : "0";
                idxa = chosen(spinnerWard) ? wardList.get(spinnerWard.getSelectedItemPosition()).getWardid() : "0";
                idap = chosen(spinnerVillage) ? villageList.get(spinnerVillage.getSelectedItemPosition()).getId() : "0";
                reload();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        JsonResult.getPlant(this, new Loaded() {
            @Override
            void items(String items) {
                plantList = new Gson().fromJson(items, typePlant);
                spinnerPlant.setAdapter(new PlantAdapter(ListVungSXActivity.this, R.layout.item_district, plantList, true));
            }
        });
        JsonResult.getDistrict(this, "86", new Loaded() {
            @Override
            void items(String items) {
                districtList = new Gson().fromJson(items, typeDistrict);
                spinnerDistrict.setAdapter(new AdapterSpinnerDistrict(ListVungSXActivity.this, R.layout.item_district, districtList, true));
            }
        });
        dialog.show();
    }

    private static boolean chosen(Spinner spinner) {
        return spinner.getAdapter() != null && spinner.getSelectedItemPosition() > 0;
    }

    private void loadWards(String idDistrict) {
        JsonResult.getWard(this, idDistrict, new Loaded() {
            @Override
            void items(String items) {
                wardList = new Gson().fromJson(items, typeWard);
                spinnerWard.setAdapter(new AdapterSpinnerWard(ListVungSXActivity.this, R.layout.item_district, wardList, true));
            }
        });
    }

    private void loadVillages(String idWard) {
        JsonResult.getVillage(this, idWard, new Loaded() {
            @Override
            void items(String items) {
                villageList = new Gson().fromJson(items, typeVillage);
                spinnerVillage.setAdapter(new AdapterSpinnerVillage(ListVungSXActivity.this, R.layout.item_district, villageList, true));
            }
        });
    }

    /**
     * A list the server answered; a failure leaves the spinner as it was.
     */
    private abstract static class Loaded implements JsonResult.GetSuccess {
        abstract void items(String items);

        @Override
        public void onResponse(JSONObject response) throws JSONException {
            if (response.getInt("code") == 1000) {
                items(response.getJSONObject("data").getString("items"));
            }
        }

        @Override
        public void onResponse(String response) throws JSONException {

        }

        @Override
        public void onError(VolleyError error) throws JSONException {

        }
    }

    private abstract static class Selected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
