package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Utils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.User;

/**
 * Autocomplete adapter. The dropdown reads only `suggestions`, which is rebuilt from
 * `originalList` on each filter pass. getCount and getItem bypass the ArrayAdapter's own store.
 */
public class AdapterAutoUser extends ArrayAdapter<User> implements Filterable {
    private List<User> originalList;
    private static Type type = new TypeToken<List<User>>() {
    }.getType();
    private ArrayList<User> suggestions;
    private Context context;
    Gson gson;
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private long datetime;

    public AdapterAutoUser(Context context, List<User> users) {
        // No list is passed to super, so the ArrayAdapter's internal store starts empty. Rows come
        // from getView, not from the built-in layout and text id given here.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        suggestions = new ArrayList<>();
        this.context = context;
        // The caller's list is kept by reference, so removeUser also removes the user from that
        // list.
        originalList = users;
        gson = new Gson();
        datetime = new Date().getTime();
    }

    public void removeUser(User user) {
        originalList.remove(user);
    }

    public List<User> getList() {
        return suggestions;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public User getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewholder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_auto_user, parent, false);
            viewholder = new ViewHolder();
            viewholder.autoText = (TextView) convertView.findViewById(R.id.txtname);
            viewholder.txtPhone = (TextView) convertView.findViewById(R.id.txtphone);
            viewholder.txtAddress = (TextView) convertView.findViewById(R.id.txtaddress);
            viewholder.imgAVT = (ImageView) convertView.findViewById(R.id.imgavt);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // User details are held as a JSON string and parsed on every bind.
        InfoUser infoUser = gson.fromJson(suggestions.get(position).getInfouser(), InfoUser.class);
        viewholder.autoText.setText(infoUser.getTen());
        viewholder.txtPhone.setText(infoUser.getSdt());
        viewholder.txtAddress.setText(getAddress(infoUser));
        if (ValidationUtils.checkDataInput(infoUser.getAvatar())) {
            Glide.with(context).load(Utils.convertString(infoUser.getAvatar())).into(viewholder.imgAVT);
        } else
            viewholder.imgAVT.setImageResource(R.drawable.placeholder_invite);
        return convertView;
    }

    /**
     * A non-empty full address (diachi) wins. Otherwise ap, xa, huyen and tinh are joined in that
     * order with ", ", skipping any part whose id is "0". Example: idap "0" with xa "X", huyen
     * "H", tinh "T" gives "X, H, T".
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
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(Object resultValue) {
                InfoUser infoUser = gson.fromJson(((User) resultValue).getInfouser(), InfoUser.class);
                return infoUser.getTen();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults;
                if (constraint != null) {
                    // This runs off the main thread, so the matches go to a list of their own;
                    // publishResults hands it to the dropdown on the main thread.
                    ArrayList<User> found = new ArrayList<>();
                    for (User user : originalList) {
                        InfoUser infoUser = gson.fromJson(user.getInfouser(), InfoUser.class);
                        if (infoUser.getTen().toLowerCase().contains(constraint.toString().toLowerCase()) || infoUser.getSdt().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            found.add(user);
                        }
                    }
                    filterResults = new FilterResults();
                    filterResults.values = found;
                    filterResults.count = found.size();
                    Log.e("size ", gson.toJson(originalList) + " " + gson.toJson(suggestions));
                } else {
                    filterResults = new FilterResults();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                ArrayList<User> filteredList = (ArrayList<User>) results.values;
                if (filteredList != null) {
                    suggestions = filteredList;
                }
                // Results with count 0 leave the ArrayAdapter store untouched and tell the
                // dropdown its rows are gone. clear() and add() fill the ArrayAdapter's own store,
                // which getCount and getItem do not read.
                if (results != null && results.count > 0) {
                    clear();
                    for (User c : filteredList) {
                        add(c);
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private static class ViewHolder {
        private TextView autoText, txtPhone, txtAddress;
        private ImageView imgAVT;
    }

}
