package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The province's districts, their wards and the wards' villages.
 */
class Places {
    private final Server server;

    Places(Server server) {
        this.server = server;
        server.on("getDistrict", (form, me) -> Server.items(children("districts", "idtinh", form.get("idtinh"))));
        server.on("getWard", (form, me) -> Server.items(children("wards", "districtid", form.get("idhuyen"))));
        server.on("getVillage", (form, me) -> Server.items(children("villages", "wardid", form.get("idxa"))));
    }

    private List<Map<String, Object>> children(String table, String parentKey, String parent) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : server.table(table)) {
            if (String.valueOf(row.get(parentKey)).equals(parent)) {
                found.add(row);
            }
        }
        return found;
    }
}
