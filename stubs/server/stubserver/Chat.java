package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat: rooms between two users (type 0) and groups (type 1), their messages and who has seen
 * them. A room is answered as its member sees it: for type 0 the other member as "iduser" and
 * "user"; a message with its sender's profile as "user" and its readers as "listseen".
 */
class Chat {
    private final Server server;

    Chat(Server server) {
        this.server = server;
        server.on("getAllRoom", (form, me) -> me == null ? Server.code(Server.SESSION) : Server.items(rooms(me, 0, null)));
        server.on("getAllGroup", (form, me) -> me == null ? Server.code(Server.SESSION) : Server.items(rooms(me, 1, null)));
        server.on("getListChat", (form, me) -> me == null ? Server.code(Server.SESSION)
                : Server.items(Server.page(rooms(me, 0, form.get("charsearch")), form.get("page"))));
        server.on("getGroupChat", (form, me) -> me == null ? Server.code(Server.SESSION)
                : Server.items(Server.page(rooms(me, 1, form.get("charsearch")), form.get("page"))));
        server.on("getAllMessage", this::getAllMessage);
        server.on("getMessage", this::getMessage);
        server.on("sendMessage", (form, me) -> send(form, me, false));
        server.on("createMessage", (form, me) -> send(form, me, true));
        server.on("deleteMessage", this::deleteMessage);
        server.on("requestSendData", (form, me) -> Server.code(me == null ? Server.SESSION : Server.OK));
        server.on("getUserChat", this::getUserChat);
        server.on("createGroup", this::createGroup);
    }

    private static String id(Object value) {
        return String.valueOf(value);
    }

    private static boolean member(Map<String, Object> room, Map<String, Object> me) {
        return Server.parseList(id(room.get("members"))).contains(me.get("iduser"));
    }

    private Object info(Object iduser) {
        Map<String, Object> user = server.find("users", "iduser", iduser);
        return user == null ? "{}" : user.get("infouser");
    }

    private List<Map<String, Object>> messages(Object room) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> message : server.table("messages")) {
            if (id(message.get("idphong")).equals(id(room))) {
                found.add(message);
            }
        }
        found.sort((a, b) -> Long.compare(Server.number(b.get("ngaytao")).longValue(), Server.number(a.get("ngaytao")).longValue()));
        return found;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> messageView(Map<String, Object> message) {
        Map<String, Object> view = new LinkedHashMap<>(message);
        List<Object> readers = new ArrayList<>();
        for (Object reader : Server.parseList(id(message.get("listseen")))) {
            Map<String, Object> seen = (Map<String, Object>) Json.parse(id(info(((Map<String, Object>) reader).get("iduser"))));
            seen.put("isseen", ((Map<String, Object>) reader).get("isseen"));
            readers.add(seen);
        }
        view.put("listseen", Json.write(readers));
        view.put("user", info(message.get("nguoigui")));
        view.put("isUp", 0);
        return view;
    }

    Map<String, Object> roomView(Map<String, Object> room, Map<String, Object> me) {
        Map<String, Object> view = new LinkedHashMap<>();
        int type = Server.number(room.get("type")).intValue();
        List<Object> members = Server.parseList(id(room.get("members")));
        List<Object> infos = new ArrayList<>();
        Object other = "";
        for (Object member : members) {
            infos.add(Json.parse(id(info(member))));
            if (!member.equals(me.get("iduser"))) {
                other = member;
            }
        }
        List<Map<String, Object>> messages = messages(room.get("id"));
        view.put("id", room.get("id"));
        view.put("iduser", type == 0 ? other : "");
        view.put("lasttime", room.get("lasttime"));
        view.put("user", type == 0 ? info(other) : null);
        view.put("lastmessage", messages.isEmpty() ? "" : Json.write(messageView(messages.get(0))));
        view.put("listuser", Json.write(infos));
        view.put("type", type);
        view.put("name", room.getOrDefault("name", ""));
        view.put("avt", room.getOrDefault("avt", ""));
        return view;
    }

    /**
     * My rooms of a type, latest first; a search holds part of the other member's or group's name.
     */
    private List<Map<String, Object>> rooms(Map<String, Object> me, int type, String search) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> room : server.table("rooms")) {
            if (member(room, me) && Server.number(room.get("type")).intValue() == type) {
                Map<String, Object> view = roomView(room, me);
                Object name = type == 0 ? Server.field(view.get("user"), "ten") : view.get("name");
                if (!Server.checkData(search) || Server.contains(name, search)) {
                    found.add(view);
                }
            }
        }
        found.sort((a, b) -> Long.compare(Server.number(b.get("lasttime")).longValue(), Server.number(a.get("lasttime")).longValue()));
        return found;
    }

    /**
     * The latest ten messages of each room on room page (page - 1) of that type.
     */
    private Map<String, Object> getAllMessage(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        String page = String.valueOf(Math.max(1, Integer.parseInt(form.get("page")) - 1));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> room : Server.page(rooms(me, Integer.parseInt(form.get("type")), null), page)) {
            for (Map<String, Object> message : Server.page(messages(room.get("id")), "1")) {
                found.add(messageView(message));
            }
        }
        return Server.items(found);
    }

    /**
     * A page of a room's messages, newest first; the caller has seen them from now on.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getMessage(Map<String, String> form, Map<String, Object> me) {
        Map<String, Object> room = server.find("rooms", "id", form.get("idphong"));
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        if (room == null || !member(room, me)) {
            return Server.code(Server.NOT_EXIST);
        }
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> message : Server.page(messages(room.get("id")), form.get("page"))) {
            if (!id(message.get("nguoigui")).equals(id(me.get("iduser")))) {
                List<Object> readers = Server.parseList(id(message.get("listseen")));
                readers.removeIf(reader -> id(((Map<String, Object>) reader).get("iduser")).equals(id(me.get("iduser"))));
                Map<String, Object> seen = new LinkedHashMap<>();
                seen.put("iduser", me.get("iduser"));
                seen.put("isseen", 1);
                readers.add(seen);
                message.put("listseen", Json.write(readers));
            }
            views.add(messageView(message));
        }
        return Server.items(views);
    }

    /**
     * A new message from a member of its room; one written while offline keeps its own time.
     */
    private Map<String, Object> send(Map<String, String> form, Map<String, Object> me, boolean queued) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        Map<String, Object> room = server.find("rooms", "id", form.get("idphong"));
        if (room == null || !member(room, me) || !Server.checkData(form.get("noidung"))) {
            return Server.code(Server.FAILED);
        }
        long time = queued ? Server.number(form.get("ngaytao")).longValue() : 0;
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", server.newId());
        message.put("idphong", room.get("id"));
        message.put("nguoigui", me.get("iduser"));
        message.put("noidung", form.get("noidung"));
        message.put("type", Server.number(form.get("type")).intValue());
        message.put("ngaytao", time > 0 ? time : System.currentTimeMillis());
        message.put("listseen", "[]");
        server.table("messages").add(message);
        room.put("lasttime", Math.max(Server.number(room.get("lasttime")).longValue(), (Long) message.get("ngaytao")));
        return Server.ok(messageView(message));
    }

    /**
     * Only its sender deletes a message.
     */
    private Map<String, Object> deleteMessage(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        Map<String, Object> message = server.find("messages", "id", form.get("id"));
        if (message == null) {
            return Server.code(Server.NOT_EXIST);
        }
        if (!id(message.get("nguoigui")).equals(id(me.get("iduser")))) {
            return Server.code(Server.FAILED);
        }
        server.table("messages").remove(message);
        return Server.code(Server.OK);
    }

    private Map<String, Object> getUserChat(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> user : server.table("users")) {
            if (user != me) {
                users.add(Accounts.view(user));
            }
        }
        return Server.items(users);
    }

    /**
     * A group of the caller and the chosen members, with a name.
     */
    private Map<String, Object> createGroup(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        List<Object> members = new ArrayList<>();
        members.add(me.get("iduser"));
        for (Object member : Server.parseList(form.get("members"))) {
            if (!members.contains(member) && server.find("users", "iduser", member) != null) {
                members.add(member);
            }
        }
        if (!Server.checkData(form.get("name")) || members.size() < 2) {
            return Server.code(Server.FAILED);
        }
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("id", server.newId());
        room.put("type", 1);
        room.put("name", form.get("name"));
        room.put("avt", "");
        room.put("members", Json.write(members));
        room.put("lasttime", System.currentTimeMillis());
        server.table("rooms").add(room);
        return Server.ok(roomView(room, me));
    }
}
