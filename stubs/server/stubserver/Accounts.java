package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Accounts: sign-in and sign-out, sign-up and an admin's edits. The password is kept apart from
 * the rest: only its own calls change it.
 */
class Accounts {
    private final Server server;

    Accounts(Server server) {
        this.server = server;
        server.on("login", this::login);
        server.on("logout", (form, me) -> Server.code(me == null ? Server.SESSION : Server.OK));
        server.on("register", this::register);
        server.on("updateUserAdmin", this::updateUserAdmin);
        server.on("updateUser", this::updateUser);
        server.on("updatePassword", this::updatePassword);
        server.on("getUserExcel", this::getUserExcel);
        server.on("getUserAdmin", (form, me) -> me == null ? Server.code(Server.SESSION)
                : Server.items(Server.page(users(form), form.get("page"))));
    }

    /**
     * The account as the app sees it: everything but the password.
     */
    static Map<String, Object> view(Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<>(user);
        view.remove("password");
        return view;
    }

    private Map<String, Object> login(Map<String, String> form, Map<String, Object> me) {
        Map<String, Object> user = server.find("users", "username", form.get("username"));
        if (user == null || !String.valueOf(user.get("password")).equals(form.get("password"))) {
            return Server.code(Server.NOT_EXIST);
        }
        if (((Number) user.get("lock")).intValue() != 0) {
            return Server.code(Server.LOCKED);
        }
        return Server.ok(view(user));
    }

    static int permission(Map<String, Object> user) {
        return ((Number) user.get("permission")).intValue();
    }

    /**
     * A new account. Only an admin chooses its role; one who signs up alone is a member (1).
     */
    private Map<String, Object> register(Map<String, String> form, Map<String, Object> me) {
        if (!Server.checkData(form.get("username")) || !Server.checkData(form.get("password"))) {
            return Server.code(Server.FAILED);
        }
        if (server.find("users", "username", form.get("username")) != null) {
            return Server.code(Server.EXISTS);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("iduser", server.newId());
        user.put("username", form.get("username"));
        user.put("password", form.get("password"));
        user.put("permission", me != null && permission(me) == 0 ? Integer.parseInt(form.get("permission")) : 1);
        user.put("lock", 0);
        user.put("infouser", form.get("infouser"));
        server.table("users").add(user);
        return Server.code(Server.OK);
    }

    /**
     * An admin's change of an account: its login, role, lock and profile, never its password.
     */
    private Map<String, Object> updateUserAdmin(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        if (permission(me) != 0) {
            return Server.code(Server.FAILED);
        }
        Map<String, Object> user = server.find("users", "iduser", form.get("iduser"));
        if (user == null) {
            return Server.code(Server.NOT_EXIST);
        }
        Map<String, Object> other = server.find("users", "username", form.get("username"));
        if (other != null && other != user) {
            return Server.code(Server.EXISTS);
        }
        user.put("username", form.get("username"));
        user.put("permission", Integer.parseInt(form.get("permission")));
        user.put("lock", Integer.parseInt(form.get("lock")));
        user.put("infouser", form.get("infouser"));
        return Server.code(Server.OK);
    }

    /**
     * The signed-in user's own profile.
     */
    private Map<String, Object> updateUser(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        if (!Server.checkData(form.get("infouser"))) {
            return Server.code(Server.FAILED);
        }
        me.put("infouser", form.get("infouser"));
        return Server.code(Server.OK);
    }

    /**
     * A new password, set by its owner or by an admin.
     */
    private Map<String, Object> updatePassword(Map<String, String> form, Map<String, Object> me) {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        Map<String, Object> user = server.find("users", "iduser", form.get("iduser"));
        if (user == null) {
            return Server.code(Server.NOT_EXIST);
        }
        if ((user != me && permission(me) != 0) || !Server.checkData(form.get("password"))) {
            return Server.code(Server.FAILED);
        }
        user.put("password", form.get("password"));
        return Server.code(Server.OK);
    }

    /**
     * The accounts in a district, ward and village ("0" or empty for any) whose name or phone
     * holds the search.
     */
    List<Map<String, Object>> users(Map<String, String> form) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> user : server.table("users")) {
            Object info = user.get("infouser");
            boolean match = true;
            for (String place : new String[]{"idhuyen", "idxa", "idap"}) {
                String wanted = form.get(place);
                match &= !Server.checkData(wanted) || wanted.equals("0") || wanted.equals(Server.field(info, place));
            }
            String search = form.get("charsearch");
            if (match && (!Server.checkData(search) || Server.contains(Server.field(info, "ten"), search)
                    || Server.contains(Server.field(info, "sdt"), search))) {
                found.add(view(user));
            }
        }
        return found;
    }

    private Map<String, Object> getUserExcel(Map<String, String> form, Map<String, Object> me) throws Exception {
        if (me == null) {
            return Server.code(Server.SESSION);
        }
        List<List<Object>> rows = new ArrayList<>();
        rows.add(Arrays.<Object>asList("Họ tên", "Số điện thoại", "Email", "Ấp", "Xã", "Huyện", "Diện tích (ha)"));
        for (Map<String, Object> user : users(form)) {
            Object info = user.get("infouser");
            rows.add(Arrays.asList(Server.field(info, "ten"), Server.field(info, "sdt"), Server.field(info, "email"),
                    Server.field(info, "ap"), Server.field(info, "xa"), Server.field(info, "huyen"), Server.field(info, "dientich")));
        }
        return server.export("thanhvien", rows);
    }
}
