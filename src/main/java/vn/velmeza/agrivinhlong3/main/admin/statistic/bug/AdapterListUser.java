/*
 * Adapter for the users inside one bug-statistic row: each UserBug carries its user info and
 * questions as JSON strings, decoded with Gson at bind or click time. onBindViewHolder fills the
 * name, phone, an address built by getAddress and two counters, then initListener wires the card
 * so dialogBug can show that user's questions in a dialog backed by BugAdapter.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.bug;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.main.feature.bug.BugAdapter;
import vn.velmeza.agrivinhlong3.object.Bug;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.UserBug;

public class AdapterListUser extends RecyclerView.Adapter<AdapterListUser.Viewholder> {
    Context context;
    List<UserBug> userList, userListTemp;
    public static final int REQUEST_CHECK_SETTINGS = 423;
    private static AlertDialog alertDialog;
    Gson gson;
    /**
     * Generic list type for Gson so the questions JSON decodes into Bug objects rather than raw
     * maps.
     */
    private static Type typeBug = new TypeToken<List<Bug>>(){}.getType();

    public AdapterListUser(Context context, List<UserBug> userList) {
        this.context = context;
        this.userList = userList;
        this.userListTemp = new ArrayList<>();
        gson = new Gson();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_user, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        // The info JSON is decoded again on every bind; nothing is cached between binds.
        InfoUser user = gson.fromJson( userList.get( position).getInfouser(), InfoUser.class);
        holder.txtName.setText( user.getTen());
        holder.txtPhone.setText( user.getSdt());
        holder.txtAddress.setText( getAddress( user));
        // Concatenating with "" turns the number into text so setText(CharSequence) is chosen;
        // setText(int) would treat the value as a string resource id.
        holder.txtNumber.setText( "" + userList.get( position).getTongcauhoi());
        holder.txtNum.setText( "" + userList.get( position).getTraloi());
        initListener( holder, position, user);
    }

    /**
     * Uses getDiachi as is when ValidationUtils.checkDataInput accepts it; otherwise joins ap, xa,
     * huyen and tinh in that order, skipping each level whose id is "0" and separating parts with
     * ", ". If the text so far fails checkDataInput, the next part replaces it instead of being
     * appended. Example: idap "0", idxa and idhuyen non-zero, idtinh "0" gives getXa() + ", " +
     * getHuyen(). With every id "0" the result is the empty string.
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

    /**
     * pos is the position at bind time; the click reads userList at that index when tapped.
     */
    private void initListener(Viewholder holder, final int pos, InfoUser user) {
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBug( userList.get( pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Builds a fresh dialog per click: the questions JSON from getCauhoi becomes BugAdapter's
     * list, paired with the decoded user info.
     */
    protected void dialogBug( UserBug userBug){
        Log.e( "data user ", userBug.getInfouser());
        View promptsView = LayoutInflater.from( context).inflate(R.layout.dialog_info_question, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        RecyclerView listQuestion = (RecyclerView) promptsView.findViewById(R.id.listquestion);
        Button btnclose = (Button) promptsView.findViewById(R.id.btnclose);
        InfoUser infoUser = new Gson().fromJson( userBug.getInfouser(), InfoUser.class);
        List<Bug> bugList = gson.fromJson( userBug.getCauhoi(), typeBug);
        listQuestion.setLayoutManager( new LinearLayoutManager( context));
        listQuestion.setAdapter( new BugAdapter( context, bugList, infoUser));

        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static alertDialog at click time, by which point create() below has
                // assigned it.
                alertDialog.dismiss();
            }
        });
        // The static field holds the dialog last created by any AdapterListUser instance.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txtName, txtAddress, txtPhone, txtNumber, txtNum;
        private CardView card;

        public Viewholder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById( R.id.txtname);
            txtAddress = itemView.findViewById( R.id.txtaddress);
            txtPhone = itemView.findViewById( R.id.txtphone);
            txtNumber = itemView.findViewById( R.id.txtnumber);
            txtNum = itemView.findViewById( R.id.txtnum);
            card = itemView.findViewById( R.id.card);
        }
    }
}
