/*
 * Binds a list of News to cards that show getTieude, the formatted getNgaytao and the first image
 * from getHinhanh. Tapping a card shows a progress dialog and starts InfoNewActivity with the item
 * serialized to JSON under "news". The dialog is a static field replaced by each new adapter, so
 * InfoNewActivity dismisses the dialog of the adapter built last. The adapter keeps the caller's
 * list, and addData appends to that same list.
 */
package vn.velmeza.agrivinhlong3.main.news;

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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.TimeUtils;
import config.Utils;

import java.lang.reflect.Type;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.News;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Viewholer> {

    private List<News> newList;
    private Context context;
    /**
     * Static and public so InfoNewActivity can dismiss it; each constructor call replaces it with
     * a dialog bound to the new context.
     */
    public static ProgressDialog progressDialog;
    private Gson gson;
    private static Type type = new TypeToken<List<String>>() {
    }.getType();

    /**
     * Keeps the given list itself, so later changes made by the caller show in the adapter.
     */
    public NewsAdapter(Context context, List<News> areas) {
        this.newList = areas;
        this.context = context;
        progressDialog = new ProgressDialog(context);

        gson = new Gson();
    }

    /**
     * notifyDataSetChanged rebinds every row, not only the appended ones.
     */
    public void addData(List<News> areas) {
        newList.addAll(areas);
        notifyDataSetChanged();
    }

    public class Viewholer extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imgNew;
        private TextView txtName, txtDay;

        public Viewholer(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card);
            imgNew = (ImageView) itemView.findViewById(R.id.imgnew);
            txtDay = (TextView) itemView.findViewById(R.id.txtday);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
        }
    }


    @Override
    public Viewholer onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_new, parent, false);
        return new Viewholer(view);
    }

    @Override
    public void onBindViewHolder(final Viewholer holder, final int position) {
        holder.txtName.setText(newList.get(position).getTieude());
        holder.txtDay.setText(TimeUtils.convertMiliToDay(newList.get(position).getNgaytao()));

        // The JSON image list is parsed again on every bind; a null or empty list leaves the image
        // view as it is.
        List<String> ls = gson.fromJson(newList.get(position).getHinhanh(), type);

        if (ls != null && ls.size() > 0) {
            Glide.with(context).load(Utils.convertString(ls.get(0))).into(holder.imgNew);
        }


        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open until InfoNewActivity dismisses it in its onCreate.
                progressDialog.show();

                Intent intent = new Intent(context, InfoNewActivity.class);
                // position is the final value captured at bind time. The item is serialized with
                // Gson so InfoNewActivity can parse it back into a News.
                intent.putExtra("news", gson.toJson(newList.get(position)));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return newList.size();
    }
}
