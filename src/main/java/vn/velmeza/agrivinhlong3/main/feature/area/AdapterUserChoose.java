/*
 * Binds a list of UserArea records into cards, each showing user details and a nested list of
 * areas. Each record holds two JSON strings. getInfouser is parsed into InfoUser for the text
 * fields, and getVungsx into a List<Area> that feeds a new AdapterAreaChoose inside the card's own
 * RecyclerView. The address text comes from getAddress, which prefers getDiachi and otherwise
 * joins the parts whose ids are not "0".
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.UserArea;

public class AdapterUserChoose extends RecyclerView.Adapter<AdapterUserChoose.Viewholder> {
    public static final int REQUEST_CHECK_SETTINGS = 423;
    private static AlertDialog alertDialog;
    /**
     * The TypeToken keeps the generic element type at runtime, so Gson builds Area objects for the
     * list rather than generic maps.
     */
    private static Type typeArea = new TypeToken<List<Area>>(){}.getType();
    List<UserArea> userList;
    Context context;
    Gson gson;

    public AdapterUserChoose(Context context, List<UserArea> userList) {
        this.context = context;
        this.userList = userList;
        gson = new Gson();
    }

    /**
     * Appends to the list object given to the constructor, so the caller's list grows too;
     * notifyDataSetChanged rebinds every visible row, not only the new ones.
     */
    public void addData(List<UserArea> userAreaList) {
        this.userList.addAll(userAreaList);
        this.notifyDataSetChanged();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_choose, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        // Both JSON strings are parsed again on every bind, since only the raw UserArea records
        // are kept.
        final InfoUser user = gson.fromJson(userList.get(position).getInfouser(), InfoUser.class);
        holder.txtName.setText(user.getTen());
        holder.txtPhone.setText(user.getSdt());
        holder.txtAddress.setText(getAddress(user));
        List<Area> areaList = gson.fromJson(userList.get(position).getVungsx(), typeArea);
        // A new inner adapter is made on each bind because a recycled holder may still show
        // another user's areas.
        holder.adapterAreaChoose = new AdapterAreaChoose(context, areaList);
        holder.listArea.setAdapter(holder.adapterAreaChoose);
    }

    /**
     * When checkDataInput accepts getDiachi it is used alone. Otherwise ap, xa, huyen and tinh are
     * added in that order, each only when its id is not "0"; each id getter must return non-null,
     * because equalsIgnoreCase is called on it. Example: ap "A", xa "X", idhuyen "0", tinh "T"
     * gives "A, X, T" when checkDataInput accepts "A".
     */
    private String getAddress(InfoUser infoUser) {
        String address = "";
        if (ValidationUtils.checkDataInput(infoUser.getDiachi())) {
            address = infoUser.getDiachi();
        } else {
            if(!infoUser.getIdap().equalsIgnoreCase("0")) {
                address = infoUser.getAp();
            }
            if(!infoUser.getIdxa().equalsIgnoreCase("0")) {
                // A part replaces the address when checkDataInput rejects the text built so far,
                // so no leading comma appears when earlier parts were skipped.
                if(!ValidationUtils.checkDataInput(address)) {
                    address = infoUser.getXa();
                } else {
                    address = address + ", " + infoUser.getXa();
                }
            }
            if(!infoUser.getIdhuyen().equalsIgnoreCase("0")) {
                if(!ValidationUtils.checkDataInput(address)) {
                    address = infoUser.getHuyen();
                } else {
                    address = address + ", " + infoUser.getHuyen();
                }
            }

            if(!infoUser.getIdtinh().equalsIgnoreCase("0")) {
                if(!ValidationUtils.checkDataInput(address)) {
                    address = infoUser.getTinh();
                } else {
                    address = address + ", " + infoUser.getTinh();
                }
            }
        }
        return address;
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddress, txtPhone;
        private CardView card;
        private RecyclerView listArea;
        private AdapterAreaChoose adapterAreaChoose;

        public Viewholder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtAddress = (TextView) itemView.findViewById(R.id.txtaddress);
            txtPhone = (TextView) itemView.findViewById(R.id.txtphone);
            listArea = (RecyclerView) itemView.findViewById(R.id.listarea);
            // The nested list gets its layout manager once per holder here; onBindViewHolder only
            // swaps its adapter.
            listArea.setLayoutManager(new LinearLayoutManager(context));
            card = (CardView) itemView.findViewById(R.id.card);
        }
    }
}
