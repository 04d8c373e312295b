/*
 * Top-level adapter of the bug statistics: each BugStatistic row shows its name, plant and
 * question count, plus a nested AdapterListUser fed by the UserBug list decoded from getUser JSON.
 * Tapping the pesticide icon passes the same raw JSON and the name to ActivityPesticide, which
 * decodes it again for AdapterUserBug. addData appends further items into the list given to the
 * constructor.
 */
package vn.velmeza.agrivinhlong3.main.admin.statistic.bug;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.BugStatistic;
import vn.velmeza.agrivinhlong3.object.UserBug;

public class BugStatisticAdapter extends RecyclerView.Adapter<BugStatisticAdapter.Viewholder> {
    Context context;
    List<BugStatistic> bugStatisticList;
    /**
     * Static, so it holds the list of the adapter constructed last; it is the same object as
     * bugStatisticList, so addData's appends show here too.
     */
    public static List<BugStatistic> userListTemp;
    Gson gson;
    private static Type typeUser = new TypeToken<List<UserBug>>(){}.getType();

    public BugStatisticAdapter(Context context, List<BugStatistic> bugStatisticList) {
        this.context = context;
        this.bugStatisticList = bugStatisticList;
        userListTemp = bugStatisticList;
        gson = new Gson();
    }

    /**
     * Mutates the caller's list in place and redraws every row, since no item range is notified.
     */
    public void addData( List<BugStatistic> data){
        this.bugStatisticList.addAll( data);
        this.notifyDataSetChanged();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bug_statistic, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        holder.txtName.setText(bugStatisticList.get( position).getTen());
        holder.txtPlant.setText( bugStatisticList.get( position).getTencaytrong());
        List<UserBug> userBugs = gson.fromJson( bugStatisticList.get( position).getUser(), typeUser);
        // Each bind replaces the nested adapter, so recycled holders show only the current row's
        // users.
        holder.adapter = new AdapterListUser( context, userBugs);
        holder.listUser.setAdapter( holder.adapter);
        holder.txtNumber.setText("" + bugStatisticList.get( position).getTongcauhoi());

        holder.imgPes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw JSON string is passed rather than the decoded list, so the extra stays a
                // plain String.
                Intent intent = new Intent( context, ActivityPesticide.class);
                intent.putExtra("ten", bugStatisticList.get( position).getTen());
                intent.putExtra("user", bugStatisticList.get( position).getUser());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return bugStatisticList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txtName, txtPlant, txtNumber;
        private ImageView imgPes;
        private RecyclerView listUser;
        private AdapterListUser adapter;

        public Viewholder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtname);
            txtPlant = itemView.findViewById(R.id.txtPlant);
            txtNumber = itemView.findViewById(R.id.txtnumber);
            imgPes = itemView.findViewById(R.id.imgpes);
            listUser = itemView.findViewById( R.id.listuser);
            // Layout manager set once per holder; binds only swap the adapter.
            listUser.setLayoutManager( new LinearLayoutManager( context));
        }
    }
}
