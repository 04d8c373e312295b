/*
 * Binds a list of planted areas to card rows, each showing the area's size, crop, sowing and
 * harvest dates plus the owner's name, phone and address read from the JSON user string stored on
 * the area. The isView flag picks one of two modes. In view mode, tapping a card opens
 * InfoFarmerActivity with the area serialized back to JSON, and the map icon simply starts
 * MapsActivity. Otherwise the map icon launches MapsActivity for a result, which needs the hosting
 * context to be a ChooseAreaActivity.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.farmer;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import config.TimeUtils;
import config.ValidationUtils;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.main.feature.area.ChooseAreaActivity;
import vn.velmeza.agrivinhlong3.main.feature.area.MapsActivity;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.InfoUser;

public class FarmerAdaprer extends RecyclerView.Adapter<FarmerAdaprer.Viewholder> {
    private Context context;
    private List<Area> areaList;
    private Gson gson;
    private boolean isView;
    /**
     * Request code passed with startActivityForResult in choose mode, so the host can recognise
     * the map's result.
     */
    public static final int REQUEST_POSITION =98;
    /**
     * The list passed in is kept by reference, so addData appends to the caller's own list.
     */
    public FarmerAdaprer(Context context,List<Area> users,boolean isView) {
        this.context=context;
        areaList = users;
        gson = new Gson();
        this.isView = isView;
    }
/**
 * Appends a page of areas and redraws every row; an empty list leaves the shown rows as they were.
 */
public void addData(List<Area> areas){
        areaList.addAll(areas);
        notifyDataSetChanged();
    }
    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_farmer, parent,false);
        return new Viewholder(v);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        // Each bind parses the area's user JSON into an InfoUser; the ""+ prefixes below turn a
        // null value into the text "null" rather than failing.
        final InfoUser infoUser = gson.fromJson(areaList.get(position).getUser(),InfoUser.class);
        holder.txtArea.setText(""+areaList.get(position).getDientich());
        holder.txtPlant.setText(""+areaList.get(position).getLoaicay());
        holder.txtTimePlant.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgaygieo()));
        holder.txtTimeCrop.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgayth()));
        holder.txtAddress.setText(getAddress(infoUser));
        holder.txtName.setText(""+infoUser.getTen());
        holder.txtPhone.setText(""+infoUser.getSdt());
        if(isView){
            holder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, InfoFarmerActivity.class);
                    // The whole Area travels as JSON under "area", which InfoFarmerActivity
                    // decodes back into an Area.
                    intent.putExtra("area",gson.toJson(areaList.get(position)));
                context.startActivity(intent);
                }
            });
        }

        holder.imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentWeather = new Intent(context, MapsActivity.class);
                // "list" carries the area's location value, "view" asks the map to display it, and
                // "noviewpos" passes the current mode along.
                intentWeather.putExtra("list",areaList.get(position).getVitri());
                intentWeather.putExtra("view",true);
                intentWeather.putExtra("noviewpos",isView);
                // In choose mode the context is cast to ChooseAreaActivity so the map result
                // returns there with REQUEST_POSITION; any other host context would throw
                // ClassCastException.
                if(isView){
                context.startActivity(intentWeather);
                }else {
                    ((ChooseAreaActivity)context).startActivityForResult(intentWeather,REQUEST_POSITION);
                }

            }
        });
    }

    /**
     * Uses the free-text address when it passes checkDataInput; otherwise builds hamlet, commune,
     * district, province in that order, skipping any whose id is "0" and adding ", " only once
     * text exists. Example: idap "0", commune X and district H set, idtinh "0" gives "X, H".
     */
    private String getAddress(InfoUser infoUser) {
        String add = "";
        Log.e("gs ",infoUser.getIdap()+" "+ infoUser.getIdhuyen());
        if(ValidationUtils.checkDataInput(infoUser.getDiachi())){
                add = infoUser.getDiachi();
        }else {
            if(!infoUser.getIdap().equalsIgnoreCase("0")){
                add = infoUser.getAp();
            }
          if(!infoUser.getIdxa().equalsIgnoreCase("0")){
              if(!ValidationUtils.checkDataInput(add)){
                  add = infoUser.getXa();
              }else {
                  add = add + ", " +infoUser.getXa();
              }
          }
            if(!infoUser.getIdhuyen().equalsIgnoreCase("0")){
                if(!ValidationUtils.checkDataInput(add)){
                    add = infoUser.getHuyen();
                }else {
                    add = add + ", " +infoUser.getHuyen();
                }
            }
            if(!infoUser.getIdtinh().equalsIgnoreCase("0")){
                if(!ValidationUtils.checkDataInput(add)){
                    add = infoUser.getTinh();
                }else {
                    add = add + ", " +infoUser.getTinh();
                }
            }
        }
        return add;
    }

    @Override
    public int getItemCount() {
        return areaList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated item_farmer layout so binding avoids
     * repeated findViewById calls.
     */
    public class Viewholder extends RecyclerView.ViewHolder{
        private TextView txtName,txtAddress,txtPlant,txtArea,txtPhone,txtTimePlant,txtTimeCrop;
        private ImageView imgMap;
        private CardView cardView;
        public Viewholder(View itemView) {
            super(itemView);
txtName = itemView.findViewById(R.id.txtname);
            txtAddress = itemView.findViewById(R.id.txtaddress);
            txtPlant = itemView.findViewById(R.id.txtplant);
            txtArea = itemView.findViewById(R.id.txtarea);
            txtPhone = itemView.findViewById(R.id.txtphone);
            txtTimePlant = itemView.findViewById(R.id.txttimeplant);
            txtTimeCrop = itemView.findViewById(R.id.txttimecrop);
            imgMap = itemView.findViewById(R.id.imgmap);
            cardView = itemView.findViewById(R.id.card);
        }
    }
}
