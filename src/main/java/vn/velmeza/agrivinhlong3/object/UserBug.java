/*
 * Extends User with two Strings, listthuoc and cauhoi, and two int counters, tongcauhoi and
 * traloi. All are set and read through plain accessors without checks, and nothing here ties the
 * counters to each other.
 */
package vn.velmeza.agrivinhlong3.object;

public class UserBug extends User {
    private String listthuoc;
    private String cauhoi;
    private int tongcauhoi;
    private int traloi;

    public String getListthuoc() {
        return listthuoc;
    }

    public void setListthuoc(String listthuoc) {
        this.listthuoc = listthuoc;
    }

    public String getCauhoi() {
        return cauhoi;
    }

    public void setCauhoi(String cauhoi) {
        this.cauhoi = cauhoi;
    }

    public int getTongcauhoi() {
        return tongcauhoi;
    }

    public void setTongcauhoi(int tongcauhoi) {
        this.tongcauhoi = tongcauhoi;
    }

    public int getTraloi() {
        return traloi;
    }

    public void setTraloi(int traloi) {
        this.traloi = traloi;
    }
}
