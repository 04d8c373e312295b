/*
 * Feeds district rows to a spinner, drawing each one as its type and name joined by a space, with
 * the same inflated item layout for both the closed spinner and its drop-down list. When isview is
 * true, it first places an extra district with id "0" and an empty type at the head of the list.
 */
package vn.velmeza.agrivinhlong3.main.admin.map;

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
    Context context;
    List<District> districtList;

    public AdapterSpinnerDistrict(@NonNull Context context, int resource, @NonNull List<District> objects, boolean isview) {
        super(context, resource, objects);
        this.context = context;
        this.districtList = objects;
        // The extra entry is inserted into the caller's own list, which the base ArrayAdapter also
        // holds, so every real district moves up one position and the caller sees the new entry
        // too; with isview false the list is left exactly as given.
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

    private View getViewHolder(int pos, View convert, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_district, parent, false);
        TextView txtName = (TextView) view.findViewById(R.id.txtname);
        // A district with type "A" and name "B" reads "A B"; the head entry has an empty type, so
        // its text starts with a single space.
        txtName.setText(districtList.get(pos).getType() +" " + districtList.get(pos).getName());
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
