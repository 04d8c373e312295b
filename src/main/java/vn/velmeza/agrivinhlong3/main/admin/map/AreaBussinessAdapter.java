/*
 * Shows production areas as cards in a RecyclerView, each card mixing the area's own fields with
 * owner details decoded from a JSON string that the area carries. Binding decodes that string into
 * an InfoUser, fills every text view, and uses either the owner's stored address or one assembled
 * from three separate location fields. Tapping the map icon opens MapAreaActivity with the whole
 * area passed as JSON under the "area" extra. addData appends more areas to the same list and
 * redraws every row.
 */
package vn.velmeza.agrivinhlong3.main.admin.map;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import config.TimeUtils;
import config.Utils;
import config.ValidationUtils;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.InfoUser;

public class AreaBussinessAdapter extends RecyclerView.Adapter<AreaBussinessAdapter.Viewholder> {

    private Context context;
    private List<Area> areaList;
    private Gson gson;

    /**
     * Keeps the caller's list itself, so addData and the caller change one shared list; the single
     * Gson instance both decodes owners and encodes areas for the map screen.
     */
    public AreaBussinessAdapter(Context context, List<Area> areas) {
        this.context = context;
        this.areaList = areas;
        gson = new Gson();
    }

    /**
     * Appends in place and refreshes every row rather than only the new range.
     */
    public void addData(List<Area> areas) {
        this.areaList.addAll(areas);
        notifyDataSetChanged();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_area_bussiness, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        // The owner is kept on each area as JSON text and is decoded again on every bind; the
        // lines below expect it to decode to an object.
        final InfoUser user = gson.fromJson(areaList.get(position).getUser(), InfoUser.class);
        // Prefixing "" turns a non-String field into text; a null field would show as the word
        // null.
        holder.txtArea.setText("" + areaList.get(position).getDientich());
        holder.txtPlant.setText("" + areaList.get(position).getLoaicay());
        // A stored full address wins when checkDataInput accepts it; otherwise getAddress
        // assembles one from its parts.
        if (ValidationUtils.checkDataInput(user.getDiachi())) {
            holder.txtAddress.setText(user.getDiachi());
        } else {
            holder.txtAddress.setText(getAddress(user));
        }
        holder.txtTimePlant.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgaygieo()));
        holder.txtTimeCrop.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgayth()));
        holder.txtName.setText("" + user.getTen());
        holder.txtDistance.setText("" + Utils.convertKm(areaList.get(position).getDistance()));
        holder.txtPhone.setText("" + user.getSdt());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // position is fixed when the row is bound, and the tap encodes the area at that index for
        // MapAreaActivity.
        holder.imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MapAreaActivity.class);
                intent.putExtra("area", gson.toJson(areaList.get(position)));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Joins whichever of ap, xa and huyen pass checkDataOnject, adding ", " after each of the
     * first two. With "A", "B" and "C" the result is "A, B, C"; with only ap set it is "A, "; with
     * none set it is empty.
     */
    private String getAddress(InfoUser user) {
        String s = "";
        if (ValidationUtils.checkDataOnject(user.getAp()))
            s += user.getAp() + ", ";
        if (ValidationUtils.checkDataOnject(user.getXa()))
            s += user.getXa() + ", ";
        if (ValidationUtils.checkDataOnject(user.getHuyen()))
            s += user.getHuyen();
        return s;
    }


    @Override
    public int getItemCount() {
        return areaList.size();
    }

    /**
     * Looks up every view of item_area_bussiness once, when the holder is created, so binding only
     * sets text and listeners.
     */
    public class Viewholder extends RecyclerView.ViewHolder {

        private TextView txtName, txtAddress, txtPlant, txtArea, txtPhone, txtDistance, txtTimePlant, txtTimeCrop;
        private ImageView imgMap;
        private CardView cardView;

        public Viewholder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtAddress = (TextView) itemView.findViewById(R.id.txtaddress);
            txtPlant = (TextView) itemView.findViewById(R.id.txtplant);
            txtArea = (TextView) itemView.findViewById(R.id.txtarea);
            txtPhone = (TextView) itemView.findViewById(R.id.txtphone);
            txtDistance = (TextView) itemView.findViewById(R.id.txtdistance);
            txtTimePlant = (TextView) itemView.findViewById(R.id.txttimeplant);
            txtTimeCrop = (TextView) itemView.findViewById(R.id.txttimecrop);
            imgMap = (ImageView) itemView.findViewById(R.id.imgmap);
            cardView = (CardView) itemView.findViewById(R.id.card);
        }
    }
}
