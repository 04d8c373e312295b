/*
 * Adapts a list of Ward entries to a spinner, using one row builder for both the closed view and
 * the drop-down rows. With isview true, the constructor puts a placeholder ward with ward id "0"
 * and an empty type at the front of the list. Every real ward therefore sits one position later
 * than in the input. getCount reports the held list's size, placeholder included.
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

import java.util.ArrayList;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Ward;

public class AdapterSpinnerWard extends ArrayAdapter<Ward> {
    Context context;
    List<Ward> wardList;

    public AdapterSpinnerWard(@NonNull Context context, int resource, @NonNull List<Ward> objects, boolean isview) {
        super(context, resource, objects);
        this.context = context;
        this.wardList = objects;
        if (isview) {
            // A null input would make the insert below throw, so a new list is created. It ends up
            // holding only the placeholder, and this field is what the row builder and getCount
            // use.
            if(wardList==null)
                wardList = new ArrayList<>();
            Ward district = new Ward();
            district.setWardid("0");
            district.setType("");
            district.setName("Tất cả");
            // Index 0 is used so that the placeholder is the first row. A list passed in by the
            // caller is modified in place.
            wardList.add(0, district);
        }
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    /**
     * Inflates item_district for each call and fills txtname with type, a space and name. pos
     * counts the placeholder when one was added.
     */
    private View getViewHolder(int pos, View convert, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_district, parent, false);
        TextView txtName = view.findViewById(R.id.txtname);
        txtName.setText(wardList.get(pos).getType() + " " + wardList.get(pos).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position, convertView, parent);
    }

    @Override
    public int getCount() {
        return wardList.size();
    }
}
