/*
 * Holds one chat room as a plain bean whose fields each have a getter and setter. Besides its id,
 * a room keeps iduser, lasttime as a long, the JSON strings user, lastmessage and listuser, a
 * type, and a name and avt. New instances start with null strings and zero numbers.
 */
package vn.velmeza.agrivinhlong3.object;

/**
 * A chat room: type 0 with one other user, type 1 a group. user, lastmessage and listuser are JSON.
 */
public class RoomChat {
    private String id;
    private String iduser;
    private long lasttime;
    private String user;
    private String lastmessage;
    private String listuser;
    /**
     * Left unset, type is 0, so a fresh room counts as a room with one other user under the class
     * comment's codes.
     */
    private int type;
    private String name;
    private String avt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIduser() {
        return iduser;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }

    public long getLasttime() {
        return lasttime;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLastmessage() {
        return lastmessage;
    }

    public void setLastmessage(String lastmessage) {
        this.lastmessage = lastmessage;
    }

    public String getListuser() {
        return listuser;
    }

    public void setListuser(String listuser) {
        this.listuser = listuser;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvt() {
        return avt;
    }

    public void setAvt(String avt) {
        this.avt = avt;
    }
}
