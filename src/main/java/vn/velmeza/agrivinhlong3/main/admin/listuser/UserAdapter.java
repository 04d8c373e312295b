/*
 * Binds each User to a card. Every bind decodes the user's infouser JSON into an InfoUser and
 * fills in the name, phone, area, address, role and lock status. addData appends a fetched page to
 * the list the adapter was built with and redraws all rows. The edit icon opens SignupActivity in
 * update mode and a card tap opens InfoUserActivity; both pass the user as JSON written by the
 * shared Gson instance.
 */
package vn.velmeza.agrivinhlong3.main.admin.listuser;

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

import config.Config;
import config.ValidationUtils;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.User;
import vn.velmeza.agrivinhlong3.signup.SignupActivity;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.Viewholder> {
    Context context;
    List<User> userList;
    Gson gson;

    public UserAdapter(Context context, List<User> userList) {
        this.context = context;
        this.userList = userList;
        this.gson = new Gson();
    }

    /**
     * Appends to the same list object given to the constructor, so the caller's list grows too;
     * notifyDataSetChanged redraws every row, not just the new ones.
     */
    public void addData(List<User> userList) {
        this.userList.addAll(userList);
        notifyDataSetChanged();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user, parent, false);
        return new Viewholder(v);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        // Decoded again on every bind, with no caching; the result feeds every text field below.
        InfoUser infoUser = gson.fromJson(userList.get(position).getInfouser(), InfoUser.class);
        holder.txtArea.setText(infoUser.getDientich());
        holder.txtPhone.setText(infoUser.getSdt());
        holder.txtAddress.setText(getAddress(infoUser));
        holder.txtName.setText(infoUser.getTen());
        // Role codes 0 to 4 map to labels; any other code leaves the text that the recycled holder
        // last showed.
        switch (userList.get(position).getPermission()) {
            case 0:
                holder.txtPermission.setText("Admin");
                break;
            case 1:
                holder.txtPermission.setText("Thành viên");
                break;
            case 2:
                holder.txtPermission.setText("Cộng tác viên");
                break;
            case 3:
                holder.txtPermission.setText("Super");
                break;
            case 4:
                holder.txtPermission.setText("Doanh nghiệp");
                break;
        }
        // Lock value 0 shows active; any other value shows locked.
        if (userList.get(position).getLock() == 0) {
            holder.txtStatus.setText("Hoạt động");
        } else {
            holder.txtStatus.setText("Đã khóa");
        }
        // When the stored permission is 3 the edit icon is hidden, so only the card tap stays.
        if (Config.getInstance().getUserPermision() == 3) {
            holder.imgEdit.setVisibility(View.GONE);
        } else {
            holder.imgEdit.setVisibility(View.VISIBLE);
            holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, SignupActivity.class);
                    intent.putExtra("isupdate", true);
                    // The position captured at bind time is used on click, so it points to the row
                    // that was bound.
                    intent.putExtra("user", gson.toJson(userList.get(position)));
                    context.startActivity(intent);
                }
            });
        }
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, InfoUserActivity.class);
                intent.putExtra("user", gson.toJson(userList.get(position)));
                context.startActivity(intent);
            }
        });
    }

    /**
     * When ValidationUtils.checkDataInput accepts diachi, it is used as is. Otherwise the village,
     * ward, district and province names are joined with ", ", skipping any level whose id is "0".
     * For example, idap "0" with ward "X", district "H" and province "T" gives "X, H, T".
     */
    private String getAddress(InfoUser infoUser) {
        String address = "";
        Log.e("gs ", infoUser.getIdap() + " " + infoUser.getIdhuyen());
        if (ValidationUtils.checkDataInput(infoUser.getDiachi())) {
            address = infoUser.getDiachi();
        } else {
            if (!infoUser.getIdap().equalsIgnoreCase("0")) {
                address = infoUser.getAp();
            }
            if (!infoUser.getIdxa().equalsIgnoreCase("0")) {
                // The first part kept starts the address; later parts are added after ", ".
                if (!ValidationUtils.checkDataInput(address)) {
                    address = infoUser.getXa();
                } else {
                    address = address + ", " + infoUser.getXa();
                }
            }
            if (!infoUser.getIdhuyen().equalsIgnoreCase("0")) {
                if (!ValidationUtils.checkDataInput(address)) {
                    address = infoUser.getHuyen();
                } else {
                    address = address + ", " + infoUser.getHuyen();
                }
            }
            if (!infoUser.getIdtinh().equalsIgnoreCase("0")) {
                if (!ValidationUtils.checkDataInput(address)) {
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

    /**
     * Looks up the card's views once per holder, so binding does no findViewById calls.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddress, txtPhone, txtArea, txtStatus, txtPermission;
        private ImageView imgEdit;
        private CardView card;

        public Viewholder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtAddress = (TextView) itemView.findViewById(R.id.txtaddress);
            txtPhone = (TextView) itemView.findViewById(R.id.txtphone);
            txtArea = (TextView) itemView.findViewById(R.id.txtarea);
            txtStatus = (TextView) itemView.findViewById(R.id.txtstatus);
            txtPermission = (TextView) itemView.findViewById(R.id.txtpermission);
            imgEdit = (ImageView) itemView.findViewById(R.id.imgedit);
            card = (CardView) itemView.findViewById(R.id.card);
        }
    }
}
