/*
 * Shows one News item passed as a Gson JSON string in the "news" intent extra. It rebuilds the
 * object, fills the date and heading views, renders getNoidung as HTML in a WebView, and loads the
 * first entry of the getHinhanh JSON list into the image view. onCreate must call init before
 * initData, because initData writes to the views that init looks up. It also dismisses the static
 * dialog that NewsAdapter shows on a card tap, so it relies on an adapter having been created
 * first.
 */
package vn.velmeza.agrivinhlong3.main.news;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.TimeUtils;
import config.Utils;
import config.ValidationUtils;

import java.lang.reflect.Type;
import java.util.List;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.News;

public class InfoNewActivity extends AppCompatActivity {

    private TextView txtName, txtDay;
    private WebView txtContent;
    private ImageView imgNew;
    /**
     * getHinhanh holds a JSON array of strings, and Gson needs this token to parse it as
     * List<String>; it is built once and shared.
     */
    private static Type type = new TypeToken<List<String>>() {
    }.getType();
    private News news;
    private ProgressBar progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Thông tin chi tiết");
        // Closes the dialog that NewsAdapter opened when the card was tapped.
        NewsAdapter.progressDialog.dismiss();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Gson returns null for a missing extra, and initData then leaves the views as laid out.
        news = new Gson().fromJson(getIntent().getStringExtra("news"), News.class);
        init();
        initData();
    }

    private void init() {
        txtName = (TextView) findViewById(R.id.txtname);
        txtContent = (WebView) findViewById(R.id.web);
        txtDay = (TextView) findViewById(R.id.txtday);
        imgNew = (ImageView) findViewById(R.id.imgnew);
        progressDialog = (ProgressBar) findViewById(R.id.progress);

        // JavaScript is enabled so scripts in the stored HTML run, and SINGLE_COLUMN fits the
        // content to the screen width.
        txtContent.getSettings().setJavaScriptEnabled(true);
        txtContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        txtContent.getSettings().setLoadsImagesAutomatically(true);
    }

    private void initData() {
        if (news != null) {
            txtDay.setText("Ngày tạo: " + TimeUtils.convertMiliToDay(news.getNgaytao()));

            // When checkDataInput rejects the value, a placeholder text is shown instead of an
            // empty heading.
            if (ValidationUtils.checkDataInput(news.getTieude())) {
                txtName.setText(news.getTieude());
            } else {
                txtName.setText("Chưa biết");
            }

            // The HTML is given inline with a null base URL, so nothing is fetched for the page
            // itself.
            txtContent.loadDataWithBaseURL(null, news.getNoidung(), "text/html", "utf-8", null);

            txtContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Any link tap reloads the same HTML instead of navigating, and returning true
                    // tells the WebView the load is handled. The view therefore never leaves the
                    // news content.
                    view.loadDataWithBaseURL(null, news.getNoidung(), "text/html", "utf-8", null);
                    return true;
                }

                public void onPageFinished(WebView view, String url) {
                    // Runs after the first load and after each reload from a link tap.
                    progressDialog.setVisibility(View.GONE);
                }

                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {

                }
            });

            // Only the first image is shown; a null or empty list leaves the image view unchanged.
            List<String> ls = new Gson().fromJson(news.getHinhanh(), type);
            if (ls != null && ls.size() > 0) {
                Glide.with(this).load(Utils.convertString(ls.get(0))).into(imgNew);
            }


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
