package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * News: a category's articles, newest first, ten a page.
 */
class News {
    private final Server server;

    News(Server server) {
        this.server = server;
        server.on("getNews", this::news);
    }

    private Map<String, Object> news(Map<String, String> form, Map<String, Object> me) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> article : server.table("news")) {
            if (String.valueOf(article.get("caytrong")).equals(form.get("caytrong"))) {
                found.add(article);
            }
        }
        found.sort((a, b) -> Long.compare(((Number) b.get("ngaytao")).longValue(), ((Number) a.get("ngaytao")).longValue()));
        return Server.items(Server.page(found, form.get("page")));
    }
}
