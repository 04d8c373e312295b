/*
 * Shows Plant names in a spinner or list, inflating an item_district row for both the closed view
 * and the drop-down. When isview is true, the constructor inserts an entry with id "0" and the
 * name "Tất cả" at index 0.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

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
import vn.velmeza.agrivinhlong3.object.Plant;

public class PlantAdapter extends ArrayAdapter<Plant> {
    Context context;
    List<Plant> plantList;

    public PlantAdapter(@NonNull Context context, int resource, @NonNull List<Plant> objects, boolean isview) {
        super(context, resource, objects);
        this.context = context;
        this.plantList = objects;
        if (isview) {
            Plant plant = new Plant();
            plant.setId("0");
            plant.setTen("Tất cả");
            // The caller's own list is changed, so its positions shift by one and match this
            // adapter's positions.
            plantList.add(0, plant);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    private View getViewHolder(int pos, View convert, ViewGroup parent) {

        // A fresh row is inflated on every call; convertView is never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_district, parent, false);
        TextView txtName = (TextView) view.findViewById(R.id.txtname);
        txtName.setText(plantList.get(pos).getTen());

        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // Counts plantList, which already includes any entry inserted at index 0.
        return plantList.size();
    }
}
