/*
 * Binds a list of Area records to RecyclerView rows that show getLoaicay text and dates formatted
 * by TimeUtils, and turns taps into navigation. A card tap shows the shared static progressDialog
 * and starts InfoAreaActivity with the row's Area serialised to JSON under "area";
 * InfoAreaActivity parses it back and dismisses that dialog. The share icon starts
 * ActivityListUser for a result through MainActivity with REQUEST_CODE, passing the same JSON plus
 * the position as "pos". The list is stored by reference, so remove and addData change the
 * caller's list too.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import config.Config;
import config.TimeUtils;

import java.util.List;

import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.Viewholer> {

    private Context context;
    private List<Area> areaList;
    /**
     * Static so InfoAreaActivity can dismiss it; each new adapter replaces it with a dialog bound
     * to its own context, so only the most recently built adapter's dialog is reachable.
     */
    public static ProgressDialog progressDialog;
    private Gson gson;
    /**
     * Request code for the ActivityListUser launch; results for it come back to the MainActivity
     * that starts it.
     */
    public static int REQUEST_CODE=5235;

    public AreaAdapter(Context context, List<Area> areas) {
        this.areaList = areas;
        this.context = context;
        progressDialog = new ProgressDialog(context);
        gson = new Gson();
    }


    /**
     * pos must be within 0..size-1 or List.remove throws; notifyItemRemoved animates just that row
     * and later rows shift up, e.g. removing 2 from 5 rows moves rows 3 and 4 to 2 and 3.
     */
    public void remove(int pos) {
        areaList.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Appends after the existing rows; notifyDataSetChanged rebinds every row rather than only the
     * new range.
     */
    public void addData(List<Area> list) {
        areaList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Viewholer onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_area, parent, false);
        return new Viewholer(view);
    }

    @Override
    public void onBindViewHolder(final Viewholer holder, final int position) {
        // getNgaytao feeds two views: txtMonth gets it through convertMiliToDay and txtDay through
        // convertMiliToTime.
        holder.txtName.setText(areaList.get(position).getLoaicay());
        holder.txtMonth.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgaytao()));
        holder.txtDay.setText(TimeUtils.convertMiliToTime(areaList.get(position).getNgaytao()));
        holder.txtTimeCrop.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgayth()));
        holder.txtTimePlant.setText(TimeUtils.convertMiliToDay(areaList.get(position).getNgaygieo()));
        // The row is read when tapped, as rows above it may have been removed since the bind.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the activity starts and left for InfoAreaActivity.onCreate to
                // dismiss.
                progressDialog.show();
                Intent intent = new Intent(context,InfoAreaActivity.class);
                intent.putExtra("area",gson.toJson(areaList.get(holder.getAdapterPosition())));
                context.startActivity(intent);
            }
        });
        holder.imgPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below requires context to be a MainActivity; any other context throws
                // ClassCastException on tap.
                Intent intent = new Intent(context,ActivityListUser.class);
                intent.putExtra("area",gson.toJson(areaList.get(holder.getAdapterPosition())));
                // pos is taken at tap time, so it matches the row the JSON came from.
                intent.putExtra("pos",holder.getAdapterPosition());
                ((MainActivity)context).startActivityForResult(intent,REQUEST_CODE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return areaList.size();
    }

    public class Viewholer extends RecyclerView.ViewHolder {
        private CardView cardView;
        private TextView txtDay,txtMonth,txtName,txtTimePlant,txtTimeCrop;
        private ImageView imgPass;
        public Viewholer(View itemView) {
            super(itemView);
            cardView = (CardView)itemView.findViewById(R.id.card);
            txtDay = (TextView)itemView.findViewById(R.id.txtday);
            txtMonth = (TextView)itemView.findViewById(R.id.txtmonth);
            txtName = (TextView)itemView.findViewById(R.id.txtname);
            txtTimePlant = (TextView)itemView.findViewById(R.id.txttimeplant);
            txtTimeCrop = (TextView)itemView.findViewById(R.id.txttimecrop);
            imgPass = (ImageView)itemView.findViewById(R.id.btnshare);
            // Only permission 0 keeps the share icon; any other value hides it with GONE, so it
            // takes no layout space.
            if(Config.getInstance().getUserPermision()!=0){
                imgPass.setVisibility(View.GONE);
            }
        }
    }
}
