/*
 * Lists Bug records as cards showing the name, answer count, request text, creation day and first
 * image, and turns taps into navigation or deletion. A card tap serializes the bug with Gson into
 * the "bug" extra for InfoBugActivity, first stamping in the optional InfoUser. The map icon sends
 * the same extra to MapsBugActivity. The delete icon asks for confirmation, calls
 * JsonResult.deleteBug and removes the row locally when the response code is 1000.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.AlertDialog;
import config.Config;
import config.JsonResult;
import config.TimeUtils;
import config.ToastUtils;
import config.Utils;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Bug;
import vn.velmeza.agrivinhlong3.object.InfoUser;

public class BugAdapter extends RecyclerView.Adapter<BugAdapter.Viewholder> {
    Context        context;
    List<Bug>      bugList;
    Gson gson;
    InfoUser infoUser;
    /**
     * Static, so each constructor call replaces the one dialog that all instances share.
     */
    public static ProgressDialog progressDialog;


    public BugAdapter(Context context, List<Bug> bugs) {
        this.context = context;
        bugList = bugs;
        progressDialog = new ProgressDialog(context);
       gson = new Gson();

    }
    /**
     * With this form, opened bugs carry the user's JSON in infor. With the other form, infoUser
     * stays null and bugs pass on unchanged.
     */
    public BugAdapter(Context context, List<Bug> bugs, InfoUser infoUser) {
        this.context = context;
        bugList = bugs;
        progressDialog = new ProgressDialog(context);
        gson = new Gson();
        this.infoUser = infoUser;

    }

    /**
     * Appends after the existing rows of the caller's list, then redraws every row.
     */
    public void addData(List<Bug> bugs) {
        bugList.addAll(bugs);
        notifyDataSetChanged();
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bug, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        holder.txtName.setText(bugList.get(position).getTen());
        holder.txtSl.setText(bugList.get(position).getSl() + " câu trả lời");
        holder.txtContent.setText("Nội dung yêu cầu: " + bugList.get(position).getNoidung());
        // ngaytao passes through TimeUtils.convertMiliToDay before display.
        holder.txtTime.setText(TimeUtils.convertMiliToDay(bugList.get(position).getNgaytao()));
        // hinhanh holds a JSON array of image paths, and only the first is shown. If it is null or
        // empty, the row shows no image, whatever it showed before.
        List<String> stringList = gson.fromJson(bugList.get(position).getHinhanh(), type);
        if (stringList != null && stringList.size() > 0) {
            Glide.with(context).load(Utils.convertString(stringList.get(0))).into(holder.imgBug);
        } else {
            Glide.clear(holder.imgBug);
            holder.imgBug.setImageDrawable(null);
        }
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed in the same click right after startActivity, so it only
                // spans the serialization and launch call.
                progressDialog.show();
                Intent i = new Intent(context, InfoBugActivity.class);
                // Sets infor on the listed Bug itself, so the value stays on that object after the
                // detail screen opens.
                if (infoUser != null)
                bugList.get(position).setInfor(gson.toJson(infoUser));
                i.putExtra("bug",gson.toJson( bugList.get(position)));
                Log.e("info ",bugList.get(position).getInfor()+"fagwegwe ");
                context.startActivity(i);
                progressDialog.dismiss();

            }
        });
        holder.imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteBug(R.string.dlg_content_delete_bug, bugList.get(position),position);

            }
        });
        holder.imgMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MapsBugActivity.class);
                i.putExtra("bug",gson.toJson( bugList.get(position)));
                context.startActivity(i);

            }
        });

    }

    /**
     * Generic types are erased at run time, so Gson needs this TypeToken to build a List<String>.
     */
    private static Type type = new TypeToken<List<String>>() {
    }.getType();

    @Override
    public int getItemCount() {
        return bugList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private TextView txtTime;
        private TextView txtName;
        private TextView txtContent;
        private TextView txtSl;
        private ImageView imgBug;
        private ImageView imgMap;
        private ImageView imgDelete;
        private CardView cardView;

        public Viewholder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            txtTime = (TextView) itemView.findViewById(R.id.txtday);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtContent = (TextView) itemView.findViewById(R.id.txtcontent);
            txtSl = (TextView) itemView.findViewById(R.id.txtsl);
            imgBug = (ImageView) itemView.findViewById(R.id.imgbug);
            imgMap  = (ImageView) itemView.findViewById(R.id.imgmap);
            imgDelete  = (ImageView) itemView.findViewById(R.id.imgdelete);
            // Visibility is set once per view holder from the permission at creation time. A value
            // of 0 shows the delete icon and any other value hides it.
            if (Config.getInstance().getUserPermision() != 0) {
                imgDelete.setVisibility(View.GONE);
            }
            else {
                imgDelete.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * pos is the index captured when the row was bound. The local removal uses it only after the
     * server response arrives.
     */
    private void showDeleteBug(int content, final Bug bug,final  int pos) {

        AlertDialog alertDialog = AlertDialog.newInstance(context.getString(content));
        alertDialog.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JsonResult.deleteBug(context, bug, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // Only code 1000 removes the row; any other code shows a toast and leaves
                        // the list unchanged.
                        if (response.getInt("code") == 1000) {
                            ToastUtils.longToast("Xóa thành công");
                            bugList.remove(pos);
                            notifyItemRemoved(pos);
                            // rebind the following rows so their captured positions stay valid
                            notifyItemRangeChanged(pos, bugList.size());

                        } else {
                            ToastUtils.longToast("Xóa thất bại");
                        }

                    }

                    // The string and error callbacks are empty, so those outcomes leave the list
                    // and its rows unchanged.
                    @Override
                    public void onResponse(String response) throws JSONException {

                    }

                    @Override
                    public void onError(VolleyError error) throws JSONException {

                    }
                });
            }
        });
        alertDialog.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("zo " , "no");
            }
        });
        // The context must be a MainActivity, because the dialog is shown through its fragment
        // manager.
        alertDialog.show(((MainActivity) context).getFragmentManager(), null);


    }
}
