/*
 * Feeds ward rows to a spinner, rendering each as its type, a space and its name in the same item
 * layout used for the closed spinner and for the drop-down. If isview is true, a ward with id "0"
 * and an empty type is put in front of the others.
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
import vn.velmeza.agrivinhlong3.object.Ward;

public class AdapterSpinnerWard extends ArrayAdapter<Ward> {
    Context context;
    List<Ward> wardList;

    public AdapterSpinnerWard(@NonNull Context context, int resource, @NonNull List<Ward> objects, boolean isview) {
        super(context, resource, objects);
        this.context = context;
        this.wardList = objects;
        if (isview) {
            // A null list becomes a new empty list here, so the leading ward can be added;
            // getCount and the rows read this field from then on.
            if (wardList == null) {
                wardList = new ArrayList<>();
            }
            Ward district = new Ward();
            district.setWardid("0");
            district.setType("");
            district.setName("Tất cả");
            // The insertion changes the caller's list in place, so positions reported by the
            // spinner are one higher than the ward's index before the call.
            wardList.add(0, district);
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
        // A ward with type "A" and name "B" reads "A B"; the leading ward reads as a space and its
        // name.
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
