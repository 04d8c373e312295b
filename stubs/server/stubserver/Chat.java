package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chat: the rooms a user takes part in, one-to-one (type 0) and groups (type 1).
 */
class Chat {
    private final Server server;

    Chat(Server server) {
        this.server = server;
        server.on("getAllRoom", (form, me) -> rooms(me, 0));
        server.on("getAllGroup", (form, me) -> rooms(me, 1));
    }

    private Map<String, Object> rooms(Map<String, Object> me, int type) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        List<Map<String, Object>> rooms = new ArrayList<>();
        return Server.items(rooms);
    }
}
