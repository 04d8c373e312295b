/*
 * Supplies Certificate rows to a list or spinner, showing each getTen text in the item_district
 * layout for both the closed view and the drop-down, which share one builder.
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
import vn.velmeza.agrivinhlong3.object.Certificate;

public class CertificateAdapter extends ArrayAdapter<Certificate> {
    Context context;
    List<Certificate> certificateList;
    public CertificateAdapter(@NonNull Context context, int resource, @NonNull List<Certificate> objects) {
        super(context, resource, objects);
        this.context=context;
        this.certificateList=objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position,convertView,parent);
    }

    /**
     * Inflates a new row on every call and ignores convert, so no view is reused; pos must be
     * within certificateList.
     */
    private View getViewHolder(int pos, View convert, ViewGroup parent){
        View view = LayoutInflater.from(context).inflate(R.layout.item_district,parent,false);
        TextView txtName;
        txtName = (TextView)view.findViewById(R.id.txtname);
        txtName.setText(certificateList.get(pos).getTen());
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewHolder(position,convertView,parent);
    }

    @Override
    public int getCount() {
        // Counts the list given to the constructor, the same list handed to the super class.
        return certificateList.size();
    }
}
