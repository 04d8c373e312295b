/*
 * Registers handlers with the server that answer admin statistics requests and build spreadsheets
 * through server.export. Area listings filter areas by the form and, when timeStart is present, by
 * planting date, and sum their sizes. The groups method filters the "bugs" table, buckets the
 * remaining reports under a key of disease name plus crop, and tallies each reporter's reports,
 * answered reports and pesticides. It then turns each reporter's lists and each group's reporter
 * list into JSON strings and sorts the groups by report count, highest first. getExcelBug calls
 * groups without the date filter and parses those strings back to build its rows.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The admin's statistics: areas by crop, place, owner and planting date, and pest reports by
 * disease and crop with their reporters, how many reports each made, how many were answered and
 * which pesticides they used; spreadsheets of both.
 */
class Statistics {
    private final Server server;
    private final Areas areas;
    private final Reports reports;

    Statistics(Server server, Areas areas, Reports reports) {
        this.server = server;
        this.areas = areas;
        this.reports = reports;
        server.on("getAreaAdmin", (form, me) -> farmers(form, true));
        server.on("getAreaAllAdmin", (form, me) -> farmers(form, false));
        server.on("getExcelFarmer", this::getExcelFarmer);
        server.on("getListBugStatistic", (form, me) -> {
            List<Map<String, Object>> groups = groups(form, true);
            return Server.items(Server.page(groups, form.get("page")));
        });
        server.on("getListPesticide", this::getListPesticide);
        server.on("getExcelBug", this::getExcelBug);
    }

    private static boolean within(Map<String, String> form, Object time) {
        long when = Server.number(time).longValue();
        return !Server.checkData(form.get("timeStart"))
                || (when >= Server.number(form.get("timeStart")).longValue() && when <= Server.number(form.get("timeEnd")).longValue());
    }

    /**
     * Matching areas, newest first, with the sum of their sizes; one page of them when paged.
     */
    private Map<String, Object> farmers(Map<String, String> form, boolean paged) {
        List<Map<String, Object>> found = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> area : areas.owned(null)) {
            Map<String, Object> view = areas.view(area);
            if (Areas.matches(form, view) && within(form, area.get("ngaygieo"))) {
                found.add(view);
                total += Server.number(area.get("dientich"));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", paged ? Server.page(found, form.get("page")) : found);
        data.put("totalarea", total);
        return Server.ok(data);
    }

    private static String day(Object time) {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(Server.number(time).longValue()));
    }

    /**
     * A spreadsheet of the areas the app sends.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getExcelFarmer(Map<String, String> form, Map<String, Object> me) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        rows.add(Arrays.<Object>asList("Chủ hộ", "Số điện thoại", "Loại cây", "Diện tích (ha)", "Ngày gieo trồng",
                "Ngày thu hoạch", "Sản lượng dự kiến", "Sản lượng thực tế"));
        for (Object item : Server.parseList(form.get("areas"))) {
            Map<String, Object> area = (Map<String, Object>) item;
            rows.add(Arrays.asList(Server.field(area.get("user"), "ten"), Server.field(area.get("user"), "sdt"),
                    area.get("loaicay"), area.get("dientich"), day(area.get("ngaygieo")), day(area.get("ngayth")),
                    area.get("sanluongdk"), area.get("sanluong")));
        }
        return server.export("vungsanxuat", rows);
    }

    private static boolean usedPesticide(Map<String, Object> report, String idthuoc) {
        if (!Server.checkData(idthuoc) || idthuoc.equals("-1") || idthuoc.equals("0")) {
            return true;
        }
        for (Object used : Server.parseList(String.valueOf(report.get("dmthuoc")))) {
            if (idthuoc.equals(String.valueOf(((Map<?, ?>) used).get("idthuoc")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports grouped by disease and crop, most reported first. Each group lists its reporters
     * (UserBug) with their reports ("cauhoi"), how many ("tongcauhoi"), how many had an answer
     * from someone else ("traloi") and the pesticides they used ("listthuoc").
     */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> groups(Map<String, String> form, boolean timed) {
        String benh = form.get("benh");
        String search = form.get("charsearch");
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> report : server.table("bugs")) {
            Map<String, Object> view = reports.view(report);
            if ((timed && !within(form, report.get("ngaytao"))) || !Reports.hasCrop(report, form.get("idloaicay"))
                    || !usedPesticide(report, form.get("idthuoc"))
                    || (Server.checkData(benh) && !Arrays.asList(String.valueOf(report.get("ten")).split(", ")).contains(benh))
                    || (Server.checkData(search) && !Server.contains(report.get("ten"), search)
                    && !Server.contains(Server.field(view.get("infor"), "ten"), search))) {
                continue;
            }
            String key = report.get("ten") + "|" + report.get("tencaytrong");
            Map<String, Object> group = groups.get(key);
            if (group == null) {
                group = new LinkedHashMap<>();
                group.put("ten", report.get("ten"));
                group.put("tencaytrong", report.get("tencaytrong"));
                group.put("tongcauhoi", 0);
                group.put("reporters", new LinkedHashMap<String, Map<String, Object>>());
                groups.put(key, group);
            }
            group.put("tongcauhoi", (Integer) group.get("tongcauhoi") + 1);
            Map<String, Map<String, Object>> reporters = (Map<String, Map<String, Object>>) group.get("reporters");
            Map<String, Object> reporter = reporters.get(String.valueOf(report.get("iduser")));
            if (reporter == null) {
                reporter = Accounts.view(server.find("users", "iduser", report.get("iduser")));
                reporter.put("cauhoi", new ArrayList<Object>());
                reporter.put("listthuoc", new ArrayList<Object>());
                reporter.put("tongcauhoi", 0);
                reporter.put("traloi", 0);
                reporters.put(String.valueOf(report.get("iduser")), reporter);
            }
            ((List<Object>) reporter.get("cauhoi")).add(view);
            ((List<Object>) reporter.get("listthuoc")).addAll(Server.parseList(String.valueOf(report.get("dmthuoc"))));
            reporter.put("tongcauhoi", (Integer) reporter.get("tongcauhoi") + 1);
            boolean answered = false;
            for (Map<String, Object> question : reports.questions(report.get("id"))) {
                answered |= !String.valueOf(question.get("iduser")).equals(String.valueOf(report.get("iduser")));
            }
            reporter.put("traloi", (Integer) reporter.get("traloi") + (answered ? 1 : 0));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> group : groups.values()) {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> reporter : ((Map<String, Map<String, Object>>) group.remove("reporters")).values()) {
                reporter.put("cauhoi", Json.write(reporter.get("cauhoi")));
                reporter.put("listthuoc", Json.write(reporter.get("listthuoc")));
                users.add(reporter);
            }
            group.put("user", Json.write(users));
            list.add(group);
        }
        list.sort((a, b) -> (Integer) b.get("tongcauhoi") - (Integer) a.get("tongcauhoi"));
        return list;
    }

    private Map<String, Object> getListPesticide(Map<String, String> form, Map<String, Object> me) {
        List<Map<String, Object>> found = new ArrayList<>();
        String disease = form.get("idbenh");
        for (Map<String, Object> pesticide : server.table("pesticides")) {
            if (!Server.checkData(disease) || disease.equals("0") || disease.equals(String.valueOf(pesticide.get("idbenh")))) {
                found.add(pesticide);
            }
        }
        return Server.items(found);
    }

    /**
     * A spreadsheet of the report statistics, a row for each disease, crop and reporter.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> getExcelBug(Map<String, String> form, Map<String, Object> me) throws Exception {
        List<List<Object>> rows = new ArrayList<>();
        rows.add(Arrays.<Object>asList("Dịch bệnh", "Cây trồng", "Người báo cáo", "Số điện thoại", "Số báo cáo",
                "Đã trả lời", "Thuốc đã dùng"));
        for (Map<String, Object> group : groups(form, false)) {
            for (Object item : Server.parseList(String.valueOf(group.get("user")))) {
                Map<String, Object> reporter = (Map<String, Object>) item;
                List<String> pesticides = new ArrayList<>();
                for (Object used : Server.parseList(String.valueOf(reporter.get("listthuoc")))) {
                    pesticides.add(String.valueOf(((Map<?, ?>) used).get("tenthuoc")));
                }
                rows.add(Arrays.asList(group.get("ten"), group.get("tencaytrong"), Server.field(reporter.get("infouser"), "ten"),
                        Server.field(reporter.get("infouser"), "sdt"), reporter.get("tongcauhoi"), reporter.get("traloi"),
                        String.join("; ", pesticides)));
            }
        }
        return server.export("dichbenh", rows);
    }
}
