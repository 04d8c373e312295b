/*
 * Binds a list of areas into cards that show the getLoaicay value and the area's dates, each
 * formatted by TimeUtils. Tapping a card opens MapsActivity in view mode with that area's position
 * string and user id. The map is started for a result from the host activity with
 * REQUEST_POSITION, so the host can tell that result apart. addData appends more items to the same
 * list the caller passed in.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import config.TimeUtils;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;

public class AdapterAreaChoose extends RecyclerView.Adapter<AdapterAreaChoose.Viewholer> {
    private Context context;
    private List<Area> areaList;
    private Gson gson;
    /**
     * Static: constructing an adapter replaces the dialog held here for every user of the field.
     */
    public static ProgressDialog progressDialog;
    public static final int REQUEST_POSITION = 235;

    public AdapterAreaChoose(Context context, List<Area> areaList) {
        this.areaList = areaList;
        this.context = context;
        progressDialog = new ProgressDialog(context);
        gson = new Gson();
    }

    /**
     * Adds to the list object given to the constructor and then rebinds every item.
     */
    public void addData(List<Area> areas) {
        areaList.addAll(areas);
        notifyDataSetChanged();
    }

    @Override
    public Viewholer onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_area_choose, parent, false);
        return new Viewholer(view);
    }

    @Override
    public void onBindViewHolder(Viewholer holder, final int position) {
        holder.txtName.setText(areaList.get(position).getLoaicay());
        // The getNgaytao timestamp is shown twice, as a date in txtMonth and as a time in txtDay.
        holder.txtMonth.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgaytao()));
        holder.txtDay.setText(TimeUtils.convertMiliToTime(areaList.get(position).getNgaytao()));
        holder.txtTimeCrop.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgayth()));
        holder.txtTimePlant.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgaygieo()));

        // position is captured at bind time; addData's notifyDataSetChanged rebinds the cards, so
        // the captured index stays in step with the list.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MapsActivity.class);
                intent.putExtra("list", areaList.get(position).getVitri());
                intent.putExtra("iduser", areaList.get(position).getIduser());
                intent.putExtra("view", true);
                intent.putExtra("noviewpos", false);
                ((ChooseAreaActivity) context).startActivityForResult(intent, REQUEST_POSITION);
            }
        });
    }

    @Override
    public int getItemCount() {
        return areaList.size();
    }

    /**
     * Looks up each card's views once, so binding only has to set text and the click listener.
     */
    public class Viewholer extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView txtDay;
        private TextView txtMonth;
        private TextView txtName;
        private TextView txtTimePlant;
        private TextView txtTimeCrop;

        public Viewholer(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            txtDay = (TextView) itemView.findViewById(R.id.txtday);
            txtMonth = (TextView) itemView.findViewById(R.id.txtmonth);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtTimePlant = (TextView) itemView.findViewById(R.id.txttimeplant);
            txtTimeCrop = (TextView) itemView.findViewById(R.id.txttimecrop);
        }
    }
}
