/*
 * Adapter for ActivityPesticide: one card per UserBug showing name, phone, an address and the
 * question count, with a nested list of the pesticides decoded from that user's getListthuoc JSON.
 * The Viewholder owns the nested RecyclerView and its layout manager, while onBindViewHolder gives
 * it a new AdapterPesticide on each bind.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.bug;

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
import java.util.ArrayList;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.main.feature.bug.AdapterPesticide;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.Pesticide;
import vn.velmeza.agrivinhlong3.object.UserBug;

public class AdapterUserBug extends RecyclerView.Adapter<AdapterUserBug.Viewholder> {
    Context context;
    List<UserBug> userList, userListTemp;
    public static final int REQUEST_CHECK_SETTINGS = 423;
    private static AlertDialog alertDialog;
    Gson gson;
    /**
     * Generic list type so Gson builds Pesticide elements from the JSON array.
     */
    private static Type typePes = new TypeToken<List<Pesticide>>(){}.getType();

    public AdapterUserBug(Context context, List<UserBug> userList) {
        this.context = context;
        this.userList = userList;
        this.userListTemp = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_bug, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        InfoUser user = gson.fromJson( userList.get( position).getInfouser(), InfoUser.class);
        holder.txtName.setText( user.getTen());
        holder.txtPhone.setText( user.getSdt());
        holder.txtAddress.setText( getAddress( user));
        // Prefixing "" selects the CharSequence overload; setText(int) would look the number up as
        // a resource id.
        holder.txtNumber.setText( "" + userList.get( position).getTongcauhoi());

        // A new adapter is built on every bind, so a recycled holder never shows the previous
        // row's pesticides.
        List<Pesticide> pesticideList = gson.fromJson( userList.get( position).getListthuoc(), typePes);
        holder.adapterPesticide = new AdapterPesticide( context, pesticideList);
        holder.listPes.setAdapter( holder.adapterPesticide);
    }

    /**
     * Same rule as AdapterListUser.getAddress: getDiachi when checkDataInput accepts it, else the
     * non-"0" levels ap, xa, huyen, tinh joined by ", ", where a part that follows text failing
     * checkDataInput replaces that text. Example: only idtinh non-zero gives just getTinh(); idap
     * and idtinh non-zero give getAp() + ", " + getTinh(), provided getAp() passes checkDataInput.
     */
    private String getAddress( InfoUser infoUser){
        String s = "";
        if( ValidationUtils.checkDataInput( infoUser.getDiachi()))
            s = infoUser.getDiachi();
        else {
            if (!infoUser.getIdap().equalsIgnoreCase("0"))
                s = infoUser.getAp();
            if (!infoUser.getIdxa().equalsIgnoreCase("0")) {
                if (!ValidationUtils.checkDataInput(s))
                    s = infoUser.getXa();
                else
                    s = s + ", " + infoUser.getXa();
            }
            if (!infoUser.getIdhuyen().equalsIgnoreCase("0")) {
                if (!ValidationUtils.checkDataInput(s))
                    s = infoUser.getHuyen();
                else
                    s = s + ", " + infoUser.getHuyen();
            }
            if (!infoUser.getIdtinh().equalsIgnoreCase("0")) {
                if (!ValidationUtils.checkDataInput(s))
                    s = infoUser.getTinh();
                else
                    s = s + ", " + infoUser.getTinh();
            }
        }
        return s;
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddress, txtPhone, txtNumber;
        private RecyclerView listPes;
        private CardView card;
        private AdapterPesticide adapterPesticide;

        public Viewholder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById( R.id.txtname);
            txtAddress = itemView.findViewById( R.id.txtaddress);
            txtPhone = itemView.findViewById( R.id.txtphone);
            txtNumber = itemView.findViewById( R.id.txtnumber);

            listPes = itemView.findViewById( R.id.listpes);
            // The layout manager is set once per holder, since binds only swap the adapter.
            listPes.setLayoutManager( new LinearLayoutManager( context));
            card = itemView.findViewById( R.id.card);
        }
    }
}
