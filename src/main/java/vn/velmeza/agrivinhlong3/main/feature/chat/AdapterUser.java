package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import config.Config;
import config.Utils;
import config.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.User;

/**
 * Room member list in which the user at index 0 is treated as the owner who may remove others.
 */
public class AdapterUser extends RecyclerView.Adapter<AdapterUser.Viewholder> {
    Context context;
    List<User> userList;
    Gson gson;

    public AdapterUser(Context context, List<User> userList) {
        this.context = context;
        this.userList = userList;
        gson = new Gson();
    }

    /**
     * Appends at the end and notifies only that one new position.
     */
    public void addUser(User user) {
        userList.add(user);
        notifyItemInserted(userList.size() - 1);
    }

    /**
     * Returns the ids of all listed users plus the current user if absent. Duplicates already in
     * the list are kept.
     */
    public List<String> getIdUser() {
        List<String> list = new ArrayList<>();
        for (User u : userList) {
            list.add(u.getIduser());
        }
        if (!list.contains(Config.getInstance().getUserId()))
            list.add(Config.getInstance().getUserId());
        return list;
    }

    public void addData(List<User> list) {
        int old = this.userList.size();
        userList.addAll(list);
        notifyItemRangeInserted(old, list.size());
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_auto_user, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        InfoUser infoUser = gson.fromJson(userList.get(position).getInfouser(), InfoUser.class);
        holder.txtName.setText(infoUser.getTen());
        holder.txtPhone.setText(infoUser.getSdt());
        holder.txtAddress.setText(getAddress(infoUser));
        Log.e("fff ", Config.getInstance().getUserId() + " " + userList.get(0).getIduser() + " " + userList.get(position));
        // Row 0 never shows remove. Other rows show it only when the current user is the first
        // user. For other users this code never sets the button to GONE, so they rely on the
        // holder constructor hiding it.
        if (position == 0) {
            holder.imgRemove.setVisibility(View.GONE);
        } else {
            if (userList.size() > 0 && Config.getInstance().getUserId().equalsIgnoreCase(userList.get(0).getIduser()))
                holder.imgRemove.setVisibility(View.VISIBLE);
        }
        if (ValidationUtils.checkDataInput(infoUser.getAvatar())) {
            Glide.with(context).load(Utils.convertString(infoUser.getAvatar())).into(holder.imgAVT);
        } else
            holder.imgAVT.setImageResource(R.drawable.placeholder_invite);
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position captured at bind time. notifyDataSetChanged rebinds
                // every row, so later clicks use refreshed positions.
                userList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A non-empty full address wins. Otherwise ap, xa, huyen and tinh are joined with ", ",
     * skipping parts whose id is "0".
     */
    private String getAddress(InfoUser infoUser) {
        String tam = "";
        Log.e("gs ", infoUser.getIdap() + " " + infoUser.getIdhuyen());
        if (ValidationUtils.checkDataInput(infoUser.getDiachi())) {
            tam = infoUser.getDiachi();
        } else {
            if (!infoUser.getIdap().equalsIgnoreCase("0"))
                tam = infoUser.getAp();
            if (!infoUser.getIdxa().equalsIgnoreCase("0"))
                if (!ValidationUtils.checkDataInput(tam))
                    tam = infoUser.getXa();
                else tam += ", " + infoUser.getXa();
            if (!infoUser.getIdhuyen().equalsIgnoreCase("0"))
                if (!ValidationUtils.checkDataInput(tam))
                    tam = infoUser.getHuyen();
                else tam += ", " + infoUser.getHuyen();
            if (!infoUser.getIdtinh().equalsIgnoreCase("0"))
                if (!ValidationUtils.checkDataInput(tam))
                    tam = infoUser.getTinh();
                else tam += ", " + infoUser.getTinh();
        }
        return tam;
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddress, txtPhone;
        private ImageView imgAVT, imgRemove;

        public Viewholder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtAddress = (TextView) itemView.findViewById(R.id.txtaddress);
            txtPhone = (TextView) itemView.findViewById(R.id.txtphone);
            imgAVT = (ImageView) itemView.findViewById(R.id.imgavt);
            imgRemove = (ImageView) itemView.findViewById(R.id.imgremove);
            // Decided once per holder, from whoever is first in the list when the holder is
            // created.
            if (userList.size() > 0 && !Config.getInstance().getUserId().equalsIgnoreCase(userList.get(0).getIduser()))
                imgRemove.setVisibility(View.GONE);

        }
    }
}
