/*
 * Displays a read-only list of Pesticide records, one item_pesticide row per record. Each bind
 * copies five fields of the record into the row's TextViews. The rows set no listeners, so the
 * adapter never changes the list it is given.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Pesticide;

public class AdapterPesticide extends RecyclerView.Adapter<AdapterPesticide.Viewholder> {
    Context              context;
    /**
     * The caller's list is used as it stands, so changes to it appear only after the adapter is
     * notified.
     */
    List<Pesticide> pesticideList;

    public AdapterPesticide(Context context, List<Pesticide> pesticides) {
        this.context = context;
        pesticideList = pesticides;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_pesticide, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        // Every field is set on each bind, so a recycled row keeps nothing from the record it
        // showed before.
        Pesticide pesticide = pesticideList.get(position);
        holder.txtName.setText(pesticide.getTenthuoc());
        holder.txttype.setText(pesticide.getCachphun());
        holder.txtTime.setText(pesticide.getThoigian());
        holder.txtNum.setText(pesticide.getSolanphun());
        holder.txtMl.setText(pesticide.getLieuluong());
    }

    @Override
    public int getItemCount() {
        return pesticideList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txttype;
        private TextView txtName;
        private TextView txtMl;
        private TextView txtNum;
        private TextView txtTime;

        /**
         * Looks up the five views once per row, so binding makes no findViewById calls.
         */
        public Viewholder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtMl = (TextView) itemView.findViewById(R.id.txtml);
            txtNum = (TextView) itemView.findViewById(R.id.txtnum);
            txtTime = (TextView) itemView.findViewById(R.id.txttime);
            txttype = (TextView) itemView.findViewById(R.id.txttype);
        }
    }
}
