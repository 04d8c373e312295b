/*
 * Robolectric tests of the news list, the category screen and the article screen run against the
 * test server. Each test signs in user 2 and builds the main activity, whose first screen is
 * expected to hold the "listnew" list. The local listed helper waits on the adapter's item count,
 * not on laid-out rows. Paging is checked by counting "getNews" entries in the server log.
 */
package vn.velmeza.agrivinhlong3.main.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import vn.velmeza.agrivinhlong3.MainActivity;
import vn.velmeza.agrivinhlong3.R;
import vn.velmeza.agrivinhlong3.ServerTestBase;

public class NewsTest extends ServerTestBase {
    private MainActivity main;

    @Before
    public void openMain() {
        signIn("2");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Waits until the adapter reports exactly count items, then returns that adapter.
     */
    private RecyclerView.Adapter<?> listed(RecyclerView list, int count) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list.getAdapter();
    }

    @Test
    public void newsListPagesUntilTheLastPage() throws Exception {
        RecyclerView list = main.findViewById(R.id.listnew);
        listed(list, 10);

        // The first load is call 1 and gives ten items. The first scroll makes call 2, which
        // brings twelve. The second scroll makes call 3, which adds nothing, and the third scroll
        // must start no further call.
        list.scrollBy(0, 100000);
        listed(list, 12);
        list.scrollBy(0, 100000);
        waitFor(() -> Collections.frequency(server.log, "getNews") == 3);
        list.scrollBy(0, 100000);
        // The fixed sleep followed by idling gives a wrongly started fourth request time to reach
        // the log before the count is checked.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(3, Collections.frequency(server.log, "getNews"));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void categoryScreenListsOnlyItsArticles() throws Exception {
        MenuItem pest = ((android.support.design.widget.NavigationView) main.findViewById(R.id.navigation))
                .getMenu().findItem(R.id.nav_news_pest);
        // Choosing the pest item must start NewActivity with "caytrong" 1, and the screen is built
        // from that intent.
        main.onNavigationItemSelected(pest);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("caytrong", -1));

        NewActivity screen = Robolectric.buildActivity(NewActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.listnew);
        listed(list, 3);

        assertEquals("Hướng dẫn phòng trừ sâu bệnh", screen.getTitle());
        // Each of the three titles shown must belong to a server article whose "caytrong" is 1,
        // which the server stores as a long.
        for (int i = 0; i < 3; i++) {
            String title = ((TextView) list.getChildAt(i).findViewById(R.id.txtname)).getText().toString();
            assertNotNull(server.find("news", "tieude", title));
            assertEquals(1L, server.find("news", "tieude", title).get("caytrong"));
        }
    }

    @Test
    public void openingAnArticleShowsItsTitleDateImageAndContent() throws Exception {
        RecyclerView list = main.findViewById(R.id.listnew);
        listed(list, 10);
        // The first card is expected to be this article; its image loads asynchronously, so the
        // test waits for a drawable.
        list.getChildAt(0).findViewById(R.id.card).performClick();

        InfoNewActivity article = open(shadowOf(main).getNextStartedActivity());

        assertEquals("Tổng kết kinh tế tập thể quý IV", ((TextView) article.findViewById(R.id.txtname)).getText().toString());
        assertTrue(((TextView) article.findViewById(R.id.txtday)).getText().toString().startsWith("Ngày tạo: "));
        WebView web = article.findViewById(R.id.web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Tổng kết kinh tế tập thể quý IV"));
        ImageView image = article.findViewById(R.id.imgnew);
        waitFor(() -> image.getDrawable() != null);
    }
}
