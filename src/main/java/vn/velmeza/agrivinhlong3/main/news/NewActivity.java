/*
 * Lists news for a category chosen by the "caytrong" int extra, paging through JsonResult.getNews
 * with Endless infinite scroll. The values 0, 1 and 2 pick the title, and any other value leaves
 * it unset. All paging state lives in static fields shared by the static methods and the
 * callbacks. page is the next page to send, loadmore stops paging after an error, a null or empty
 * list, or a code other than 1000, and isload keeps one request in flight. Each onResume resets to
 * page 1 with a fresh adapter and Endless wrapper, so returning from a detail screen reloads from
 * the start.
 */
package vn.velmeza.agrivinhlong3.main.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.github.ybq.endless.Endless;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import config.JsonResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.object.News;

public class NewActivity extends AppCompatActivity {

    private static RecyclerView listNews;
    private static NewsAdapter adapter;
    private static Context context;
    private static List<News> newList;
    /**
     * cayTrong defaults to 0 when the extra is absent.
     */
    private static int page, cayTrong;
    private static View loadingView;
    private static Endless endless;
    private static boolean loadmore, isload;
    private static Type type = new TypeToken<List<News>>() {
    }.getType();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cayTrong = getIntent().getIntExtra("caytrong", 0);

        if (cayTrong == 0) {
            setTitle("Kinh tế hợp tác, HTX");
        } else if (cayTrong == 1) {
            setTitle("Hướng dẫn phòng trừ sâu bệnh");
        } else if (cayTrong == 2) {
            setTitle("Kỹ thuật trồng trọt");
        }


        // context, listNews and loadingView must be set here before onResume calls initList, which
        // uses all three.
        context = this;
        isload = false;

        listNews = (RecyclerView) findViewById(R.id.listnew);
        loadingView = View.inflate(this, R.layout.layout_loading, null);

        listNews.setLayoutManager(new LinearLayoutManager(this));

        initListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears a flag that a request still pending at pause may have left set, so the first load
        // in initList is not skipped.
        isload = false;
        initList();
    }

    private static void loadNews() {
        if (loadmore) {
            if (!isload) {
                // The flag is set before the request is sent, so scroll events during the request
                // send nothing.
                isload = true;
                JsonResult.getNews(context, cayTrong, page, new JsonResult.GetSuccess() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // Any code other than 1000 ends paging until the next onResume.
                        if (response.getInt("code") == 1000) {
                            JSONObject data = response.getJSONObject("data");
                            String items = data.getString("items");

                            // items is a JSON array string, parsed into a List<News> with the
                            // static token.
                            newList = new Gson().fromJson(items, type);
                            if (newList != null) {
                                if (newList.size() > 0) {
                                    if (page == 1) {
                                        newList = new ArrayList<News>();

                                        adapter = new NewsAdapter(context, newList);
                                        listNews.setAdapter(adapter);
                                        endless = Endless.applyTo(listNews, loadingView);
                                    } else {
                                        // Later pages are appended to the adapter's list, and
                                        // loadMoreComplete hides the loading footer.
                                        adapter.addData(newList);

                                        listNews.invalidate();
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
                        } else {
                            loadmore = false;
                            endless.loadMoreComplete();
                        }
                        // Cleared after every JSON response so the next scroll to the end can
                        // fetch again.
                        isload = false;
                    }

                    @Override
                    public void onResponse(String response) throws JSONException {

                    }

                    @Override
                    public void onError(VolleyError error) throws JSONException {
                        // A network error also ends paging, and only a new onResume starts it
                        // again.
                        loadmore = false;
                        isload = false;
                        endless.loadMoreComplete();
                    }
                });
            }
        } else {
            // With paging stopped, the loading footer is hidden and no request is sent.
            endless.loadMoreComplete();
        }
    }

    private void initListener() {


    }

    private static void initList() {
        // The page number is passed when the request starts, and page is incremented right after
        // loadNews returns. For example, the first call requests 1 and leaves page at 2. The next
        // load-more requests 2 and leaves page at 3.
        page = 1;

        newList = new ArrayList<News>();
        adapter = new NewsAdapter(context, newList);
        listNews.setAdapter(adapter);
        // Endless wraps listNews with loadingView, and reaching the end of the list calls the
        // listener set below.
        endless = Endless.applyTo(listNews, loadingView);

        // Set before loadNews, because loadNews does nothing while loadmore is false.
        loadmore = true;

        loadNews();

        page++;

        // The listener is attached to the new Endless object made above, so each onResume
        // registers it again.
        endless.setLoadMoreListener(new Endless.LoadMoreListener() {
            @Override
            public void onLoadMore(int index) {
                if (loadmore) {
                    // A pending request sends nothing, so the page stays for the next call.
                    if (!isload) {
                        loadNews();
                        page++;
                    }
                } else {
                    endless.loadMoreComplete();
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
