/*
 * Holds one chat message as a plain bean whose fields each have a getter and setter: its own id,
 * the idphong of its room, the sender in nguoigui, the body in noidung, a seen list in listseen, a
 * creation time in ngaytao and a user string. Every field starts at null or zero, so a new Message
 * reads as type 0 with isUp 0 until something sets them.
 */
package vn.velmeza.agrivinhlong3.object;

/**
 * A chat message: type 0 text, 1 picture, 2 voice, 3 file. isUp is 1 while it waits to be sent.
 */
public class Message {
    private String id;
    private String idphong;
    private String nguoigui;
    private String noidung;
    private int type;
    private String listseen;
    private long ngaytao;
    private int isUp;
    /**
     * user is kept apart from nguoigui; nothing here ties the two together or gives user a format.
     */
    private String user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdphong() {
        return idphong;
    }

    public void setIdphong(String idphong) {
        this.idphong = idphong;
    }

    public String getNguoigui() {
        return nguoigui;
    }

    public void setNguoigui(String nguoigui) {
        this.nguoigui = nguoigui;
    }

    public String getNoidung() {
        return noidung;
    }

    public void setNoidung(String noidung) {
        this.noidung = noidung;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getListseen() {
        return listseen;
    }

    public void setListseen(String listseen) {
        this.listseen = listseen;
    }

    public long getNgaytao() {
        return ngaytao;
    }

    public void setNgaytao(long ngaytao) {
        this.ngaytao = ngaytao;
    }

    public int getIsUp() {
        return isUp;
    }

    public void setIsUp(int isUp) {
        this.isUp = isUp;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
