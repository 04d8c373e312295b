package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Accounts: sign-in and sign-out.
 */
class Accounts {
    private final Server server;

    Accounts(Server server) {
        this.server = server;
        server.on("login", this::login);
        server.on("logout", (form, me) -> Server.code(me == null ? Server.SESSION : Server.OK));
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
}
