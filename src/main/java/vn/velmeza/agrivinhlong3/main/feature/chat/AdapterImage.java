package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import config.Config;
import config.JsonResult;
import config.ToastUtils;
import config.Utils;

import id.zelory.compressor.Compressor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.database.Database;
import vn.velmeza.agrivinhlong3.object.Message;
import vn.velmeza.agrivinhlong3.object.UriChoose;

/**
 * Grid of the device's images. At most one item is checked at a time, and `pos` tracks it. Only
 * the checked item shows its send button.
 */
public class AdapterImage extends RecyclerView.Adapter<AdapterImage.Viewholder> {
    Context context;
    List<UriChoose> uriList;

    int pos;

    public AdapterImage(Activity activity) {
        this.context = activity;
        pos = 0;
        // The image list is loaded once here, newest first, and is not refreshed later.
        uriList = getAllShownImagesPath(activity);
    }


    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_image, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(Viewholder holder, final int position) {
        Glide.with(context).load(uriList.get(position).getUri()).into(holder.img);
        // Visibility is set in both branches because recycled holders keep the previous row's
        // state.
        if (uriList.get(position).isCheck())
            holder.imgSend.setVisibility(View.VISIBLE);
        else {
            holder.imgSend.setVisibility(View.GONE);
        }
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous selection is unchecked before the new one is checked. `pos` starts
                // at 0, so the first tap clears item 0, which has no effect if it was never
                // checked.
                uriList.get(pos).setCheck(false);
                notifyItemChanged(pos);
                pos = position;
                uriList.get(position).setCheck(true);
                notifyItemChanged(position);
            }
        });
        holder.imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Online, the file is compressed and then uploaded. Offline, the raw local path
                // becomes the message content.
                if (Utils.isConnected(context)) {
                    compressImage(new File(uriList.get(position).getUri()));
                } else {
                    sendMessage(uriList.get(position).getUri());
                }
            }
        });
    }

    /**
     * Sends a type 1 message to the current room. On code 1000 the server's message is shown, with
     * the content replaced by the one sent. Any other code, or a network error, stores the message
     * locally with isUp 1 and an empty seen list "[]". The local row id becomes its id before it
     * is shown.
     */
    private void sendMessage(String content) {
        Message message = new Message();
        message.setNoidung(content);
        message.setIdphong(ActivityChat.idroom);
        message.setNguoigui(Config.getInstance().getUserId());
        message.setType(1);
        Log.e("data 1", message.getNguoigui() + " " + Config.getInstance().getUserId());
        JsonResult.sendMessage(context, message, new JsonResult.GetSuccess() {
            @Override
            public void onResponse(JSONObject response) throws JSONException {
                if (response.getInt("code") == 1000) {
                    // The server echo carries its own content field, which is overwritten with the
                    // local value on the next line.
                    Message mess = new Gson().fromJson(response.getString("data"), Message.class);
                    mess.setNoidung(content);
                    ActivityChat.adapterChat.addMessage(mess);
                    Log.e("data ", mess.getNguoigui() + " " + Config.getInstance().getUserId());
                } else {
                    message.setNgaytao(new Date().getTime());
                    message.setIsUp(1);
                    message.setUser(Config.getInstance().getName());
                    message.setListseen("[]");
                    long i = Database.getInstance().insertMessageNoID(message);
                    message.setId(i + "");
                    ActivityChat.adapterChat.addMessage(message);
                }
            }

            @Override
            public void onResponse(String response) throws JSONException {

            }

            @Override
            public void onError(VolleyError response) throws JSONException {
                message.setNgaytao(new Date().getTime());
                message.setIsUp(1);
                message.setUser(Config.getInstance().getName());
                message.setListseen("[]");
                long i = Database.getInstance().insertMessageNoID(message);
                message.setId(i + "");
                Log.e("mess ", new Gson().toJson(message));
                ActivityChat.adapterChat.addMessage(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        return uriList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private ImageView img, imgSend;

        public Viewholder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img);
            imgSend = (ImageView) itemView.findViewById(R.id.imgsend);
            imgSend.setVisibility(View.GONE);

        }
    }

    /**
     * Queries the file path (DATA) and the bucket name, sorted by DATE_TAKEN descending, and keeps
     * only the path. getColumnIndexOrThrow throws IllegalArgumentException if either column is
     * missing.
     */
    public static ArrayList<UriChoose> getAllShownImagesPath(Activity activity) {
        Uri uri;
        Cursor cursor;
        int column_index_data;
        ArrayList<UriChoose> listOfAllImages = new ArrayList<UriChoose>();
        UriChoose absolutePathOfImage = null;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        cursor = activity.getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media.DATE_TAKEN + " DESC"
        );

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            absolutePathOfImage = new UriChoose();
            absolutePathOfImage.setUri(cursor.getString(column_index_data));
            listOfAllImages.add(absolutePathOfImage);
        }
        cursor.close();
        return listOfAllImages;
    }

    /**
     * digitGroups is the floor of log base 1024 of the size. Example: 1536 gives about 1.06, so 1
     * and "1.5 KB". Zero or negative sizes return "0".
     */
    public String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0";
        }
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private File actualImage;

    private void compressImage(File uri) {
        Log.e("size file ", getReadableFileSize(uri.length()));
        // Output is bounded to 512x340 at quality 70. Work runs on the io scheduler and the result
        // is delivered on the main thread.
        new Compressor(context)
                .setMaxWidth(512)
                .setMaxHeight(340)
                .setQuality(70)
                .compressToFileAsFlowable(uri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) {
                        actualImage = file;
                        Log.e("size compress ", getReadableFileSize(actualImage.length()));
                        // Connectivity is checked again after compression. A successful upload
                        // sends the content returned by the server. A failed upload falls back to
                        // the compressed file's local path.
                        if (Utils.isConnected(context)) {
                            String finalSelectedImagePath = actualImage.getAbsolutePath();
                            Utils.upLoad(context, actualImage.getAbsolutePath(), new Utils.GetSuccess() {
                                @Override
                                public void onPostExcute(JSONObject s) {

                                }

                                @Override
                                public void onPostExcute(String s, String content) {
                                    sendMessage(content);
                                }

                                @Override
                                public void onError(VolleyError response) {
                                    sendMessage(finalSelectedImagePath);
                                }
                            });
                        } else {
                            sendMessage(actualImage.getAbsolutePath());
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // No message is sent for a picture that can't be compressed, and the user is
                        // told.
                        throwable.printStackTrace();
                        ToastUtils.longToast("Gửi thất bại");
                    }
                });
    }
}
