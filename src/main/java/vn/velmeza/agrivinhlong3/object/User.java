package vn.velmeza.agrivinhlong3.object;

/**
 * An account as the server sends it. infouser holds the member's InfoUser as JSON.
 */
public class User {
    private String iduser;
    private String username;
    private String password;
    /**
     * 0 Admin, 1 Thành viên, 2 Cộng tác viên, 3 Super, 4 Doanh nghiệp.
     */
    private int permission;
    /**
     * 0 while the account may sign in.
     */
    private int lock;
    private String infouser;

    public User() {
    }

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getIduser() {
        return iduser;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getInfouser() {
        return infouser;
    }

    public void setInfouser(String infouser) {
        this.infouser = infouser;
    }
}
