package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import config.Utils;
import config.ValidationUtils;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.InfoUser;

/**
 * Read-only list of users who have seen a message. Items are already-parsed InfoUser objects, not
 * JSON. It reuses the item_auto_user row layout.
 */
public class AdapterListSeen extends RecyclerView.Adapter<AdapterListSeen.Viewholder> {
    Context context;
    private List<InfoUser> userList;
    Gson gson;

    public AdapterListSeen(Context context, List<InfoUser> userList, boolean isMember, TabHost tabHost) {
        this.context = context;
        this.userList = userList;
        gson = new Gson();
    }

    /**
     * Appends to the caller's list, which is held by reference, and notifies only the inserted
     * range, so existing rows are not rebound.
     */
    public void addData(List<InfoUser> list) {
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
    public void onBindViewHolder(Viewholder holder, int position) {
        InfoUser infoUser = userList.get(position);
        holder.txtName.setText(infoUser.getTen());
        holder.txtPhone.setText(infoUser.getSdt());
        holder.txtAddress.setText(getAddress(infoUser));
        if (ValidationUtils.checkDataInput(infoUser.getAvatar())) {
            Glide.with(context).load(Utils.convertString(infoUser.getAvatar())).into(holder.imgAVT);
        } else
            holder.imgAVT.setImageResource(R.drawable.placeholder_invite);
    }

    /**
     * A non-empty full address wins. Otherwise ap, xa, huyen and tinh are joined in that order
     * with ", ", skipping parts whose id is "0".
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
            // The remove button is always hidden in this list.
            imgRemove.setVisibility(View.GONE);
        }
    }
}
