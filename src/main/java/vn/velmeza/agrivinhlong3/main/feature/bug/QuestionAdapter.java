/*
 * Shows questions in a `RecyclerView`. Each row shows a date converted from `getNgaytao`, an
 * author name parsed from the `getInfor` JSON, and the `getNoidung` HTML rendered in a
 * JavaScript-enabled `WebView`. The row's progress bar is hidden once the page finishes. `addData`
 * either appends a page of questions or puts one at the top, each with the matching insert
 * notification.
 */
package vn.velmeza.agrivinhlong3.main.feature.bug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import config.TimeUtils;

import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.InfoUser;
import vn.velmeza.agrivinhlong3.object.Question;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.Viewholder> {
    List<Question> questionList;
    Context context;
    Gson gson;

    public QuestionAdapter(Context context, List<Question> questions) {
        this.context = context;
        this.questionList = questions;
        gson = new Gson();
    }

    /**
     * Appends and notifies from the old size. For example, 10 items plus 5 marks positions 10 to
     * 14 as inserted, and an empty page notifies zero items.
     */
    public void addData(List<Question> questions) {
        int size = questionList.size();
        questionList.addAll(questions);
        notifyItemRangeInserted(size, questions.size());
    }

    /**
     * The single question goes to the top, at position 0.
     */
    public void addData(Question question) {
        questionList.add(0, question);
        notifyItemInserted(0);
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final Viewholder holder, final int position) {
        holder.txtDay.setText(TimeUtils.convertMiliToDay(questionList.get(position).getNgaytao()));
        Log.e("zo ", "load");
        // The author JSON is parsed again on every bind.
        InfoUser infoUser = gson.fromJson(questionList.get(position).getInfor(), InfoUser.class);
        holder.txtName.setText(infoUser.getTen());
        // A new client is set on each bind. Any link navigation is cancelled and the question's
        // HTML reloaded, so the view never leaves the content.
        holder.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadDataWithBaseURL(null, questionList.get(position).getNoidung(), "text/html", "utf-8", null);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the row's spinner once the HTML has loaded.
                holder.progressDialog.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });

        holder.webView.loadDataWithBaseURL(null, questionList.get(position).getNoidung(), "text/html", "utf-8", null);
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        private WebView webView;
        private TextView txtName;
        private TextView txtDay;
        private ProgressBar progressDialog;

        /**
         * `WebView` settings are applied once per holder, so they carry over to every question
         * bound to it.
         */
        public Viewholder(View itemView) {
            super(itemView);
            webView = (WebView) itemView.findViewById(R.id.web);
            txtName = (TextView) itemView.findViewById(R.id.txtname);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setLoadsImagesAutomatically(true);
            txtDay = (TextView) itemView.findViewById(R.id.txtday);
            progressDialog = (ProgressBar) itemView.findViewById(R.id.progress);
        }
    }
}
