package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Production areas: each user's own, paged, new ones and changes (a new owner hands an area
 * over), the crops and certificates they name, and areas found by crop and owner. An area is
 * answered with its owner's profile as "user".
 */
class Areas {
    private final Server server;

    Areas(Server server) {
        this.server = server;
        server.on("getPlant", (form, me) -> Server.items(server.table("plants")));
        server.on("getCertificate", (form, me) -> Server.items(server.table("certificates")));
        server.on("getArea", (form, me) -> me == null ? Server.code(Server.SESSION)
                : Server.items(Server.page(views(owned(me.get("iduser"))), form.get("page"))));
        server.on("getAllArea", (form, me) -> me == null ? Server.code(Server.SESSION)
                : Server.items(Server.page(views(owned(null)), form.get("page"))));
        server.on("updateArea", this::updateArea);
        server.on("getUserArea", this::getUserArea);
        server.on("getAreaByIduser", this::getAreaByIduser);
    }

    /**
     * The areas of one owner (of everyone for null), newest first.
     */
    List<Map<String, Object>> owned(Object iduser) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> area : server.table("areas")) {
            if (iduser == null || String.valueOf(area.get("iduser")).equals(String.valueOf(iduser))) {
                found.add(area);
            }
        }
        found.sort((a, b) -> Long.compare(Server.number(b.get("ngaytao")).longValue(), Server.number(a.get("ngaytao")).longValue()));
        return found;
    }

    Map<String, Object> view(Map<String, Object> area) {
        Map<String, Object> view = new LinkedHashMap<>(area);
        Map<String, Object> owner = server.find("users", "iduser", area.get("iduser"));
        view.put("user", owner == null ? "{}" : owner.get("infouser"));
        return view;
    }

    List<Map<String, Object>> views(List<Map<String, Object>> areas) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> area : areas) {
            views.add(view(area));
        }
        return views;
    }

    /**
     * A new area when the form has no id; else a change of the fields the app edits.
     */
    private Map<String, Object> updateArea(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        Map<String, Object> area;
        if (Server.checkData(form.get("id"))) {
            area = server.find("areas", "id", form.get("id"));
            if (area == null) {
                return Server.code(Server.NOT_EXIST);
            }
        } else {
            Map<String, Object> plant = server.find("plants", "id", form.get("idloaicay"));
            if (plant == null || !Server.checkData(form.get("vitri")) || Server.parseList(form.get("vitri")).isEmpty()) {
                return Server.code(Server.FAILED);
            }
            area = new LinkedHashMap<>();
            area.put("id", server.newId());
            area.put("idloaicay", plant.get("id"));
            area.put("loaicay", plant.get("ten"));
            area.put("loaicaytrong", plant.get("loai"));
            area.put("giaycn", form.getOrDefault("giaycn", ""));
            area.put("idgiaycn", form.getOrDefault("idgiaycn", ""));
            area.put("ngaytao", System.currentTimeMillis());
            area.put("dientich", Server.number(form.get("dientich")));
            area.put("sanluongdk", Server.number(form.get("sanluongdk")));
            area.put("nangsuatdk", Server.number(form.get("nangsuatdk")));
            area.put("vitri", form.get("vitri"));
            server.table("areas").add(area);
        }
        if (Server.checkData(form.get("iduser")) && server.find("users", "iduser", form.get("iduser")) != null) {
            area.put("iduser", form.get("iduser"));
        } else if (!area.containsKey("iduser")) {
            area.put("iduser", me.get("iduser"));
        }
        for (String field : new String[]{"sanluong", "nangsuat"}) {
            area.put(field, Server.number(form.get(field)));
        }
        for (String field : new String[]{"ngaygieo", "ngayth"}) {
            area.put(field, Server.number(form.get(field)).longValue());
        }
        return Server.code(Server.OK);
    }

    /**
     * The members who hold areas, each with its areas as JSON in "vungsx".
     */
    private Map<String, Object> getUserArea(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> user : server.table("users")) {
            List<Map<String, Object>> areas = owned(user.get("iduser"));
            if (!areas.isEmpty()) {
                Map<String, Object> view = Accounts.view(user);
                view.put("vungsx", Json.write(views(areas)));
                users.add(view);
            }
        }
        return Server.items(users);
    }

    /**
     * The signed-in user's areas of a crop ("0" or empty for any); with a search, anyone's areas
     * whose owner's name holds it. Nothing found is code 1001.
     */
    private Map<String, Object> getAreaByIduser(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        String crop = form.get("idloaicay");
        String search = form.get("charsearch");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> area : owned(Server.checkData(search) ? null : me.get("iduser"))) {
            Map<String, Object> view = view(area);
            if ((!Server.checkData(crop) || crop.equals("0") || crop.equals(String.valueOf(area.get("idloaicay"))))
                    && (!Server.checkData(search) || Server.contains(Server.field(view.get("user"), "ten"), search))) {
                found.add(view);
            }
        }
        return found.isEmpty() ? Server.code(Server.NO_DATA) : Server.items(found);
    }
}
