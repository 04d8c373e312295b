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
        server.on("getAreaNearby", this::getAreaNearby);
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

    /**
     * Every area that matches the filters, each with its distance in metres from (lat, lng),
     * nearest first, and the sum of their sizes as "totalarea". Nothing found is code 1001.
     */
    private Map<String, Object> getAreaNearby(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        double lat = Server.number(form.get("lat"));
        double lng = Server.number(form.get("lng"));
        List<Map<String, Object>> found = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> area : server.table("areas")) {
            Map<String, Object> view = view(area);
            if (matches(form, view)) {
                double[] centre = centre(String.valueOf(area.get("vitri")));
                view.put("distance", metres(lat, lng, centre[0], centre[1]));
                found.add(view);
                total += Server.number(area.get("dientich"));
            }
        }
        if (found.isEmpty()) {
            return Server.code(Server.NO_DATA);
        }
        found.sort((a, b) -> Double.compare((Double) a.get("distance"), (Double) b.get("distance")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", found);
        data.put("totalarea", total);
        return Server.ok(data);
    }

    /**
     * Whether an area is of the crop and in the district, ward and village asked for ("0", "-1"
     * or empty for any), and its owner's name or phone or its crop holds the search.
     */
    static boolean matches(Map<String, String> form, Map<String, Object> view) {
        String crop = form.get("idloaicay");
        boolean match = !Server.checkData(crop) || crop.equals("0") || crop.equals("-1")
                || crop.equals(String.valueOf(view.get("idloaicay")));
        for (String place : new String[]{"idhuyen", "idxa", "idap"}) {
            String wanted = form.get(place);
            match &= !Server.checkData(wanted) || wanted.equals("0") || wanted.equals(Server.field(view.get("user"), place));
        }
        String search = form.get("charsearch");
        return match && (!Server.checkData(search) || Server.contains(Server.field(view.get("user"), "ten"), search)
                || Server.contains(Server.field(view.get("user"), "sdt"), search) || Server.contains(view.get("loaicay"), search));
    }

    /**
     * The middle of the box around an area's corners.
     */
    @SuppressWarnings("unchecked")
    static double[] centre(String vitri) {
        double south = 90, north = -90, west = 180, east = -180;
        for (Object corner : Server.parseList(vitri)) {
            double lat = Server.number(((Map<String, Object>) corner).get("lat"));
            double lng = Server.number(((Map<String, Object>) corner).get("lng"));
            south = Math.min(south, lat);
            north = Math.max(north, lat);
            west = Math.min(west, lng);
            east = Math.max(east, lng);
        }
        return new double[]{(south + north) / 2, (west + east) / 2};
    }

    /**
     * The great-circle distance between two points, in metres.
     */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
