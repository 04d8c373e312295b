/*
 * Feeds village rows to a spinner, showing type and name separated by a space in one item layout
 * shared by the closed view and the drop-down. With isview set, it adds a leading village whose id
 * is "0" and whose type is empty before any row is drawn.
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

import java.util.ArrayList;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Village;

public class AdapterSpinnerVillage extends ArrayAdapter<Village> {
    Context context;
    List<Village> villageList;

    public AdapterSpinnerVillage(@NonNull Context context, int resource, @NonNull List<Village> objects, boolean isview) {
        super(context, resource, objects);
        this.context = context;
        this.villageList = objects;
        if (isview) {
            // A null list is swapped for a fresh one so that the leading entry can still be added;
            // getCount and getViewHolder read this field, not the list the base adapter was given.
            if (villageList == null) {
                villageList = new ArrayList<>();
            }
            Village district = new Village();
            district.setId("0");
            district.setType("");
            district.setName("Tất cả");
            // Index 0 now holds the added entry, so a selected position p refers to caller item p
            // - 1 for every p above zero.
            villageList.add(0, district);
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
        // With type "A" and name "B" the row shows "A B", and the added entry shows a space
        // followed by its name.
        txtName.setText(villageList.get(pos).getType() + " " + villageList.get(pos).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return villageList.size();
    }
}
