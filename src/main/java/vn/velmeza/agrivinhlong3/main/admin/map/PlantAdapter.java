/*
 * Supplies Plant names to a spinner, using item_district for both the closed view and the
 * drop-down rows. If isview is true, an entry named "Tất cả" with id "0" goes in at index 0.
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
import vn.velmeza.agrivinhlong3.object.Plant;

public class PlantAdapter extends ArrayAdapter<Plant> {
    Context context;
    List<Plant> plantList;

    public PlantAdapter(@NonNull Context context, int resource, @NonNull List<Plant> objects, boolean isview) {
        super(context, resource, objects);
        this.context = context;
        plantList = objects;
        // The entry goes into the caller's own list, so that list grows by one, and building a
        // second adapter on the same list adds a second one.
        if (isview) {
            Plant plant = new Plant();
            plant.setId("0");
            plant.setTen("Tất cả");
            plantList.add(0, plant);
        }
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    private View getViewHolder(int pos, View convert, ViewGroup parent) {
        // Inflates a new row on each call and ignores convertView, so rows are never reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_district, parent, false);
        TextView txtName = view.findViewById(R.id.txtname);
        txtName.setText(plantList.get(pos).getTen());
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return plantList.size();
    }

}
