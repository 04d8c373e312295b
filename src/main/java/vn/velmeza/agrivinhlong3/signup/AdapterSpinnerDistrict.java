/*
 * Adapts a list of District entries to a spinner, drawing both the closed view and each drop-down
 * row from the item_district layout. When isview is true, the constructor inserts a placeholder
 * district with id "0" and an empty type at index 0 of the supplied list. That list is the
 * caller's own, so it grows by one and every real entry moves down one position. getCount and row
 * rendering both read this list, so the placeholder is counted and shown first.
 */
package vn.velmeza.agrivinhlong3.signup;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.District;

public class AdapterSpinnerDistrict extends ArrayAdapter<District> {
    /**
     * Used only to get the LayoutInflater for rows.
     */
    Context context;
    List<District> districtList;

    public AdapterSpinnerDistrict(@NonNull Context context, int resource, @NonNull List<District> objects, boolean isview) {
        super(context, resource, objects);
        this.context = context;
        this.districtList = objects;
        if (isview) {
            District district = new District();
            district.setDistrictid("0");
            district.setName("Tất cả");
            district.setType("");
            districtList.add(0, district);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    /**
     * Inflates a new row on each call and sets its text to type, a space, then name. For the
     * placeholder, the empty type leaves a leading space before the name. pos indexes the list
     * including any placeholder.
     */
    private View getViewHolder(int pos, View convert, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_district, parent, false);
        TextView txtName = view.findViewById(R.id.txtname);
        txtName.setText(districtList.get(pos).getType() + " " + districtList.get(pos).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return districtList.size();
    }
}
