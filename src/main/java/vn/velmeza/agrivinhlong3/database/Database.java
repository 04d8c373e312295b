/*
 * Keeps a local SQLite copy of chat data in three tables, message, phong and user, and maps
 * Message, RoomChat and User objects to and from their rows. Callers create the single instance
 * with init and then reach it through getInstance. Every database operation opens its own
 * connection, stores it in the shared database field and closes it before returning. Because of
 * this, an existence check must run before the write connection is opened. Message and room
 * inserts may hand the row to a Glide or download callback, which writes it later, once the
 * picture or file it refers to has been saved on the device.
 */
package vn.velmeza.agrivinhlong3.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Utils;
import config.ValidationUtils;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.Message;
import vn.velmeza.agrivinhlong3.object.RoomChat;
import vn.velmeza.agrivinhlong3.object.User;

public class Database {
    /**
     * Holds whichever connection was opened last by a method or callback; each user reassigns it
     * and closes it when done, so it never stays open between calls.
     */
    private SQLiteDatabase database;
    /**
     * Shared instance set by init and cleared by deleteDatabase.
     */
    private static Database instance;
    private Context context;
    private MySQLLite dbhelper;
    Type fields = new TypeToken<List<String>>() {}.getType();
    private Gson gson;
    private static Type typeMessage = new TypeToken<List<Message>>() {}.getType();

    public Database(Context context) {
        this.context = context;
        dbhelper = new MySQLLite(this.context);
        gson = new Gson();
    }

    /**
     * Only the first call builds the instance; later calls keep the first context until
     * deleteDatabase clears the reference.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new Database(context);
        }
    }

    /**
     * Returns null until init has been called.
     */
    public static Database getInstance() {
        return instance;
    }

    /**
     * Drops only the singleton reference; the tables and their rows stay on disk, and the next
     * init builds a new instance over them.
     */
    public static void deleteDatabase() {
        instance = null;
    }

    /**
     * Each call builds a new MySQLLite helper, which creates or upgrades the schema on first open;
     * the caller owns the returned connection and must close it.
     */
    public SQLiteDatabase readableData() {
        MySQLLite connect = new MySQLLite(context);
        return connect.getReadableDatabase();
    }

    public SQLiteDatabase writeableData() {
        MySQLLite connect = new MySQLLite(context);
        return connect.getWritableDatabase();
    }

    //insert
    public long insertMessage(final Message message) {
        // Final so the Glide and download callbacks below can fill in the local content and write
        // these same values later.
        final ContentValues values = new ContentValues();
        // A one-element array so branches can set the result; it stays -1 for types 1 and 2, whose
        // rows are written later in callbacks, and whenever the id already exists.
        final long[] i = {-1};
        values.put("id", message.getId());
        values.put("idphong", message.getIdphong());
        values.put("type", message.getType());
        values.put("noidung", message.getNoidung());
        values.put("nguoigui", message.getNguoigui());
        values.put("listseen", message.getListseen());
        values.put("ngaytao", message.getNgaytao());
        values.put("isup", message.getIsUp());
        values.put("user ", message.getUser());

        // Type 0 and the types other than 1 and 2 are written immediately; an id that already
        // exists leaves the stored row untouched on these paths.
        if (message.getType() != 0) {
            // Checked before any download starts, so a message already stored is not fetched
            // again.
            if (!checkIfExists("message", "" + message.getId(), "id")) {
                // type 1: the image is saved locally and its file uri is stored instead of the remote content
                if (message.getType() == 1) {
                    // Glide decodes the remote picture, and only when the bitmap is ready is it
                    // saved as a jpeg and the row inserted with that file uri. Only
                    // onResourceReady is overridden here, unlike insertRoom, which also stores the
                    // row when loading fails.
                    Glide.with(context).load(Utils.convertString(message.getNoidung())).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap savePic, GlideAnimation<? super Bitmap> glideAnimation) {
                            values.put("noidung", getUriFromUrl(savePic));
                            database = writeableData();
                            long i = database.insert("message", null, values);
                            Log.e("status insert mess  2", i + " insert " + values);
                            database.close();
                        }
                    });
                }
                // type 2: the file is downloaded and its local path is stored
                else if (message.getType() == 2) {
                    Utils.downloadFile(context, Utils.convertString(message.getNoidung()), new Utils.GetSuccess() {
                        @Override
                        public void onPostExcute(JSONObject response) {
                        }

                        @Override
                        public void onPostExcute(String url, String path) {
                            values.put("noidung", path);
                            if (!checkIfExists("message", "" + message.getId(), "id")) {
                                database = writeableData();
                                long i = database.insert("message", null, values);
                                Log.e("status insert mess  2", i + " insert " + values);
                                database.close();
                            }
                            else {
                                database = writeableData();
                                long rs = database.update("message", values, "id=?", new String[]{message.getId()});
                                database.close();
                            }
                        }

                        @Override
                        public void onError(VolleyError response) {
                            // On a download error nothing is stored for this message.
                            Log.e("loi", "loo");
                        }
                    });
                }
                else {
                    if (!checkIfExists("message", "" + message.getId(), "id")) {
                        database = writeableData();
                        i[0] = database.insert("message", null, values);
                        Log.e("status insert mess  2", i[0] + " insert " + values);
                        database.close();
                    }
                }
            }
        }
        else {
            if (!checkIfExists("message", "" + message.getId(), "id")) {
                database = writeableData();
                i[0] = database.insert("message", null, values);
                Log.e("status insert mess  2", i[0] + " insert " + values);
                database.close();
            }
        }
        // The row id from an immediate insert, otherwise -1.
        return i[0];
    }

    /**
     * Upserts by iduser. It inserts when no row has that id and otherwise updates the row,
     * returning the new row id or the number of rows updated.
     */
    public long insertUser(User message) {
        long i;
        ContentValues values = new ContentValues();
        values.put("iduser", message.getIduser());
        values.put("permission", message.getPermission());
        values.put("infouser", message.getInfouser());
        // The check opens and closes its own connection through the shared field, so the write
        // connection is opened only after it returns.
        if (!checkIfExists("user", "" + message.getIduser(), "iduser")) {
            database = writeableData();
            i = database.insert("user", null, values);
            Log.e("status insert user  2", i + " insert " + values);
        }
        else {
            database = writeableData();
            i = database.update("user", values, " iduser =? ", new String[]{"" + message.getIduser()});
            Log.e("status update user 2 ", i + " insert " + values);
        }
        database.close();
        return i;
    }

    public long insertRoom(final RoomChat message) {
        final ContentValues values = new ContentValues();
        long i = -1;
        // An id that is missing or "0" is left out of the values, so SQLite assigns one and the
        // room is matched by iduser instead.
        if (ValidationUtils.checkDataInput(message.getId()) && !message.getId().equalsIgnoreCase("0")) {
            values.put("id", message.getId());
        }
        values.put("iduser", message.getIduser());
        values.put("lasttime", message.getLasttime());
        values.put("user", message.getUser());
        if (ValidationUtils.checkDataInput(message.getListuser())) {
            values.put("listuser", message.getListuser());
        }
        else {
            // A blank member list is stored as an empty JSON array, so the column never holds an
            // empty value.
            values.put("listuser", "[]");
        }
        values.put("lastmessage", message.getLastmessage());
        values.put("type", message.getType());
        values.put("name", message.getName());
        // Rooms with a real id are upserted by id; the else branch upserts by iduser.
        if (ValidationUtils.checkDataInput(message.getId()) && !message.getId().equalsIgnoreCase("0")) {
            if (ValidationUtils.checkDataInput(message.getAvt())) {
                // A remote avatar is downloaded and saved locally first, and the row is written in
                // the callback with the file uri; the method then returns -1.
                Glide.with(context).load(Utils.convertString(message.getAvt())).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap savePic, GlideAnimation<? super Bitmap> glideAnimation) {
                        values.put("avt", getUriFromUrl(savePic));
                        if (!checkIfExists("phong", "" + message.getId(), "id")) {
                            database = writeableData();
                            long i = database.insert("phong", null, values);
                        }
                        else {
                            database = writeableData();
                            long i = database.update("phong", values, " id =? ", new String[]{"" + message.getId()});
                        }
                        database.close();
                    }

                    // An avatar that can't be loaded is stored as given, so the room is still kept.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        values.put("avt", message.getAvt());
                        if (!checkIfExists("phong", "" + message.getId(), "id")) {
                            database = writeableData();
                            long i = database.insert("phong", null, values);
                        }
                        else {
                            database = writeableData();
                            long i = database.update("phong", values, " id =? ", new String[]{"" + message.getId()});
                        }
                        database.close();
                    }
                });
            }
            else {
                // No avatar to fetch, so the row is written now and i gets the insert row id or
                // update count.
                values.put("avt", message.getAvt());
                if (!checkIfExists("phong", "" + message.getId(), "id")) {
                    database = writeableData();
                    i = database.insert("phong", null, values);
                }
                else {
                    database = writeableData();
                    i = database.update("phong", values, " id =? ", new String[]{"" + message.getId()});
                }
                database.close();
            }
        }
        else {
            // For a room with id "0" and iduser "7", the row is looked up with iduser = 7 and
            // updated if found, or inserted with a new id otherwise.
            if (ValidationUtils.checkDataInput(message.getAvt())) {
                Glide.with(context).load(Utils.convertString(message.getAvt())).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap savePic, GlideAnimation<? super Bitmap> glideAnimation) {
                        values.put("avt", getUriFromUrl(savePic));
                        if (!checkIfExists("phong", "" + message.getIduser(), "iduser")) {
                            database = writeableData();
                            long i = database.insert("phong", null, values);
                        }
                        else {
                            database = writeableData();
                            long i = database.update("phong", values, " iduser =? ", new String[]{"" + message.getIduser()});
                        }
                        database.close();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        values.put("avt", message.getAvt());
                        if (!checkIfExists("phong", "" + message.getIduser(), "iduser")) {
                            database = writeableData();
                            long i = database.insert("phong", null, values);
                        }
                        else {
                            database = writeableData();
                            long i = database.update("phong", values, " iduser =? ", new String[]{"" + message.getIduser()});
                        }
                        database.close();
                    }
                });
            }
            else {
                values.put("avt", message.getAvt());
                if (!checkIfExists("phong", "" + message.getIduser(), "iduser")) {
                    database = writeableData();
                    i = database.insert("phong", null, values);
                }
                else {
                    database = writeableData();
                    i = database.update("phong", values, " iduser =? ", new String[]{"" + message.getIduser()});
                }
                database.close();
            }
        }
        // -1 whenever the write was deferred to a Glide callback.
        return i;
    }

    /**
     * Writes the message without its id, so SQLite's autoincrement assigns one. The existence
     * check and the update still use message.getId(), so a message whose id is already stored is
     * updated in place under that id.
     */
    public long insertMessageNoID(Message message) {
        long i;
        ContentValues values = new ContentValues();
        values.put("idphong", message.getIdphong());
        values.put("type", message.getType());
        values.put("noidung", message.getNoidung());
        values.put("nguoigui", message.getNguoigui());
        values.put("listseen", message.getListseen());
        values.put("ngaytao", message.getNgaytao());
        values.put("isup", message.getIsUp());
        values.put("user ", message.getUser());
        if (!checkIfExists("message", "" + message.getId(), "id")) {
            database = writeableData();
            i = database.insert("message", null, values);
            Log.e("status insert user  2", i + " insert " + values);
        }
        else {
            database = writeableData();
            i = database.update("message", values, " id =? ", new String[]{"" + message.getId()});
            Log.e("status update user 2 ", i + " insert " + values);
        }
        database.close();
        return i;
    }

    public void insertListMessage(List<Message> messages) {
        if (messages != null) {
            for (Message message : messages) {
                // Marks each incoming message with isup 0 before storing it, so the isup=1 queries
                // below do not return it; this changes the caller's objects too.
                message.setIsUp(0);
                insertMessage(message);
            }
        }
    }

    public void insertListUser(List<User> users) {
        if (users != null) {
            for (User user : users) {
                insertUser(user);
            }
        }
    }

    public void insertListRoom(List<RoomChat> rooms) {
        if (rooms != null) {
            for (RoomChat room : rooms) {
                insertRoom(room);
            }
        }
    }

    //gets
    public List<Message> getListMessage(int page, String idroom) {
        database = readableData();
        List<Message> messages = new ArrayList<>();
        Cursor c;
        // The inner query takes ten messages of the room, newest first, skipping page*10; the
        // outer query flips them to oldest first for display. Page 0 gives the 10 newest, and page
        // 2 gives the 21st to 30th newest.
        String query = "select * from (Select * from message where idphong=? order by ngaytao desc limit " + (page * 10) + ",10 ) t order by ngaytao asc";
        c = database.rawQuery(query, new String[]{"" + idroom});

        if (c.moveToFirst()) {
            do {
                messages.add(getMessage(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        return messages;
    }

    /**
     * Counts the rooms of one type and divides by the page size of 10 using integer division: 25
     * rooms give 2 and 9 rooms give 0.
     */
    public int getPageRoom(int type) {
        int total = 0;
        database = readableData();
        String query = "Select count(*) from phong where type=" + type;
        Cursor c = database.rawQuery(query, null);
        if (c.moveToFirst()) {
            do {
                total = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        return total / 10;
    }

    /**
     * Returns messages of the room created before time whose isup is 1; time is inserted into the
     * SQL as a number.
     */
    public List<Message> getListMessageNotSeen(String idroom, long time) {
        database = readableData();
        List<Message> messages = new ArrayList<>();
        Cursor c;
        String query = "Select * from message where idphong=? and ngaytao<" + time + " and isup=1 ";
        c = database.rawQuery(query, new String[]{"" + idroom});

        if (c.moveToFirst()) {
            do {
                messages.add(getMessage(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        return messages;
    }

    /**
     * idroom is not used in the query. The result is the oldest isup=1 message of any room, or a
     * new Message with isUp 0 when there is none.
     */
    public Message getMessageNotSend(String idroom) {
        database = readableData();
        List<Message> messages = new ArrayList<>();
        Cursor c;
        String query = "Select * from message where isup=1 order by ngaytao asc limit 0,1";
        c = database.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                messages.add(getMessage(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        Message message;
        if (messages.size() > 0) {
            message = messages.get(0);
        }
        else {
            message = new Message();
            message.setIsUp(0);
        }
        return message;
    }

    /**
     * Pages start at 1 here, unlike getListMessage: page 1 reads offset 0 and page 3 reads offset
     * 20.
     */
    public List<RoomChat> getRoomChat(String charsearch, int page, int type) {
        database = readableData();
        Log.e("type ", type + " ");
        List<RoomChat> rooms = new ArrayList<>();
        Cursor c;
        // private rooms (type 0) are searched by the contact's name, group rooms (type 1) by the room name
        String query = "Select * from phong where type=" + type + " and case when type=0 then  json_extract(user,'$.ten') like '%' || ? || '%' when type=1 then name like '%' || ? || '%' end order by lasttime desc,replace(json_extract(user,'$.ten'), rtrim(json_extract(user,'$.ten'), replace(json_extract(user,'$.ten'), ' ', '')), '') limit " + (page - 1) * 10 + ",10";
        // The search text is bound twice, once for each placeholder in the case expression; it is
        // matched as a substring.
        c = database.rawQuery(query, new String[]{"" + charsearch, "" + charsearch});
        if (c.moveToFirst()) {
            do {
                rooms.add(getRoom(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        return rooms;
    }

    /**
     * Returns the first room with that id, or null when there is none.
     */
    public RoomChat getRoomChatByID(String id) {
        RoomChat roomChat = null;
        database = readableData();
        List<RoomChat> rooms = new ArrayList<>();
        Cursor c;
        String query = "Select * from phong where id=?";
        c = database.rawQuery(query, new String[]{"" + id});
        if (c.moveToFirst()) {
            do {
                rooms.add(getRoom(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        return rooms.size() > 0 ? rooms.get(0) : roomChat;
    }

    /**
     * Looks up by iduser and returns the first match, or null when there is none.
     */
    public RoomChat getRoomChatByIDUser(String id) {
        RoomChat roomChat = null;
        database = readableData();
        List<RoomChat> rooms = new ArrayList<>();
        Cursor c;
        String query = "Select * from phong where iduser=?";
        c = database.rawQuery(query, new String[]{"" + id});
        if (c.moveToFirst()) {
            do {
                rooms.add(getRoom(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        return rooms.size() > 0 ? rooms.get(0) : roomChat;
    }

    /**
     * Oldest isup=1 message of one room. When there is none it returns a placeholder with isUp 1,
     * not the 0 used by getMessageNotSend, so callers must tell it apart by some other field.
     */
    public Message getMessageNotSendByRoom(String idroom) {
        database = readableData();
        List<Message> messages = new ArrayList<>();
        Cursor c;
        String query = "Select * from message where isup=1 and  idphong=? order by ngaytao asc limit 0,1";
        c = database.rawQuery(query, new String[]{"" + idroom});

        if (c.moveToFirst()) {
            do {
                messages.add(getMessage(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        Message message;
        if (messages.size() > 0) {
            message = messages.get(0);
        }
        else {
            message = new Message();
            message.setIsUp(1);
        }
        return message;
    }

    /**
     * Matches only rows whose isup is 0; any other id yields a new Message with isUp 1.
     */
    public Message getMessageById(String idroom) {
        database = readableData();
        List<Message> messages = new ArrayList<>();
        Cursor c;
        String query = "Select * from message where isup=0 and  id=? ";
        c = database.rawQuery(query, new String[]{"" + idroom});

        if (c.moveToFirst()) {
            do {
                messages.add(getMessage(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        Message message;
        if (messages.size() > 0) {
            message = messages.get(0);
        }
        else {
            message = new Message();
            message.setIsUp(1);
        }
        return message;
    }

    /**
     * Like getMessageById but ignores isup; a missing id still yields a placeholder with isUp 1.
     */
    public Message getMessageByIdAll(String idroom) {
        database = readableData();
        List<Message> messages = new ArrayList<>();
        Cursor c;
        String query = "Select * from message where id=? ";
        c = database.rawQuery(query, new String[]{"" + idroom});

        if (c.moveToFirst()) {
            do {
                messages.add(getMessage(c));
            } while (c.moveToNext());
        }
        c.close();
        database.close();
        Message message;
        if (messages.size() > 0) {
            message = messages.get(0);
        }
        else {
            message = new Message();
            message.setIsUp(1);
        }
        return message;
    }

    /**
     * Reads by column position, which follows the order of the message table in MySQLLite: id,
     * idphong, nguoigui, noidung, type, listseen, ngaytao, isup, user. Changing the schema order
     * changes what each field gets.
     */
    private Message getMessage(Cursor c) {
        Message fields = new Message();
        fields.setId(c.getString(0));
        fields.setIdphong(c.getString(1));
        fields.setNguoigui(c.getString(2));
        fields.setNoidung(c.getString(3));
        fields.setType(c.getInt(4));
        fields.setListseen(c.getString(5));
        fields.setNgaytao(c.getLong(6));
        fields.setIsUp(c.getInt(7));
        fields.setUser(c.getString(8));
        return fields;
    }

    /**
     * Positions follow the phong table order: id, iduser, lasttime, user, lastmessage, listuser,
     * type, name, avt.
     */
    private RoomChat getRoom(Cursor c) {
        RoomChat fields = new RoomChat();
        fields.setId(c.getString(0));
        fields.setIduser(c.getString(1));
        fields.setLasttime(c.getLong(2));
        fields.setUser(c.getString(3));
        fields.setLastmessage(c.getString(4));
        fields.setListuser(c.getString(5));
        fields.setType(c.getInt(6));
        fields.setName(c.getString(7));
        fields.setAvt(c.getString(8));
        return fields;
    }

    //delete
    public long deleteMessage(String id) {
        // Returns the number of rows removed, 0 when the id is absent.
        database = writeableData();
        long i = database.delete("message", " id =? ", new String[]{"" + id});
        database.close();
        return i;
    }

    public long deleteRoomChatByUser(String id) {
        database = writeableData();
        // Removes every room row with that iduser and returns how many went.
        long i = database.delete("phong", " iduser =? ", new String[]{"" + id});
        database.close();
        return i;
    }

    public long deleteRoomChatByID(String id) {
        database = writeableData();
        long i = database.delete("phong", " id =? ", new String[]{"" + id});
        database.close();
        return i;
    }

    public long deleteAllMessage() {
        database = writeableData();
        // A null where clause removes all rows, and the count removed is returned.
        long i = database.delete("message", null, null);
        database.close();
        return i;
    }

    public long deleteAllRoom() {
        database = writeableData();
        // Clears the whole phong table and returns the number of rooms removed.
        long i = database.delete("phong", null, null);
        database.close();
        return i;
    }

    /**
     * True when at least one row has the value in that column. The table and column names are
     * spliced into the SQL text and only the value is bound.
     */
    public boolean checkIfExists(String tableName, String value, String columm) {
        boolean isExist = false;
        database = readableData();
        String Query = "Select * from " + tableName + " where " + columm + " = ?";
        Cursor cursor = database.rawQuery(Query, new String[]{"" + value});
        if (cursor.getCount() <= 0) {
            isExist = false;
            cursor.close();
            database.close();
        }
        else {
            isExist = true;
            cursor.close();
            database.close();
        }
        return isExist;
    }

    public boolean checkIfExists(String tableName, String value, String columm, String value2, String columm2) {
        boolean isExist = false;
        database = readableData();
        // Both conditions must hold on the same row for a match.
        String Query = "Select * from " + tableName + " where " + columm + " = ? and " + columm2 + " = ?";
        Cursor cursor = database.rawQuery(Query, new String[]{"" + value, "" + value2});
        if (cursor.getCount() <= 0) {
            isExist = false;
            cursor.close();
            database.close();
        }
        else {
            isExist = true;
            cursor.close();
            database.close();
        }
        return isExist;
    }

    public boolean checkIfExists(String tableName, String value, String columm, String value2, String columm2, String value3, String columm3) {
        boolean isExist = false;
        database = readableData();
        // value and value3 are quoted as text, while value2 is placed unquoted, so it must be a
        // literal such as a number or a column name.
        String Query = "Select * from " + tableName + " where " + columm + " = '" + value + "' and " + columm2 + " = " + value2 + " and " + columm3 + " = '" + value3 + "'";
        Cursor cursor = database.rawQuery(Query, null);
        if (cursor.getCount() <= 0) {
            isExist = false;
            cursor.close();
            database.close();
        }
        else {
            isExist = true;
            cursor.close();
            database.close();
        }
        return isExist;
    }

    public boolean checkIfExists(String tableName, String value, String columm, String value2, String columm2, String value3, String columm3, String value4, String columm4) {
        boolean isExist = false;
        database = readableData();
        // All four column conditions must match on one row; every value is bound as a string.
        String Query = "Select * from " + tableName + " where " + columm + " = ? and " + columm2 + " = ? and " + columm3 + " = ? and " + columm4 + " = ?";
        Cursor cursor = database.rawQuery(Query, new String[]{"" + value, "" + value2, "" + value3, "" + value4});
        if (cursor.getCount() <= 0) {
            isExist = false;
            cursor.close();
            database.close();
        }
        else {
            isExist = true;
            cursor.close();
            database.close();
        }
        return isExist;
    }

    // saves the bitmap as a jpeg in external storage and returns its file uri, or "" on failure
    private String getUriFromUrl(Bitmap savePic) {
        String uri = "";

        // Files go under external storage, in a folder named after the app string, in a Camera
        // subfolder that is created on first use.
        String directory = "/" + context.getString(R.string.app_name);
        File filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + directory, "Camera");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // The timestamp has one-second resolution; createTempFile adds its own random part, so two
        // pictures saved in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMAGE_" + timeStamp + "_";
        if (null != savePic) {
            File path;
            try {
                path = File.createTempFile(imageFileName, ".jpg", filePath);
                FileOutputStream fos = new FileOutputStream(path);
                // Writes the bitmap as JPEG at quality 80 before the stream is closed and the file
                // uri is built.
                savePic.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
                uri = Uri.parse("file:" + path.getAbsolutePath()).toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("Pic null ", "null");
        }
        return uri;
    }
}
