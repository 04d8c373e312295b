/*
 * Pairs a crop's id and ten with an isCheck flag that starts false; isCheck and setCheck read and
 * write that flag, and the other two fields have plain accessors.
 */
package vn.velmeza.agrivinhlong3.object;

/**
 * A crop. isCheck marks a chosen row on the device.
 */
public class Plant {
    private String id;
    private String ten;
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTen() {
        return ten;
    }

    public void setTen(String ten) {
        this.ten = ten;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
