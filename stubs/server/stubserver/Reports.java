package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pest and disease reports with their questions, and the diseases of each crop. A report is
 * answered with its author's profile as "infor" and its number of questions as "sl"; a question
 * with its author's profile as "infor".
 */
class Reports {
    private final Server server;

    Reports(Server server) {
        this.server = server;
        server.on("getBug", (form, me) -> reports(form, null));
        server.on("getBugById", (form, me) -> me == null ? Server.code(Server.SESSION) : reports(form, me));
        server.on("createBug", this::createBug);
        server.on("deleteBug", this::deleteBug);
        server.on("getQuestion", this::getQuestion);
        server.on("createQuestion", this::createQuestion);
        server.on("getListNameBug", this::getListNameBug);
    }

    static boolean hasCrop(Map<String, Object> report, String crop) {
        if (!Server.checkData(crop) || crop.equals("0") || crop.equals("-1")) {
            return true;
        }
        for (String id : String.valueOf(report.get("idloaicay")).split(",")) {
            if (id.trim().equals(crop)) {
                return true;
            }
        }
        return false;
    }

    Map<String, Object> view(Map<String, Object> report) {
        Map<String, Object> view = new LinkedHashMap<>(report);
        view.put("infor", infoOf(report.get("iduser")));
        view.put("sl", questions(report.get("id")).size());
        return view;
    }

    private Object infoOf(Object iduser) {
        Map<String, Object> user = server.find("users", "iduser", iduser);
        return user == null ? "{}" : user.get("infouser");
    }

    /**
     * Reports of a crop that match the search (name, text or crop), newest first, of one author
     * when me is given.
     */
    private Map<String, Object> reports(Map<String, String> form, Map<String, Object> me) {
        String search = form.get("charsearch");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> report : server.table("bugs")) {
            if ((me == null || String.valueOf(me.get("iduser")).equals(String.valueOf(report.get("iduser"))))
                    && hasCrop(report, form.get("idloaicay"))
                    && (!Server.checkData(search) || Server.contains(report.get("ten"), search)
                    || Server.contains(report.get("noidung"), search) || Server.contains(report.get("tencaytrong"), search))) {
                found.add(view(report));
            }
        }
        found.sort((a, b) -> Long.compare(Server.number(b.get("ngaytao")).longValue(), Server.number(a.get("ngaytao")).longValue()));
        return Server.items(Server.page(found, form.get("page")));
    }

    private Map<String, Object> createBug(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        if (!Server.checkData(form.get("ten")) || !Server.checkData(form.get("noidung"))) {
            return Server.code(Server.FAILED);
        }
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("id", server.newId());
        report.put("iduser", me.get("iduser"));
        report.put("ngaytao", System.currentTimeMillis());
        for (String field : new String[]{"ten", "noidung", "idloaicay", "tencaytrong", "video"}) {
            report.put(field, form.getOrDefault(field, ""));
        }
        report.put("hinhanh", Server.checkData(form.get("hinhanh")) ? form.get("hinhanh") : "[]");
        report.put("dmthuoc", Server.checkData(form.get("dmthuoc")) ? form.get("dmthuoc") : "[]");
        report.put("phongtru", Server.number(form.get("phongtru")).intValue());
        report.put("lat", Server.number(form.get("lat")));
        report.put("lng", Server.number(form.get("lng")));
        server.table("bugs").add(report);
        return Server.code(Server.OK);
    }

    /**
     * Only an admin deletes a report; its questions go with it.
     */
    private Map<String, Object> deleteBug(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        Map<String, Object> report = server.find("bugs", "id", form.get("id"));
        if (report == null) {
            return Server.code(Server.NOT_EXIST);
        }
        if (Accounts.permission(me) != 0) {
            return Server.code(Server.FAILED);
        }
        server.table("bugs").remove(report);
        server.table("questions").removeAll(questions(report.get("id")));
        return Server.code(Server.OK);
    }

    /**
     * A report's questions, newest first.
     */
    List<Map<String, Object>> questions(Object report) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> question : server.table("questions")) {
            if (String.valueOf(question.get("iddichbenh")).equals(String.valueOf(report))) {
                found.add(question);
            }
        }
        found.sort((a, b) -> Long.compare(Server.number(b.get("ngaytao")).longValue(), Server.number(a.get("ngaytao")).longValue()));
        return found;
    }

    private Map<String, Object> getQuestion(Map<String, String> form, Map<String, Object> me) {
        List<Map<String, Object>> views = new ArrayList<>();
        for (Map<String, Object> question : Server.page(questions(form.get("iddichbenh")), form.get("page"))) {
            Map<String, Object> view = new LinkedHashMap<>(question);
            view.put("infor", infoOf(question.get("iduser")));
            views.add(view);
        }
        return Server.items(views);
    }

    private Map<String, Object> createQuestion(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        if (server.find("bugs", "id", form.get("iddichbenh")) == null) {
            return Server.code(Server.NOT_EXIST);
        }
        if (!Server.checkData(form.get("noidung"))) {
            return Server.code(Server.FAILED);
        }
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("id", server.newId());
        question.put("iddichbenh", form.get("iddichbenh"));
        question.put("iduser", me.get("iduser"));
        long time = Server.number(form.get("ngaytao")).longValue();
        question.put("ngaytao", time > 0 ? time : System.currentTimeMillis());
        question.put("noidung", form.get("noidung"));
        server.table("questions").add(question);
        return Server.code(Server.OK);
    }

    /**
     * The diseases of a crop ("0" for all), each with its crop's name as "caytrong".
     */
    private Map<String, Object> getListNameBug(Map<String, String> form, Map<String, Object> me) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> disease : server.table("diseases")) {
            String crop = form.get("idcay");
            if (!Server.checkData(crop) || crop.equals("0") || crop.equals(String.valueOf(disease.get("idcay")))) {
                Map<String, Object> view = new LinkedHashMap<>(disease);
                Map<String, Object> plant = server.find("plants", "id", disease.get("idcay"));
                view.put("caytrong", plant == null ? "" : plant.get("ten"));
                found.add(view);
            }
        }
        return Server.items(found);
    }
}
