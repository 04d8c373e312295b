/*
 * Plain data holder for the id, tenbenh and caytrong strings plus a mutable isCheck flag, whose
 * accessors isCheck and setCheck follow bean naming for a boolean property called check.
 */
package vn.velmeza.agrivinhlong3.object;

public class ListBug {
    private String id;
    private String tenbenh;
    private String caytrong;
    private boolean isCheck;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenbenh() {
        return tenbenh;
    }

    public void setTenbenh(String tenbenh) {
        this.tenbenh = tenbenh;
    }

    public String getCaytrong() {
        return caytrong;
    }

    public void setCaytrong(String caytrong) {
        this.caytrong = caytrong;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
