/*
 * Drives the message list of one chat room in a RecyclerView, drawing each entry as the current
 * user's bubble, another sender's bubble, or, for a null entry, a load-more row. The message list
 * is the caller's own list, changed in place: addData puts older pages at its front after
 * onBindViewHolder asks the OnLoadMoreListner for them, while addMessage appends new ones and
 * records them as the room's last message in the local Database. Binding picks views by the
 * message type (text, image, audio or file); audio rows re-read the stored message, download the
 * sound once and give each holder its own MediaPlayer and one-second ticker. Seen status comes
 * from each message's listseen JSON, and in rooms of type 1 a tap on it opens a two-tab dialog of
 * users who have and have not seen it.
 */
package vn.velmeza.agrivinhlong3.main.feature.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Config;
import config.JsonResult;
import config.TimeUtils;
import config.ToastUtils;
import config.Utils;
import config.ValidationUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.database.Database;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.Message;
import vn.velmeza.agrivinhlong3.object.RoomChat;

/**
 * The context must be an ActivityChat, since playback and the delete dialog cast it to one, and
 * addMessage and addMessageSort scroll the static ActivityChat.listChat, so that list view must
 * exist when they run.
 */
public class AdapterChat extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder maps 1 and 2 to the two bubble
     * layouts and any other value to the load-more layout.
     */
    private final static int VIEW_MY_MSG = 1;
    private final static int VIEW_OTHERS_MSG = 2;
    private final static int VIEW_LOAD_MORE = 3;
    private static final String TAG = AdapterChat.class.toString();
    /**
     * Gson type for a JSON array of InfoUser, shared by initSeen and dialogUser to parse a
     * message's listseen.
     */
    private static Type type = new TypeToken<List<InfoUser>>() {
    }.getType();
    private OnLoadMoreListner onLoadMoreListner;
    /**
     * Rows in display order, with a null entry standing for the load-more row.
     */
    private List<Message> modelMessageList;
    /**
     * Last dialog built by dialogUser; its close button dismisses whatever this field holds at the
     * moment of the click.
     */
    private AlertDialog alertDialog;
    /**
     * isLoading blocks a second load-more request: onBindViewHolder sets it and only
     * notifiyRangeChanged or notifiyListChanged clear it, so the page loader must end with one of
     * them. Once isMoreDataAvailable is false, set through setMoreDataAvailable, no more requests
     * are made.
     */
    boolean isLoading = false, isMoreDataAvailable = true;
    /**
     * One Gson for parsing listseen and user JSON and for storing a room's last message as JSON.
     */
    Gson gson = new Gson();
    Context context;
    /**
     * Room whose type decides the status text and whether tapping the status opens the seen
     * dialog.
     */
    private RoomChat roomChat;

    /**
     * Keeps the given list itself, not a copy, so later changes by either side show in both.
     */
    AdapterChat(Context context, List<Message> modelMessageList, RoomChat roomChat) {
        this.context = context;
        this.roomChat = roomChat;
        this.modelMessageList = modelMessageList;
    }

    /**
     * A null entry yields the load-more type; otherwise getMyMessage compares the sender with the
     * logged-in user id. For example, with user id 42, sender "42" gives VIEW_MY_MSG and sender
     * "7" gives VIEW_OTHERS_MSG.
     */
    public int getItemViewType(int i) {
        return modelMessageList.get(i) == null ? VIEW_LOAD_MORE : getMyMessage(modelMessageList.get(i)) == 1 ? VIEW_MY_MSG : VIEW_OTHERS_MSG;
    }

    /**
     * Puts an older page in front of the current rows. Until the Config success flag is set, it
     * first merges in locally stored messages the store reports as not seen and sorts the page by
     * creation time; the flag is set on the first page for which the store returns none, after
     * which pages go in unchanged.
     */
    public void addData(List<Message> messages) {
        // get all mesage int databse latest
        if (!Config.getInstance().getSuccess() && messages.size() > 1) {
            // The room id is read from the first message and the time bound from the last;
            // whatever the store returns is appended to this page.
            List<Message> notSeen = Database.getInstance()
                    .getListMessageNotSeen(messages
                            .get(0).getIdphong(), messages.get(messages.size() - 1).getNgaytao());
            if (notSeen.size() > 0) {
                messages.addAll(notSeen);
                // Sorts ascending by ngaytao; equal times compare as 0 and Collections.sort is
                // stable, so such messages keep their order.
                Collections.sort(messages, new Comparator<Message>() {
                    public int compare(Message o1, Message o2) {
                        long t1 = o1.getNgaytao();
                        long t2 = o2.getNgaytao();
                        return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
                    }
                });
            } else {
                // With nothing unseen in the store, the flag is saved as true in the Config
                // singleton, so later pages skip this lookup.
                Config.getInstance().saveSuccess(true);
            }
        }
        // The count given to notifiyRangeChanged includes merged messages: a page of 20 plus 3
        // from the store inserts 23 rows at positions 0 to 22, and the rows already shown move
        // down by 23.
        modelMessageList.addAll(0, messages);
        notifiyRangeChanged(messages.size());
    }

    /**
     * Returns the live list the adapter draws from, not a copy.
     */
    public List<Message> getModelMessageList() {
        return modelMessageList;
    }

    /**
     * Copies the seen list onto the row with the same id, compared case-insensitively, searching
     * from the newest row back and stopping at the first match; when no row matches, nothing
     * changes. getId is called on every row visited, so rows reached must not be null.
     */
    public void setData(Message message) {
        for (int i = modelMessageList.size() - 1; i >= 0; i--) {
            if (modelMessageList.get(i).getId().equalsIgnoreCase(message.getId())) {
                modelMessageList.get(i).setListseen(message.getListseen());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Copies seen lists for a batch: each row, newest first, is checked against the passed
     * messages by id, and a matched message is removed from the passed list, so the caller's list
     * shrinks as rows are updated.
     */
    public void setDataAll(List<Message> message) {
        for (int i = modelMessageList.size() - 1; i >= 0; i--) {
            for (int j = 0; j < message.size(); j++) {
                if (modelMessageList.get(i).getId().equalsIgnoreCase(message.get(j).getId())) {
                    modelMessageList.get(i).setListseen(message.get(j).getListseen());
                    message.remove(j);
                    notifyItemChanged(i);
                }
            }
        }
    }

    public void addMessage(Message message) {
        modelMessageList.add(message);
        // Inserts the new row and rebinds the old last row, which has to hide its status text,
        // because only the final row shows it.
        notifyItemInserted(modelMessageList.size() - 1);
        if (modelMessageList.size() > 1) {
            notifyItemChanged(modelMessageList.size() - 2);
        }
        // Scrolls through the static list view of ActivityChat rather than a view held by this
        // adapter.
        ActivityChat.listChat.scrollToPosition(modelMessageList.size() - 1);
        // Only a room already in the local Database is updated: its last message becomes this
        // message's JSON and its last time this message's creation time, then it is written back
        // with insertRoom.
        RoomChat room = Database.getInstance().getRoomChatByID(message.getIdphong());
        if (room != null) {
            room.setLastmessage(gson.toJson(message));
            room.setLasttime(message.getNgaytao());
            Database.getInstance().insertRoom(room);
        }
    }

    /**
     * Appends without notifying the adapter; the new row is drawn only when a later notify call
     * covers its position.
     */
    public void addMessageSort(Message message) {
        modelMessageList.add(message);
        ActivityChat.listChat.scrollToPosition(modelMessageList.size() - 1);

    }

    /**
     * Replaces a row by message id. The newest row whose id matches, case-insensitively, takes
     * newMsg; when none matches, the indexOf result stands, and -1 leaves the list unchanged.
     */
    public void changeMessage(Message oldMsg, Message newMsg) {

        // First guess by equals; the id scan below overrides it whenever any row has the same id.
        int pos = modelMessageList.indexOf(oldMsg);
        Log.e("posi ", pos + " " + gson.toJson(oldMsg));
        for (int i = modelMessageList.size() - 1; i >= 0; i--) {
            // Null entries, the load-more row, are skipped.
            if (modelMessageList.get(i) != null && modelMessageList.get(i).getId().equalsIgnoreCase
                    (oldMsg.getId())) {
                pos = i;
                break;
            }
        }

        if (pos != -1) {
            // The new object takes the old one's slot, so the row keeps its position.
            modelMessageList.set(pos, newMsg);
            notifyItemChanged(pos);
        }
    }

    /**
     * Returns 1 when the sender id equals the logged-in user id, compared case-insensitively as
     * text, and 2 otherwise; getItemViewType maps these to the two bubble types.
     */
    private int getMyMessage(Message message) {
        Log.e("data a ", message.getNguoigui() + " " + Config.getInstance().getUserId());
        return message.getNguoigui().equalsIgnoreCase("" + Config.getInstance().getUserId()) ? 1 : 2;
    }

    /**
     * Inflates the bubble layout for types 1 and 2 and the load-more layout for anything else;
     * each bubble holder creates its own Handler in its constructor.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder viewHolder = null;
        if (i == VIEW_MY_MSG) {
            viewHolder = new MyChatViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R
                    .layout.single_my_msg, viewGroup, false));
        } else if (i == VIEW_OTHERS_MSG) {
            viewHolder = new OthersChatViewHolder(LayoutInflater.from(viewGroup.getContext
                    ()).inflate(R.layout.others_chat_msg, viewGroup, false));
        } else {
            viewHolder = new LoadMore(LayoutInflater.from(viewGroup.getContext()).inflate(R
                    .layout.single_load_more, viewGroup, false));
        }
        return viewHolder;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Binding either of the first two positions asks for the next older page, one request at a
        // time. Example: scrolling up binds position 1, isLoading becomes true, and no bind can
        // ask again until the page arrives and notifiyRangeChanged clears the flag.
        if (i <= 1 && isMoreDataAvailable && !isLoading && onLoadMoreListner != null) {
            isLoading = true;
            onLoadMoreListner.onLoadMore(i);
        }
        // Null for the load-more row, which neither branch below draws.
        final Message single = modelMessageList.get(i);
        long timepres = 0;
        // The time of the row above is used only from position 2 on; rows 0 and 1 compare against
        // 0, so setTimeTextVisibility shows their date header for any time above 900000 ms.
        if (i > 1) timepres = modelMessageList.get(i - 1).getNgaytao();

        if (viewHolder.getItemViewType() == VIEW_MY_MSG) {
            final MyChatViewHolder myChatvHolder = (MyChatViewHolder) viewHolder;
            // Status text is set on every own row, though only the last row shows it unless
            // tapped.
            initSeen(myChatvHolder.tvSend, single, roomChat);
            // In rooms of type 1 the status text opens the seen dialog for this message.
            if (roomChat.getType() == 1)
                myChatvHolder.tvSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogUser(single);
                    }
                });
            // Only the newest row shows its status; every other row hides it again on each bind.
            if (i == modelMessageList.size() - 1) {
                myChatvHolder.tvSend.setVisibility(View.VISIBLE);
            } else {
                myChatvHolder.tvSend.setVisibility(View.GONE);
            }
            // A long press opens a popup menu holding the delete entry, anchored at the play icon.
            myChatvHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(context, myChatvHolder.imgPlay);
                    popupMenu.getMenuInflater().inflate(R.menu.popup_delete, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Only the delete item is handled; it opens the confirmation dialog
                            // for this message.
                            if (menuItem.getItemId() == R.id.delete) {
                                //delete
                                showDelete(single, i);
                            }
                            return false;
                        }
                    });

                    popupMenu.show();
                    return false;
                }
            });
            // A tap shows the status of any row; the next bind hides it again unless the row is
            // last.
            myChatvHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myChatvHolder.tvSend.setVisibility(View.VISIBLE);
                }
            });
            // The bubble time is formatted from the creation time in milliseconds.
            myChatvHolder.tvTime.setText(TimeUtils.convertMiliToTime(single.getNgaytao()));
            // An isUp other than 0 shows the not-sent marker; 0 hides it.
            if (single.getIsUp() == 0) {
                myChatvHolder.tvNotSend.setVisibility(View.GONE);
            } else {
                myChatvHolder.tvNotSend.setVisibility(View.VISIBLE);
            }
            // Type 0 is text, 1 an image, 2 audio and 3 a file; each case shows only its own view,
            // and any other type keeps whatever visibility the recycled holder had.
            switch (single.getType()) {
                case 0:

                    myChatvHolder.tvMsg.setText(single.getNoidung());
                    myChatvHolder.tvMsg.setVisibility(View.VISIBLE);
                    myChatvHolder.imgImage.setVisibility(View.GONE);
                    myChatvHolder.layoutAudio.setVisibility(View.GONE);

                    break;
                case 1:
                    // The content is turned into a loadable address by Utils.convertString before
                    // Glide loads it.
                    Glide.with(context)
                            .load(Utils.convertString(single.getNoidung()))
                            .into(myChatvHolder.imgImage);
                    myChatvHolder.tvMsg.setVisibility(View.GONE);
                    myChatvHolder.layoutAudio.setVisibility(View.GONE);
                    myChatvHolder.imgImage.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    myChatvHolder.tvMsg.setVisibility(View.GONE);
                    myChatvHolder.layoutAudio.setVisibility(View.VISIBLE);
                    myChatvHolder.imgImage.setVisibility(View.GONE);

                    // The stored copy is read again by id, because its isUp and content may be
                    // newer than the row's.
                    final Message message = Database.getInstance().getMessageByIdAll(single.getId());
                    Log.e("mnd ", message.getIsUp() + " " + message.getNoidung());
                    // isUp 0 means the stored copy is settled: it replaces the row and a rebind is
                    // requested. Any exception from notifyItemChanged, which RecyclerView can
                    // throw while it computes a layout, is ignored.
                    if (message.getIsUp() == 0) {
                        modelMessageList.set(i, message);
                        try {

                            notifyItemChanged(i);
                        } catch (Exception e) {
                        }

                    } else {
                        // The audio is fetched only online, with stored content present, and only
                        // while the row content still holds the server marker audio_upload.
                        if (Utils.isConnected(context)) {
                            if (ValidationUtils.checkDataInput(message.getNoidung())) {
                                if (single.getNoidung().contains("audio_upload")) {
                                    Utils.downloadFile(context, Utils.convertString(single
                                                    .getNoidung()),
                                            new Utils.GetSuccess() {
                                                @Override
                                                public void onPostExcute(JSONObject object) {
                                                }

                                                @Override
                                                public void onPostExcute(String message1, String
                                                        nm) {
                                                    // nm, the file name handed back by downloadFile,
                                                    // replaces the content; the message is saved and the
                                                    // row rebound, and that bind finds no audio_upload
                                                    // and builds the player.
                                                    single.setNoidung(nm);
                                                    Log.e("messge", single.getNoidung());
                                                    Database.getInstance().insertMessage(single);
                                                    modelMessageList.set(i, single);
                                                    notifyItemChanged(i);
                                                }

                                                // A failed download is only logged; the player block
                                                // below is skipped on this bind, since the content
                                                // still holds audio_upload.
                                                @Override
                                                public void onError(VolleyError error) {
                                                    Log.e("loi", "loo");
                                                }
                                            });
                                }
                            } else {
                                // With empty stored content, the row content is copied into the
                                // stored copy in memory only, so the player check below can use
                                // it.
                                message.setNoidung(single.getNoidung());
                            }
                        }
                    }


                    // A player is built only once the content no longer contains "audio_upload",
                    // that is, after the download has replaced it with a local path. A fresh
                    // MediaPlayer is created on every bind of this row, in place of the last one.
                    if (ValidationUtils.checkDataInput(message.getNoidung())) {
                        if (!message.getNoidung().contains("audio_upload")) {
                            // The player of this row's previous bind is let go first.
                            if (myChatvHolder.mediaPlayer != null) {
                                myChatvHolder.handler.removeCallbacks(myChatvHolder.runnable);
                                myChatvHolder.mediaPlayer.release();
                            }
                            // Built on every bind that passes the checks above, replacing the
                            // player of the row's previous bind.
                            myChatvHolder.mediaPlayer = new MediaPlayer();
                            // Audio is routed as music playback.
                            myChatvHolder.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                if (single.getIsUp() == 1)
                                    Log.e("signel ", single.getNoidung());
                                // Online, the content goes through Utils.convertString; offline,
                                // it is parsed as a Uri and opened through the context.
                                if (Utils.isConnected(context))
                                    myChatvHolder.mediaPlayer.setDataSource(Utils
                                            .convertString(single.getNoidung()));
                                else
                                    myChatvHolder.mediaPlayer.setDataSource(context, Uri.parse
                                            (single.getNoidung()));
                                // A failure of setDataSource or prepare is only printed, and
                                // binding carries on.
                                myChatvHolder.mediaPlayer.prepare(); // might take long! (for buffering, etc)
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.e("noidung ", single.getNoidung());
                            // The play button, ticker, completion and seek handlers are all wired
                            // inside onPrepared.
                            myChatvHolder.mediaPlayer.setOnPreparedListener(new MediaPlayer
                                    .OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mediaPlayer) {
                                    myChatvHolder.tvTimeStart.setText(TimeUtils
                                            .milliSecondsToTimer(0));
                                    myChatvHolder.tvTimeEnd.setText(TimeUtils
                                            .milliSecondsToTimer(mediaPlayer.getDuration
                                                    ()));
                                    myChatvHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Toggles: while playing it pauses and stops the
                                            // ticker; otherwise it starts playback and shows the
                                            // pause icon.
                                            if (myChatvHolder.mediaPlayer.isPlaying()) {
                                                myChatvHolder.mediaPlayer.pause();
                                                myChatvHolder.handler.removeCallbacks(myChatvHolder.runnable);
                                                myChatvHolder.imgPlay.setImageResource(android.R.drawable.ic_media_play);
                                            } else {
                                                myChatvHolder.imgPlay.setImageResource(android.R.drawable.ic_media_pause);
                                                myChatvHolder.mediaPlayer.start();
                                                Log.e("my ", "" + myChatvHolder.mediaPlayer.isPlaying());

                                            }
                                            // The seek bar max is the duration in milliseconds, so
                                            // progress values and seekTo share one unit.
                                            myChatvHolder.seekBar.setMax(myChatvHolder
                                                    .mediaPlayer.getDuration());
                                            // One ticker a row: the one a previous play started
                                            // is replaced, and it stops once the player does.
                                            myChatvHolder.handler.removeCallbacks(myChatvHolder.runnable);
                                            // Each tick, while the player plays, sets the position
                                            // label and seek bar and posts itself again one second
                                            // later; it stops posting once the player pauses or
                                            // ends. runOnUiThread runs the first tick at once,
                                            // since the click already arrives on the main thread.
                                            myChatvHolder.runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (myChatvHolder.mediaPlayer != null && myChatvHolder
                                                                    .mediaPlayer.isPlaying()) {
                                                                myChatvHolder.tvTimeStart
                                                                        .setText(TimeUtils
                                                                                .milliSecondsToTimer
                                                                                        (myChatvHolder
                                                                                                .mediaPlayer
                                                                                                .getCurrentPosition()));
                                                                myChatvHolder.seekBar.setProgress(myChatvHolder
                                                                        .mediaPlayer.getCurrentPosition
                                                                                ());
                                                                // currentTime counts ticks and wraps at the whole
                                                                // seconds of the duration: for 4500 ms, floor(4.5)
                                                                // is 4, so after the fourth tick it goes back to 0.
                                                                myChatvHolder.currentTime++;
                                                                if ((int) Math.floor(myChatvHolder
                                                                        .mediaPlayer.getDuration() /
                                                                        1000.0) == myChatvHolder
                                                                        .currentTime) {
                                                                    myChatvHolder.currentTime = 0;
                                                                }
                                                                myChatvHolder.handler.postDelayed(this,
                                                                        1000);
                                                            }
                                                        }
                                            };
                                            ((ActivityChat) context).runOnUiThread(myChatvHolder.runnable);
                                        }
                                    });

                                    // At the end the seek bar and position label are set to the
                                    // full duration and the tick count is reset; the ticker then
                                    // sees isPlaying false and stops.
                                    myChatvHolder.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            myChatvHolder.seekBar.setProgress(myChatvHolder
                                                    .mediaPlayer.getDuration
                                                            ());
                                            Log.e("durario ", myChatvHolder.mediaPlayer
                                                    .getDuration() + " " + Math.floor(myChatvHolder.mediaPlayer.getDuration() / 1000));
                                            myChatvHolder.tvTimeStart.setText(TimeUtils
                                                    .milliSecondsToTimer(myChatvHolder.mediaPlayer.getDuration
                                                            ()));
                                            myChatvHolder.currentTime = 0;
                                        }
                                    });
                                    // Only user drags, where b is true, seek; setProgress calls
                                    // from the ticker also arrive here but are ignored.
                                    myChatvHolder.seekBar.setOnSeekBarChangeListener(new SeekBar
                                            .OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int
                                                i, boolean b) {
                                            // progress is in milliseconds, the max is the duration
                                            if (myChatvHolder.mediaPlayer != null && b) {
                                                myChatvHolder.mediaPlayer.seekTo(i);
                                            }
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                        }
                                    });
                                }
                            });
                        }
                    }
                    break;
                case 3:
                    // Shows the name from getFileName; with empty content the text keeps whatever
                    // the recycled holder showed.
                    if (ValidationUtils.checkDataInput(single.getNoidung()))
                        myChatvHolder.tvMsg.setText(getFileName(single.getNoidung()));
                    myChatvHolder.tvMsg.setVisibility(View.VISIBLE);
                    myChatvHolder.imgImage.setVisibility(View.GONE);
                    myChatvHolder.layoutAudio.setVisibility(View.GONE);
                    // A tap downloads the file with a progress display when online and toasts on
                    // success; offline it toasts a request to check the connection. Download
                    // errors are dropped.
                    myChatvHolder.tvMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Utils.isConnected(context)) {
                                Utils.downloadFileProgress(context, Utils.convertString(single
                                        .getNoidung()), new Utils
                                        .GetSuccess() {
                                    @Override
                                    public void onPostExcute(JSONObject jsonObject) {

                                    }

                                    @Override
                                    public void onPostExcute(String message, String nm) {
                                        ToastUtils.longToast("Download thành công");
                                    }

                                    @Override
                                    public void onError(VolleyError error) {

                                    }
                                });
                            } else {
                                ToastUtils.longToast("Vui lòng kiểm tra kết nối internet");
                            }
                        }
                    });
                    break;
            }
            // Date header shown when this message comes more than 15 minutes after the row above.
            setTimeTextVisibility(myChatvHolder.tvTimeText, single.getNgaytao(), timepres);
        } else if (viewHolder.getItemViewType() == VIEW_OTHERS_MSG) {
            final OthersChatViewHolder othersChatvHolder = (OthersChatViewHolder) viewHolder;
            // Sender details are stored in the message as InfoUser JSON; its avatar and name fill
            // the row.
            final InfoUser user = gson.fromJson(single.getUser(), InfoUser.class);
            initSeen(othersChatvHolder.tvSend, single, roomChat);
            if (i == modelMessageList.size() - 1) {
                othersChatvHolder.tvSend.setVisibility(View.VISIBLE);
            } else {
                othersChatvHolder.tvSend.setVisibility(View.GONE);

            }
            if (roomChat.getType() == 1)
                othersChatvHolder.tvSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogUser(single);
                    }
                });
            // Without an avatar a placeholder image is set, so a recycled holder never keeps
            // another sender's picture.
            if (ValidationUtils.checkDataInput(user.getAvatar())) {
                Glide.with(context)
                        .load(Utils.convertString(user.getAvatar()))
                        .into(othersChatvHolder.imgAVT);
            } else {
                othersChatvHolder.imgAVT.setImageResource(R.drawable.placeholder_invite);
            }
            // Tapping reveals this row's status text until the next bind.
            othersChatvHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    othersChatvHolder.tvSend.setVisibility(View.VISIBLE);
                }
            });
            othersChatvHolder.tvName.setText(user.getTen());

            othersChatvHolder.tvTime.setText(TimeUtils.convertMiliToTime(single.getNgaytao()));
            switch (single.getType()) {
                case 0:
                    othersChatvHolder.tvMsg.setText(single.getNoidung());
                    othersChatvHolder.tvMsg.setVisibility(View.VISIBLE);
                    othersChatvHolder.imgImage.setVisibility(View.GONE);
                    othersChatvHolder.layoutAudio.setVisibility(View.GONE);
                    break;
                case 1:
                    Glide.with(context)
                            .load(Utils.convertString(single.getNoidung()))
                            .into(othersChatvHolder.imgImage);
                    othersChatvHolder.tvMsg.setVisibility(View.GONE);
                    othersChatvHolder.imgImage.setVisibility(View.VISIBLE);
                    othersChatvHolder.layoutAudio.setVisibility(View.GONE);

                    break;
                case 2:
                    othersChatvHolder.tvMsg.setVisibility(View.GONE);
                    othersChatvHolder.layoutAudio.setVisibility(View.VISIBLE);
                    othersChatvHolder.imgImage.setVisibility(View.GONE);
                    // Audio in others' rows follows the same steps as own rows: stored copy, one
                    // download while the content holds audio_upload, then a new player on each
                    // bind.
                    final Message messageoth = Database.getInstance().getMessageByIdAll(single.getId());
                    Log.e("mnd ", messageoth.getIsUp() + " " + messageoth.getNoidung());

                    // As for own rows, a settled stored copy replaces the row and a rebind is
                    // requested.
                    if (messageoth.getIsUp() == 0) {
                        modelMessageList.set(i, messageoth);
                        try {
                            notifyItemChanged(i);
                        } catch (Exception e) {
                        }
                    } else {
                        if (Utils.isConnected(context)) {
                            if (ValidationUtils.checkDataInput(messageoth.getNoidung())) {
                                if (single.getNoidung().contains("audio_upload")) {
                                    Utils.downloadFile(context, Utils.convertString(single
                                                    .getNoidung()),
                                            new Utils.GetSuccess() {
                                                @Override
                                                public void onPostExcute(JSONObject object) {
                                                }

                                                @Override
                                                public void onPostExcute(String message1, String
                                                        nm) {
                                                    // The downloaded name replaces the content, then the
                                                    // message is saved and the row rebound so that bind
                                                    // builds a player.
                                                    single.setNoidung(nm);
                                                    Log.e("messge", single.getNoidung());
                                                    Database.getInstance().insertMessage(single);
                                                    modelMessageList.set(i, single);
                                                    notifyItemChanged(i);
                                                }

                                                @Override
                                                public void onError(VolleyError error) {
                                                    Log.e("loi", "loo");
                                                }
                                            });
                                }
                            } else {
                                messageoth.setNoidung(single.getNoidung());
                            }
                        }
                    }
                    if (ValidationUtils.checkDataInput(messageoth.getNoidung())) {
                        if (!messageoth.getNoidung().contains("audio_upload")) {
                            // The player of this row's previous bind is let go first.
                            if (othersChatvHolder.mediaPlayer != null) {
                                othersChatvHolder.handler.removeCallbacks(othersChatvHolder.runnable);
                                othersChatvHolder.mediaPlayer.release();
                            }
                            othersChatvHolder.mediaPlayer = new MediaPlayer();
                            othersChatvHolder.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            try {
                                if (single.getIsUp() == 1)
                                    Log.e("signel ", single.getNoidung());
                                if (Utils.isConnected(context))
                                    othersChatvHolder.mediaPlayer.setDataSource(Utils
                                            .convertString(single.getNoidung()));
                                else
                                    othersChatvHolder.mediaPlayer.setDataSource(context, Uri.parse
                                            (single.getNoidung()));
                                othersChatvHolder.mediaPlayer.prepare(); // might take long! (for buffering, etc)
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            Log.e("noidung ", single.getNoidung());
                            othersChatvHolder.mediaPlayer.setOnPreparedListener(new MediaPlayer
                                    .OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mediaPlayer) {
                                    othersChatvHolder.tvTimeStart.setText(TimeUtils
                                            .milliSecondsToTimer(0));
                                    othersChatvHolder.tvTimeEnd.setText(TimeUtils
                                            .milliSecondsToTimer(mediaPlayer.getDuration
                                                    ()));
                                    othersChatvHolder.imgPlay.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (othersChatvHolder.mediaPlayer.isPlaying()) {
                                                othersChatvHolder.mediaPlayer.pause();
                                                othersChatvHolder.handler.removeCallbacks(othersChatvHolder.runnable);
                                                othersChatvHolder.imgPlay.setImageResource(android.R.drawable.ic_media_play);
                                            } else {
                                                othersChatvHolder.imgPlay.setImageResource(android.R.drawable.ic_media_pause);
                                                othersChatvHolder.mediaPlayer.start();
                                                Log.e("my ", "" + othersChatvHolder.mediaPlayer.isPlaying());

                                            }
                                            othersChatvHolder.seekBar.setMax(othersChatvHolder
                                                    .mediaPlayer.getDuration());
                                            // One ticker a row: the one a previous play started
                                            // is replaced, and it stops once the player does.
                                            othersChatvHolder.handler.removeCallbacks(othersChatvHolder.runnable);
                                            othersChatvHolder.runnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (othersChatvHolder.mediaPlayer != null && othersChatvHolder
                                                                    .mediaPlayer.isPlaying()) {
                                                                othersChatvHolder.tvTimeStart
                                                                        .setText(TimeUtils
                                                                                .milliSecondsToTimer
                                                                                        (othersChatvHolder
                                                                                                .mediaPlayer
                                                                                                .getCurrentPosition()));
                                                                othersChatvHolder.seekBar.setProgress(othersChatvHolder
                                                                        .mediaPlayer.getCurrentPosition
                                                                                ());
                                                                othersChatvHolder.currentTime++;
                                                                if ((int) Math.floor(othersChatvHolder
                                                                        .mediaPlayer.getDuration() /
                                                                        1000.0) == othersChatvHolder
                                                                        .currentTime) {
                                                                    othersChatvHolder.currentTime = 0;
                                                                }
                                                                othersChatvHolder.handler.postDelayed(this,
                                                                        1000);
                                                            }
                                                        }
                                            };
                                            ((ActivityChat) context).runOnUiThread(othersChatvHolder.runnable);
                                        }
                                    });

                                    othersChatvHolder.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            othersChatvHolder.seekBar.setProgress(othersChatvHolder
                                                    .mediaPlayer.getDuration
                                                            ());
                                            Log.e("durario ", othersChatvHolder.mediaPlayer
                                                    .getDuration() + " " + Math.floor(othersChatvHolder.mediaPlayer.getDuration() / 1000));
                                            othersChatvHolder.tvTimeStart.setText(TimeUtils
                                                    .milliSecondsToTimer(othersChatvHolder.mediaPlayer.getDuration
                                                            ()));
                                            othersChatvHolder.currentTime = 0;
                                        }
                                    });
                                    othersChatvHolder.seekBar.setOnSeekBarChangeListener(new SeekBar
                                            .OnSeekBarChangeListener() {
                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int
                                                i, boolean b) {
                                            // progress is in milliseconds, the max is the duration
                                            if (othersChatvHolder.mediaPlayer != null && b) {
                                                othersChatvHolder.mediaPlayer.seekTo(i);
                                            }
                                        }

                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {

                                        }
                                    });
                                }
                            });

                        }
                    }
                    break;
                case 3:

                    // File name from getFileName, as for own rows.
                    if (ValidationUtils.checkDataInput(single.getNoidung()))
                        othersChatvHolder.tvMsg.setText(getFileName(single.getNoidung()));

                    othersChatvHolder.tvMsg.setVisibility(View.VISIBLE);
                    othersChatvHolder.imgImage.setVisibility(View.GONE);
                    othersChatvHolder.layoutAudio.setVisibility(View.GONE);
                    othersChatvHolder.tvMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Files from others open in another app at their address on the
                            // server, through convertString as own files are.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse
                                    (Utils.convertString(single.getNoidung())));
                            context.startActivity(browserIntent);

                        }
                    });
                    break;
            }
            // Same 15-minute date header rule as own rows.
            setTimeTextVisibility(othersChatvHolder.tvTimeText, single.getNgaytao(), timepres);
        }
    }

    /**
     * Compares creation times in milliseconds. Example: previous 10:00:00 and time 10:16:00 differ
     * by 960000, above 900000, so the header shows this time's date; at exactly 10:15:00 the gap
     * is 900000 and the header hides.
     */
    private void setTimeTextVisibility(TextView timetext, long time, long previous) {
        //Show the timetext if the current time is more than 15 minutes after the previous
        Log.e("time ", previous + " " + time + (previous - time) + " 600000");
        if (time - previous > 900000L) {
            timetext.setVisibility(View.VISIBLE);
            timetext.setText(TimeUtils.convertMilisToTimeDate(time));
        } else {
            timetext.setVisibility(View.GONE);
        }
    }


    /**
     * Parses listseen into users. With none, shows the sent label. In rooms of type 0 the first
     * user's isseen decides between the received label for 0 and the seen label for any other
     * value; in other rooms it shows the number of entries, such as 3 for three users, followed by
     * the received label.
     */
    private void initSeen(TextView textView, Message message, RoomChat room) {
        List<InfoUser> users = gson.fromJson(message.getListseen(), type);
        String string;
        if (users.size() > 0) {
            if (room.getType() == 0) {
                if (users.get(0).getIsseen() == 0) string = "Đã nhận";
                else string = "Đã xem";
            } else {
                string = "" + users.size() + " người đã nhận";
            }

        } else {
            string = "Đã gửi";
        }
        textView.setText(string);
    }

    /**
     * A null list counts as empty.
     */
    public int getItemCount() {
        return modelMessageList != null ? modelMessageList.size() : 0;
    }

    /**
     * Views of an own bubble plus its playback state, which lives as long as the holder and
     * carries over between binds of different messages.
     */
    class MyChatViewHolder extends RecyclerView.ViewHolder {
        private TextView tvMsg, tvTime, tvSend, tvTimeText, tvNotSend, tvTimeStart, tvTimeEnd;
        private ImageView imgImage, imgPlay;
        private SeekBar seekBar;
        private LinearLayout layout;
        private RelativeLayout layoutAudio;
        /**
         * Player of the latest audio bind; onBindViewHolder releases the old one before making a
         * new one.
         */
        private MediaPlayer mediaPlayer;
        /**
         * Handler on the thread that creates the holder, the main thread in onCreateViewHolder,
         * used to post the ticker.
         */
        private Handler handler;
        /**
         * Current ticker, kept so it can be removed on pause, replay or rebind.
         */
        private Runnable runnable;
        /**
         * Ticks since play began, reset at the duration's whole seconds and on completion.
         */
        private int currentTime;

        MyChatViewHolder(View view) {
            super(view);
            tvMsg = view.findViewById(R.id.tvMsg);
            tvTime = view.findViewById(R.id.tvTime);
            tvSend = view.findViewById(R.id.txtsend);
            tvTimeText = view.findViewById(R.id.timetext);
            tvNotSend = view.findViewById(R.id.txtnotsend);
            imgImage = view.findViewById(R.id.imimage);
            tvTimeStart = view.findViewById(R.id.txtstart);
            tvTimeEnd = view.findViewById(R.id.txtend);
            imgPlay = view.findViewById(R.id.imgplay);
            seekBar = view.findViewById(R.id.seekBar);
            layoutAudio = view.findViewById(R.id.audio);
            layout = view.findViewById(R.id.lay);
            handler = new Handler();
        }
    }

    /**
     * Same role as MyChatViewHolder, plus the sender's avatar and name, and without a not-sent
     * marker.
     */
    class OthersChatViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvMsg, tvTime, tvTimeStart, tvTimeEnd, tvSend, tvTimeText;
        private ImageView imgAVT, imgImage, imgPlay;
        private SeekBar seekBar;
        private LinearLayout layout;
        private RelativeLayout layoutAudio;
        private MediaPlayer mediaPlayer;
        private Handler handler;
        private Runnable runnable;
        private int currentTime;

        OthersChatViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvMsg = view.findViewById(R.id.tvMsg);
            tvTime = view.findViewById(R.id.tvTime);
            tvTimeStart = view.findViewById(R.id.txtstart);
            tvTimeEnd = view.findViewById(R.id.txtend);
            tvSend = view.findViewById(R.id.txtsend);
            tvTimeText = view.findViewById(R.id.timetext);
            imgAVT = view.findViewById(R.id.imgavt);
            imgImage = view.findViewById(R.id.imimage);
            imgPlay = view.findViewById(R.id.imgplay);
            seekBar = view.findViewById(R.id.seekBar);
            layout = view.findViewById(R.id.lay);
            layoutAudio = view.findViewById(R.id.audio);
            handler = new Handler();


        }
    }

    /**
     * Holder for the load-more row; it has no views to bind.
     */
    class LoadMore extends RecyclerView.ViewHolder {

        LoadMore(View view) {
            super(view);
        }
    }

    /**
     * Builds a display name from a file address. With file_upload in it, the part between the last
     * slash and the last underscore is joined to the extension: .../file_upload/report_123.pdf
     * gives report.pdf. Otherwise the last segment's spaces become underscores: /docs/my notes.txt
     * gives my_notes.txt. The address must contain a dot, and for file_upload an underscore after
     * the last slash, or substring throws.
     */
    private String getFileName(String url) {
        String nameFile;
        if (url.contains("file_upload")) {
            nameFile = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("_"));
            nameFile += url.substring(url.lastIndexOf("."), url.length());
        } else {
            url = url.substring(url.lastIndexOf("/") + 1);
            String end = url.substring(url.lastIndexOf("."), url.length());
            url = url.substring(0, url.lastIndexOf(".")).replace(" ", "_");
            nameFile = url + end;
        }
        return nameFile;
    }

    /**
     * Asks for confirmation; only the positive button calls JsonResult.deleteMessage, and the
     * negative one only logs.
     */
    private void showDelete(final Message message, final int pos) {
        config.AlertDialog alertDialog = config.AlertDialog.newInstance("Bạn có muốn xóa tin nhắn này");
        alertDialog.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                JsonResult.deleteMessage(context, message, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject jsonObject) throws JSONException {
                        // Code 1000 counts as success: the message is dropped from the list by
                        // equals, the whole list redrawn since positions shift, and the stored
                        // copy deleted by id. Any other code toasts a failure; text and error
                        // responses do nothing.
                        if (jsonObject.getInt("code") == 1000) {
                            ToastUtils.longToast("Xóa thành công");
                            modelMessageList.remove(message);
                            notifyDataSetChanged();
                            Database.getInstance().deleteMessage(message.getId());
                        } else {
                            ToastUtils.longToast("Xóa thất bại");
                        }
                    }

                    @Override
                    public void onResponse(String s) throws JSONException {

                    }

                    @Override
                    public void onError(VolleyError error) throws JSONException {

                    }
                });
            }
        });
        alertDialog.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.e("zo ", "no");
            }
        });
        // Shown through ActivityChat's fragment manager, so the context must be that activity.
        alertDialog.show(((ActivityChat) context).getFragmentManager(), null);
    }

    /**
     * Listener that onBindViewHolder asks for older pages.
     */
    public void setOnLoadMoreListner(OnLoadMoreListner onLoadMoreListner) {
        this.onLoadMoreListner = onLoadMoreListner;
    }

    /**
     * Passing false stops all further load-more requests until it is set true again.
     */
    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notifyDataChanged after more date is loaded*/
    public void notifiyRangeChanged(int size) {
        // Ends a load: clears isLoading and reports size rows inserted at the top, matching
        // addData's insert at index 0.
        isLoading = false;
        notifyItemRangeInserted(0, size);
    }

    public void notifiyListChanged() {
        // Ends a load with a full redraw, for list changes a top-range insert cannot describe.
        isLoading = false;
        notifyDataSetChanged();
    }


    /**
     * Called with the bound position, 0 or 1, when older messages are wanted; the implementer must
     * finish with notifiyRangeChanged or notifiyListChanged (addData does the former), or no later
     * request is made.
     */
    interface OnLoadMoreListner {
        void onLoadMore(int i);
    }

    /**
     * Opens the seen dialog: users in listseen with isseen 1 go to the first tab's list and all
     * others to the second, and the shared RecyclerView gets a new AdapterListSeen for the chosen
     * tab, flagged true for the first and false for the second.
     */
    private void dialogUser(Message message) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_viewer, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setView(promptsView);
        final TabHost tab = promptsView.findViewById(R.id.tabuser);
        final Button btnclose = promptsView.findViewById(R.id.btnclose);
        final RecyclerView listUser = promptsView.findViewById(R.id.listuser);
        Log.e("lsit ", message.getListseen());
        listUser.setLayoutManager(new LinearLayoutManager(context));

        List<InfoUser> users = gson.fromJson(message.getListseen(), type);
        final List<InfoUser> listseen = new ArrayList<>();
        final List<InfoUser> alsoseen = new ArrayList<>();
        // Tabs are added before the adapter and tab listener are set, so the first tab is current
        // when the seen list is attached.
        initTab(tab);

        // Each parsed user lands in one of the two lists by isseen.
        for (InfoUser infoUser : users) {
            if (infoUser.getIsseen() == 1) {
                listseen.add(infoUser);
            } else {
                alsoseen.add(infoUser);
            }
        }

        final AdapterListSeen adapterListSeen = new AdapterListSeen(context, listseen, true, tab);
        listUser.setAdapter(adapterListSeen);

        // A new adapter is built on each tab change instead of swapping data in the old one.
        tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                if (tab.getCurrentTab() == 0) {
                    AdapterListSeen adapterListSeen = new AdapterListSeen(context, listseen, true,
                            tab);
                    listUser.setAdapter(adapterListSeen);
                } else {
                    AdapterListSeen adapterListSee = new AdapterListSeen(context, alsoseen, false,
                            tab);
                    listUser.setAdapter(adapterListSee);
                }
            }
        });

        // Dismisses the alertDialog field, which is assigned below before the dialog is shown and
        // can be clicked.
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * setup must run before addTab on a TabHost not hosted by a TabActivity; the two tabs take
     * their content from the views tab1 and tab2 in the dialog layout.
     */
    private void initTab(TabHost mTabSort) {
        mTabSort.setup();
        setNewTab(context, mTabSort, "tab1", R.string.tab_seen, R.id.tab1);
        setNewTab(context, mTabSort, "tab2", R.string.tab_notseen, R.id.tab2);
    }

    /**
     * Adds one tab whose indicator is the custom view from getTabIndicator and whose content is an
     * existing view id.
     */
    private void setNewTab(Context context, TabHost tabHost, String tag, int title, int contentID) {
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
        tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), title));
        tabSpec.setContent(contentID);
        tabHost.addTab(tabSpec);
    }


    /**
     * Inflated without a parent, so the title's layout params come from its place inside
     * layout_tab_pickup.
     */
    private View getTabIndicator(Context context, int text) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_tab_pickup, null);
        TextView tv = view.findViewById(R.id.title);
        setupTextCenter(tv);
        tv.setText(text);
        return view;
    }

    /**
     * Centers the title text, fills the tab's height and wraps its width; the view must already
     * have layout params.
     */
    private void setupTextCenter(TextView textView) {
        textView.setGravity(Gravity.CENTER);
        textView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
