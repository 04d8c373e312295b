package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement for the app's REST server, which can't be had: JDK only, its data in memory, seeded
 * from a data file. A call is a POST of form fields to /NAME and answers {"code":..,"data":..};
 * the signed-in user comes as "idlogin". Stored media are served under /portal/public/, exports
 * under /excel/ (the seeded media come from the folder media beside the data file), and POST /upload?dir=D&amp;name=N stores a file and answers its path.
 *
 * Run: java stubserver.Server [port [data file [files folder]]]
 */
public class Server {
    public static final int OK = 1000;
    public static final int NO_DATA = 1001;
    public static final int EXISTS = 1002;
    public static final int NOT_EXIST = 1003;
    public static final int LOCKED = 1004;
    public static final int SESSION = 9998;
    public static final int FAILED = 9999;
    public static final int PAGE = 10;

    /**
     * One answer to a call.
     */
    interface Call {
        Map<String, Object> answer(Map<String, String> form, Map<String, Object> me) throws Exception;
    }

    /**
     * The calls answered so far, by name, for a run to look at.
     */
    public final List<String> log = new ArrayList<>();
    private final HttpServer http;
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final File files;
    private final File media;
    private long counter = 1000;

    @SuppressWarnings("unchecked")
    public Server(int port, File data, File files) throws IOException {
        this.files = files;
        this.media = new File(data.getParentFile(), "media");
        Map<String, Object> seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> table : seed.entrySet()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object row : (List<Object>) table.getValue()) {
                rows.add(flatten((Map<String, Object>) row));
            }
            tables.put(table.getKey(), rows);
        }
        new Accounts(this);
        new Chat(this);
        new News(this);
        new Places(this);
        new Statistics(this, new Areas(this), new Reports(this));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * The app keeps nested objects and lists as JSON text, so the data file's are stored that way.
     */
    static Map<String, Object> flatten(Map<String, Object> row) {
        Map<String, Object> flat = new LinkedHashMap<>();
        for (Map.Entry<String, Object> field : row.entrySet()) {
            Object value = field.getValue();
            flat.put(field.getKey(), value instanceof Map || value instanceof List ? Json.write(value) : value);
        }
        return flat;
    }

    public static Server start(int port) throws IOException {
        return new Server(port, new File("stubs/server/data.json"), new File("target/server-files"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8123;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        File files = new File(args.length > 2 ? args[2] : "target/server-files");
        Server server = new Server(port, data, files);
        System.out.println("Replacement server at http://127.0.0.1:" + server.port() + "/");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void on(String name, Call call) {
        calls.put(name, call);
    }

    public synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    synchronized String newId() {
        return String.valueOf(++counter);
    }

    public File files() {
        return files;
    }

    // The answers' shapes.

    static Map<String, Object> code(int code) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        return answer;
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = code(OK);
        answer.put("data", data);
        return answer;
    }

    static Map<String, Object> items(List<?> items) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("items", items);
        return ok(data);
    }

    /**
     * Page 1 is the first ten.
     */
    static <T> List<T> page(List<T> rows, String page) {
        int from = Math.max(0, (Integer.parseInt(page) - 1) * PAGE);
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
    }

    /**
     * A number from the data or a form; empty is 0.
     */
    static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0 : Double.valueOf(value.toString().trim());
    }

    /**
     * Whether text holds part, whatever their case; a null text holds nothing.
     */
    static boolean contains(Object text, String part) {
        return text != null && text.toString().toLowerCase().contains(part.toLowerCase());
    }

    /**
     * A field of an object kept as JSON text.
     */
    @SuppressWarnings("unchecked")
    static Object field(Object json, String name) {
        Object parsed = json == null ? null : Json.parse(json.toString());
        return parsed instanceof Map ? ((Map<String, Object>) parsed).get(name) : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> parseList(String json) {
        Object parsed = Json.parse(json);
        return parsed instanceof List ? (List<Object>) parsed : new ArrayList<>();
    }

    static boolean checkData(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public Map<String, Object> find(String table, String key, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Writes the rows as a CSV file served under /excel/ and answers its name as "url".
     */
    Map<String, Object> export(String name, List<List<Object>> rows) throws IOException {
        if (rows.size() < 2) {
            return code(NO_DATA);
        }
        StringBuilder csv = new StringBuilder("\uFEFF");
        for (List<Object> row : rows) {
            for (int i = 0; i < row.size(); i++) {
                String cell = row.get(i) == null ? "" : row.get(i).toString();
                csv.append(i > 0 ? "," : "").append('"').append(cell.replace("\"", "\"\"")).append('"');
            }
            csv.append("\r\n");
        }
        String file = name + "_" + newId() + ".csv";
        File excel = new File(files, "excel");
        excel.mkdirs();
        Files.write(new File(excel, file).toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", file);
        return ok(data);
    }

    // HTTP.

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET")) {
                serveFile(exchange, path);
            } else if (path.equals("/upload")) {
                upload(exchange);
            } else {
                Call call = calls.get(path.substring(1));
                if (call == null) {
                    send(exchange, 404, "text/plain", "no call " + path);
                    return;
                }
                log.add(path.substring(1));
                Map<String, String> form = form(read(exchange.getRequestBody()));
                Map<String, Object> me = find("users", "iduser", form.get("idlogin"));
                send(exchange, 200, "application/json; charset=utf-8", Json.write(call.answer(form, me)));
            }
        } catch (IOException e) {
            // The app went away before its answer.
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        File file = null;
        if (path.startsWith("/portal/public/")) {
            file = new File(files, path.substring("/portal/public/".length()));
            if (!file.isFile()) {
                file = new File(media, path.substring("/portal/public/".length()));
            }
        } else if (path.startsWith("/excel/")) {
            file = new File(new File(files, "excel"), path.substring("/excel/".length()));
        }
        if (file == null || path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", "no file " + path);
            return;
        }
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    /**
     * Stores the body as dir/stem_N.ext and answers its path.
     */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String name = query.getOrDefault("name", "file").replaceAll("[^\\w.-]", "_");
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        String path = query.getOrDefault("dir", "image_upload").replaceAll("[^\\w]", "") + "/" + stem + "_" + newId() + ext;
        File file = new File(files, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), read(exchange.getRequestBody()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("path", path);
        send(exchange, 200, "application/json; charset=utf-8", Json.write(ok(data)));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        return form(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
