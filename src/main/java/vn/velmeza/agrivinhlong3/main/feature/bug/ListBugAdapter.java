/*
 * Supplies the rows of a spinner-style list of `ListBug` entries. Each row, closed or in the
 * drop-down, shows the entry's `getTenbenh` text in the `item_district` layout. It can optionally
 * put an extra "all" entry with id "0" at the head of the caller's list.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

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
import vn.velmeza.agrivinhlong3.object.ListBug;

public class ListBugAdapter extends ArrayAdapter<ListBug> {
    Context context;
    /**
     * This is the same list object the caller passed in and the superclass was given, so count,
     * rows and the optional extra entry all use one list.
     */
    List<ListBug> plantList;

    /**
     * When `isview` is true the extra entry is inserted into the caller's list in place, so that
     * list must accept `add`. A list of 3 bugs then reads as 4 rows, with row 0 as the "all"
     * entry.
     */
    public ListBugAdapter(@NonNull Context context, int resource, @NonNull List<ListBug> objects, boolean isview) {
        super(context, resource, objects);
        this.context = context;
        this.plantList = objects;
        if (isview) {
            // Prepend an entry with id "0" that stands for all items
            ListBug plant = new ListBug();
            plant.setId("0");
            plant.setTenbenh("Tất cả");
            plantList.add(0, plant);
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    /**
     * A new row is inflated on every call and `convert` is never reused. Position `pos` indexes
     * straight into `plantList`, including the prepended entry.
     */
    private View getViewHolder(final int pos, View convert, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_district, parent, false);
        TextView txtName = (TextView) view.findViewById(R.id.txtname);
        txtName.setText(plantList.get(pos).getTenbenh());
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // The size of the shared list already includes the prepended entry when one was added.
        return plantList.size();
    }
}
