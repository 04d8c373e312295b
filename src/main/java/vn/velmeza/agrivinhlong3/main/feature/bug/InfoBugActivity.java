/*
 * Shows one bug record passed as JSON in the "bug" extra, with its details, pesticides, images,
 * video and map link. Below that is a paged list of questions about the record, which users can
 * add to. onCreate parses the record, then init finds the views, initList requests the first
 * question page and hands later pages to an Endless load-more listener, and initData fills in the
 * details. Paging state (page, loadmore, endless, questionAdapter) is shared by initList,
 * initQuestion and their callbacks, and page is raised right after each request is sent. A
 * question posted from the comment dialog is added to the list locally once the server accepts it.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.github.ybq.endless.Endless;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.Config;
import config.CustomLinearLayoutManager;
import config.JsonResult;
import config.TimeUtils;
import config.ToastUtils;
import config.Utils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.main.admin.statistic.rice.FullScreenImage;
import vn.velmeza.agrivinhlong3.object.Bug;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.Pesticide;
import vn.velmeza.agrivinhlong3.object.Question;

public class InfoBugActivity extends AppCompatActivity {

    private TextView txtName;
    private TextView txtNameUser;
    private TextView txtContent;
    private TextView txtDay;
    private TextView txtOk;

    private RecyclerView listImage;
    private RecyclerView listQuestion;

    private ImageAdapter adapter;

    /**
     * Gson type for the hinhanh field, a JSON array of strings; the two tokens below serve the
     * question replies and the dmthuoc field in the same way.
     */
    private static Type typeImage = new TypeToken<List<String>>() {
    }.getType();
    private List<String> imageList;
    private ImageView imgMap;
    private TextView txtPlant;
    private QuestionAdapter questionAdapter;

    private static Type type = new TypeToken<List<Question>>() {
    }.getType();
    /**
     * Next question page; initList sets it to 1, sends that request, then raises it, and
     * initQuestion treats page 2 at reply time as the answer to that first request.
     */
    private int page;
    private List<Question> questionList;
    private View loadingView;
    /**
     * Cleared once a question page is empty or null, has a code other than 1000, or fails; later
     * load-more calls then only end the loading row.
     */
    private boolean loadmore;
    private Endless endless;
    private LinearLayout layoutQuestion;
    /**
     * Holds the comment dialog built in dialogRecord; the send listener dismisses it through this
     * field.
     */
    private static AlertDialog alertDialog;
    /**
     * Record shown, parsed from the "bug" extra; when it is null, initData fills nothing.
     */
    private Bug bug;
    private VideoView vidBug;
    private RecyclerView listPes;
    private static Type typePes = new TypeToken<List<Pesticide>>() {
    }.getType();
    private AdapterPesticide adapterPesticide;
    private List<Pesticide> pesticideList;
    private LinearLayout layoutPes;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_bug);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Thông tin chi tiết");
        // Ends the progress dialog held in BugAdapter's static field.
        BugAdapter.progressDialog.dismiss();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadingView = View.inflate(this, R.layout.layout_loading, null);
        bug = new Gson().fromJson(getIntent().getStringExtra("bug"), Bug.class);
        // init must find listQuestion before initList attaches the adapter and Endless to it.
        init();
        initList();
        initData();
    }

    private void init() {

        txtName = findViewById(R.id.txtname);
        txtNameUser = findViewById(R.id.txtnameuser);
        txtContent = findViewById(R.id.txtcontent);
        txtDay = findViewById(R.id.txtday);
        txtOk = findViewById(R.id.txtok);
        txtPlant = findViewById(R.id.txtplant);

        listImage = findViewById(R.id.listimage);
        imgMap = findViewById(R.id.imgmap);
        listQuestion = findViewById(R.id.listquestion);
        listPes = findViewById(R.id.listpes);
        vidBug = findViewById(R.id.videoView);
        layoutPes = findViewById(R.id.laythuoc);
        listPes.setLayoutManager(new LinearLayoutManager(this));
        listImage.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        listQuestion.setLayoutManager(new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        layoutQuestion = findViewById(R.id.layoutquestion);
    }

    private void initData() {
        if (bug != null) {
            txtDay.setText("Ngày tạo: " + TimeUtils.convertMiliToDay(bug.getNgaytao()));

            // Falls back to a fixed placeholder when the name fails
            // ValidationUtils.checkDataInput.
            if (ValidationUtils.checkDataInput(bug.getTen())) {
                txtName.setText(bug.getTen());
            } else {
                txtName.setText("Chưa biết");
            }

            // infor is itself a JSON string with the creator's InfoUser, parsed separately from
            // the record.
            InfoUser infoUser = new Gson().fromJson(bug.getInfor(), InfoUser.class);
            txtNameUser.setText(infoUser.getTen());
            txtContent.setText(bug.getNoidung());
            txtPlant.setText(bug.getTencaytrong());
            // phongtru 0 selects the first status text; any other value selects the second.
            if (bug.getPhongtru() == 0) {
                txtOk.setText("Chưa phòng trừ");

            } else {
                txtOk.setText("Đã phòng trừ");
            }
            // dmthuoc is a JSON array of pesticides. An empty array, or none, hides the whole
            // pesticide section.
            pesticideList = new Gson().fromJson(bug.getDmthuoc(), typePes);
            if (pesticideList != null && pesticideList.size() > 0) {
                adapterPesticide = new AdapterPesticide(this, pesticideList);
                listPes.setAdapter(adapterPesticide);
            } else {
                layoutPes.setVisibility(View.GONE);
            }
            // hinhanh is a JSON array of image strings, handed to ImageAdapter as parsed.
            imageList = new Gson().fromJson(bug.getHinhanh(), typeImage);

            Log.e("lsi ", imageList.size() + " " + new Gson().toJson(imageList) + " ");
            adapter = new ImageAdapter(this, imageList);
            listImage.setAdapter(adapter);
            if (ValidationUtils.checkDataInput(bug.getVideo())) {
                // The video field goes through Utils.convertString before playback, while the
                // full-screen intent below gets it unconverted.
                vidBug.setVideoPath(Utils.convertString(bug.getVideo()));
                vidBug.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Intent intent = new Intent(getApplicationContext(), FullScreenImage.class);
                        intent.putExtra("url", bug.getVideo());
                        startActivity(intent);
                        // Returning false leaves the touch unconsumed, so the VideoView's own
                        // touch handling still runs.
                        return false;
                    }
                });

            } else {
                vidBug.setVisibility(View.GONE);
            }
            imgMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(InfoBugActivity.this, MapsBugActivity.class);
                    // The map screen gets the whole record, serialized to JSON again under the
                    // same "bug" key.
                    intent.putExtra("bug", new Gson().toJson(bug));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Requests the current question page for this record; the reply starts the list, appends to
     * it, or ends it.
     */
    private void initQuestion() {
        if (loadmore) {
            JsonResult.getQuestion(this, page, bug.getId(), new JsonResult.GetSuccess() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getInt("code") == 1000) {

                        questionList = (new Gson()).fromJson(response.getJSONObject("data").getString("items"), type);
                        if (questionList != null) {
                            if (questionList.size() > 0) {

                                // page 2 marks the reply to the first request, because initList
                                // raises page from 1 right after sending; that reply gets a fresh
                                // adapter instead of an append.
                                if (page == 2) {
                                    questionAdapter = new QuestionAdapter(getApplicationContext(), questionList);
                                    listQuestion.setAdapter(questionAdapter);

                                } else {
                                    // Later pages are appended, and the loading row is ended so
                                    // Endless can ask again.
                                    questionAdapter.addData(questionList);
                                    listQuestion.invalidate();
                                    endless.loadMoreComplete();
                                }
                            } else {
                                // An empty page means there are no more questions.
                                loadmore = false;
                                endless.loadMoreComplete();
                            }
                        } else {
                            loadmore = false;
                            endless.loadMoreComplete();

                        }

                    } else {
                        loadmore = false;
                        endless.loadMoreComplete();
                    }
                }

                @Override
                public void onResponse(String response) throws JSONException {

                }

                @Override
                public void onError(VolleyError response) throws JSONException {
                    // A failed request ends paging for the rest of this screen's life, because
                    // initList runs only from onCreate.
                    loadmore = false;
                    endless.loadMoreComplete();
                }
            });
        } else {
            endless.loadMoreComplete();

        }
    }

    /**
     * Starts the question list at page 1 with an empty adapter, so the section stays empty until
     * the first reply.
     */
    private void initList() {
        page = 1;
        questionList = new ArrayList<>();
        questionAdapter = new QuestionAdapter(this, questionList);
        listQuestion.setAdapter(questionAdapter);
        endless = Endless.applyTo(listQuestion, loadingView);
        loadmore = true;
        initQuestion();
        page++;
        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int index) {
                // Each load-more call while loadmore is set sends the next page, whether or not an
                // earlier request is still pending.
                if (loadmore) {
                    initQuestion();
                    page++;
                } else {
                    endless.loadMoreComplete();
                }
            }
        });
    }

    /**
     * Opens the comment dialog; sending non-empty text posts a new Question for this record, while
     * empty text only shows a prompt and keeps the dialog open.
     */
    protected void dialogRecord() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptsView = layoutInflater.inflate(R.layout.dialog_comment, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        Button btnOk = promptsView.findViewById(R.id.btnsend);
        final EditText edtcommentt = promptsView.findViewById(R.id.edtcontent);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ValidationUtils.checkDataInput(edtcommentt.getText().toString())) {
                    final Question question = new Question();
                    question.setIddichbenh(bug.getId());
                    // Creation time in milliseconds since the epoch, taken on this device.
                    question.setNgaytao((new Date()).getTime());
                    // For a question, infor holds the plain user name from Config.
                    question.setInfor(Config.getInstance().getName());
                    question.setIduser(Config.getInstance().getUserId());
                    question.setNoidung(edtcommentt.getText().toString());
                    JsonResult.createQuestion(getApplicationContext(), question, new JsonResult.GetSuccess() {
                        @Override
                        public void onResponse(JSONObject response) throws JSONException {
                            int code = response.getInt("code");
                            // Other codes show nothing.
                            switch (code) {
                                case 1000:
                                    ToastUtils.longToast("Đã gửi");
                                    // The accepted question is added to the list locally, without
                                    // fetching the page again.
                                    questionAdapter.addData(question);
                                    break;
                                case 9999:
                                    ToastUtils.longToast("Gửi thất bại");
                                    break;
                                case 1002:
                                    ToastUtils.longToast(getString(R.string.login_is_exist));
                                    break;

                                case 1003:
                                    ToastUtils.longToast(getString(R.string.login_not_exist));
                                    break;

                                case 9998:
                                    ToastUtils.longToast(getString(R.string.session_time_out));
                                    break;
                                default:
                                    break;
                            }
                        }

                        @Override
                        public void onResponse(String response) throws JSONException {

                        }

                        @Override
                        public void onError(VolleyError response) throws JSONException {
                            ToastUtils.longToast("Gửi thất bại");
                        }
                    });
                    // The dialog closes right after the request is sent, before any reply, so the
                    // result is reported only by a toast.
                    alertDialog.dismiss();
                } else {
                    ToastUtils.longToast("Nhập nội dung");
                }
            }
        });

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Users with permission 3 get no add-question item, so they cannot open dialogRecord from
        // the menu.
        if (Config.getInstance().getUserPermision() != 3) {
            getMenuInflater().inflate(R.menu.menu_add_question, menu);
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The up arrow enabled in onCreate acts like the back button.
            onBackPressed();
        }
        if (item.getItemId() == R.id.action_add_quest) {
            dialogRecord();
        }
        return super.onOptionsItemSelected(item);
    }
}
