/*
 * Lists users as cards and lets one Area be handed over to a tapped user. Tapping a card opens a
 * confirmation dialog. Confirming writes that user's iduser into the shared Area and sends it
 * through JsonResult.updateArea. The hosting ActivityListUser then closes with RESULT_OK plus the
 * stored pos on code 1000, or with RESULT_CANCELED on any other code or on an error. The context
 * must be that ActivityListUser, because the dialog and every result path cast it.
 */
package vn.velmeza.agrivinhlong3.main.feature.area;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import config.AlertDialog;
import config.JsonResult;
import config.ToastUtils;
import config.ValidationUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Area;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.User;

public class AdapterUserList extends RecyclerView.Adapter<AdapterUserList.Viewholder> {
    Context context;
    List<User> userList;
    Gson gson;
    /**
     * The Area being reassigned; it is changed in place when a transfer is confirmed.
     */
    Area area;
    /**
     * Handed back to the caller as the "pos" extra on success; this class does not read it
     * otherwise.
     */
    int pos;

    public AdapterUserList(Context context, List<User> userList, Area area, int pos) {
        this.context = context;
        this.userList = userList;
        this.gson = new Gson();
        this.area = area;
        this.pos = pos;
    }

    /**
     * Appends into the list passed to the constructor and redraws all rows.
     */
    public void addData(List<User> userList) {
        this.userList.addAll(userList);
        this.notifyDataSetChanged();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_list, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        final InfoUser infoUser = gson.fromJson(userList.get(position).getInfouser(), InfoUser.class);
        holder.txtArea.setText(infoUser.getDientich());
        holder.txtPhone.setText(infoUser.getSdt());
        holder.txtAddress.setText(getAddress(infoUser));
        holder.txtName.setText(infoUser.getTen());
        // The listener captures this bind's position and infoUser, so the dialog names the user
        // shown on the card and passes the matching User.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPassToSC(R.string.dlg_content_pass_to_sc, infoUser.getTen(), userList.get(position));
            }
        });
    }

    /**
     * getDiachi is used alone when checkDataInput accepts it. Otherwise ap, xa, huyen and tinh are
     * joined with ", " in that order, skipping any whose id is "0". Example: ap "A", idxa "0",
     * huyen "H", tinh "T" gives "A, H, T" when checkDataInput accepts "A".
     */
    private String getAddress(InfoUser infoUser) {
        String address = "";
        Log.e("gs ", infoUser.getIdap() + " " + infoUser.getIdhuyen());
        if (ValidationUtils.checkDataInput(infoUser.getDiachi())) {
            address = infoUser.getDiachi();
        } else {
            if(!infoUser.getIdap().equalsIgnoreCase("0")) {
                address = infoUser.getAp();
            }
            if(!infoUser.getIdxa().equalsIgnoreCase("0")) {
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

    private void showPassToSC(int stringId, String name, final User nhaSoChe) {
        // getString formats the resource with name as its argument, so the prompt names the target
        // user.
        AlertDialog alertDialog = AlertDialog.newInstance(context.getString(stringId, name));
        alertDialog.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is set before the request so updateArea sends the new owner; the Area
                // object keeps this id whatever the server replies.
                area.setIduser(nhaSoChe.getIduser());
                JsonResult.updateArea(context, area, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject result) throws JSONException {
                        // Only code 1000 counts as success; any other code ends the screen as
                        // cancelled.
                        if(result.getInt("code") == 1000) {
                            ToastUtils.longToast("Chuyển thành công");
                            // The activity's own intent is reused as the result, so the extras it
                            // already carries go back together with "pos".
                            Intent returnIntent = ((ActivityListUser) context).getIntent();
                            returnIntent.putExtra("pos", pos);
                            ((ActivityListUser) context).setResult(Activity.RESULT_OK,returnIntent);
                            ((ActivityListUser) context).finish();
                        } else {
                            ToastUtils.longToast("Chuyển thất bại");
                            ((ActivityListUser) context).setResult(Activity.RESULT_CANCELED);
                            ((ActivityListUser) context).finish();
                        }
                    }

                    @Override
                    public void onResponse(String Result) throws JSONException {
                    }

                    // An error is handled like a rejected update: toast, RESULT_CANCELED, then
                    // finish.
                    @Override
                    public void onError(VolleyError result) throws JSONException {
                        ToastUtils.longToast("Chuyển thất bại");
                        ((ActivityListUser) context).setResult(Activity.RESULT_CANCELED);
                        ((ActivityListUser) context).finish();
                    }
                });

            }
        });
        // Declining only logs; the Area and the screen are left unchanged.
        alertDialog.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("zo ", "no");
            }
        });
        // Shown through the activity's FragmentManager, which is another reason the context must
        // be an ActivityListUser.
        alertDialog.show(((ActivityListUser) this.context).getFragmentManager(), null);
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddress, txtPhone, txtArea;
        private CardView card;

        public Viewholder(View itemView) {
            super(itemView);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtAddress = (TextView) itemView.findViewById(R.id.txtaddress);
            txtPhone = (TextView) itemView.findViewById(R.id.txtphone);
            txtArea = (TextView) itemView.findViewById(R.id.txtarea);
            card = (CardView) itemView.findViewById(R.id.card);
        }
    }
}
