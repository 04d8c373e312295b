/*
 * Shows one row per RoomChat in a RecyclerView. For a room of type 0, the row decodes the room's
 * user JSON into an InfoUser to get the name and picture; for any other type it uses the room's
 * own name and avt. The last-message JSON is decoded into a Message and reduced to a short preview
 * by preview(). A tap encodes the whole room back to JSON and opens ActivityChat with it. addData
 * appends pages to the same list that getRoomList returns.
 */
package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import config.TimeUtils;
import config.Utils;
import config.ValidationUtils;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.Message;
import vn.velmeza.agrivinhlong3.object.RoomChat;

/**
 * A row for each chat room: the other person, or the group's name and picture, with the last
 * message and its time. A tap opens the room.
 */
public class AdapterUserChat extends RecyclerView.Adapter<AdapterUserChat.Viewholder> {
    private Context context;
    /**
     * This is the caller's list itself, not a copy, because the constructor stores the reference.
     * addData grows it, and getRoomList hands the same object back.
     */
    private List<RoomChat> roomList;
    /**
     * One Gson serves every row: it decodes the user and last-message JSON and encodes the room on
     * tap.
     */
    private Gson gson = new Gson();

    public AdapterUserChat(Context context, List<RoomChat> rooms) {
        this.context = context;
        roomList = rooms;
    }

    public List<RoomChat> getRoomList() {
        return roomList;
    }

    /**
     * The old size is read before addAll so that the inserted range starts at the first new row.
     * For example, 10 rows plus 3 new ones gives notifyItemRangeInserted(10, 3). An empty list
     * notifies a range of 0.
     */
    public void addData(List<RoomChat> rooms) {
        int old = roomList.size();
        roomList.addAll(rooms);
        notifyItemRangeInserted(old, rooms.size());
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Viewholder(LayoutInflater.from(context).inflate(R.layout.item_user_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        final RoomChat room = roomList.get(position);
        // The room's own picture is the default, and type 0 rooms replace it with the other
        // member's avatar.
        String avatar = room.getAvt();
        // For type 0 rooms, user holds the other member's InfoUser as JSON.
        if (room.getType() == 0) {
            InfoUser user = gson.fromJson(room.getUser(), InfoUser.class);
            holder.txtName.setText(user.getTen());
            avatar = user.getAvatar();
        } else {
            holder.txtName.setText(room.getName());
        }
        // The placeholder is set explicitly; otherwise a recycled row with no avatar could keep an
        // earlier room's picture.
        if (ValidationUtils.checkDataInput(avatar)) {
            Glide.with(context).load(Utils.convertString(avatar)).into(holder.imgAvt);
        } else {
            holder.imgAvt.setImageResource(R.drawable.placeholder_invite);
        }
        // A last message is decoded only when checkDataInput accepts the string. Otherwise the
        // preview text is blanked, which also clears recycled rows.
        Message last = ValidationUtils.checkDataInput(room.getLastmessage())
                ? gson.fromJson(room.getLastmessage(), Message.class) : null;
        holder.txtMessage.setText(last == null ? "" : preview(last));
        // A lasttime of 0 or less shows no time.
        holder.txtTime.setText(room.getLasttime() > 0 ? TimeUtils.convertMilisToTimeDate(room.getLasttime()) : "");
        // The listener is set on every bind so that it captures this position's room, not the one
        // the holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivityChat.class);
                intent.putExtra("room", gson.toJson(room));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Message types 1, 2 and 3 map to fixed labels. Any other type, 0 included, shows the
     * message's noidung text as is.
     */
    private static String preview(Message message) {
        switch (message.getType()) {
            case 1:
                return "[Hình ảnh]";
            case 2:
                return "[Tin nhắn thoại]";
            case 3:
                return "[Tệp đính kèm]";
            default:
                return message.getNoidung();
        }
    }

    @Override
    public int getItemCount() {
        return roomList.size();
    }

    /**
     * Looks up the four views once, when the row is inflated, so that binding only sets their
     * content.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        private ImageView imgAvt;
        private TextView txtName, txtMessage, txtTime;

        public Viewholder(View itemView) {
            super(itemView);
            imgAvt = (ImageView) itemView.findViewById(R.id.imgavt);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            txtMessage = (TextView) itemView.findViewById(R.id.txtmessage);
            txtTime = (TextView) itemView.findViewById(R.id.txttime);
        }
    }
}
