/*
 * Extends Bug with two more values, an int tongcauhoi and a String user, read and written through
 * plain accessors.
 */
package vn.velmeza.agrivinhlong3.object;

public class BugStatistic extends Bug{
    private int tongcauhoi;
    private String user;

    public int getTongcauhoi() {
        return tongcauhoi;
    }

    public void setTongcauhoi(int tongcauhoi) {
        this.tongcauhoi = tongcauhoi;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
