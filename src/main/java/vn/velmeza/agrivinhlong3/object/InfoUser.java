/*
 * Plain holder of a member's profile, with no logic. Every field is a string except isseen, which
 * is an int and has no setter. Each place level is a name and id pair, from province down to
 * hamlet: tinh/idtinh, huyen/idhuyen, xa/idxa and ap/idap. AdapterUserChat decodes one from a
 * room's JSON and reads ten and avatar for a row.
 */
package vn.velmeza.agrivinhlong3.object;

/**
 * A member's profile. The place ids are "0" when none is chosen.
 */
public class InfoUser {
    private String ten;
    private String sdt;
    private String email;
    /**
     * Kept as text; nothing here parses it as a number.
     */
    private String dientich;
    private String diachi;
    private String gioitinh;
    /**
     * The server path of the picture.
     */
    private String avatar;
    /**
     * Each name field below goes with the id field after it. Setting one does not update the
     * other, so callers must keep the pair in step.
     */
    private String tinh;
    private String idtinh;
    private String huyen;
    private String idhuyen;
    private String xa;
    private String idxa;
    private String ap;
    private String idap;
    /**
     * Only in a message's list of readers: 1 seen, 0 received.
     */
    private int isseen;

    public String getTen() {
        return ten;
    }

    public void setTen(String ten) {
        this.ten = ten;
    }

    public String getSdt() {
        return sdt;
    }

    public void setSdt(String sdt) {
        this.sdt = sdt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDientich() {
        return dientich;
    }

    public void setDientich(String dientich) {
        this.dientich = dientich;
    }

    public String getDiachi() {
        return diachi;
    }

    public void setDiachi(String diachi) {
        this.diachi = diachi;
    }

    public String getGioitinh() {
        return gioitinh;
    }

    public void setGioitinh(String gioitinh) {
        this.gioitinh = gioitinh;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTinh() {
        return tinh;
    }

    public void setTinh(String tinh) {
        this.tinh = tinh;
    }

    public String getIdtinh() {
        return idtinh;
    }

    public void setIdtinh(String idtinh) {
        this.idtinh = idtinh;
    }

    public String getHuyen() {
        return huyen;
    }

    public void setHuyen(String huyen) {
        this.huyen = huyen;
    }

    public String getIdhuyen() {
        return idhuyen;
    }

    public void setIdhuyen(String idhuyen) {
        this.idhuyen = idhuyen;
    }

    public String getXa() {
        return xa;
    }

    public void setXa(String xa) {
        this.xa = xa;
    }

    public String getIdxa() {
        return idxa;
    }

    public void setIdxa(String idxa) {
        this.idxa = idxa;
    }

    public String getAp() {
        return ap;
    }

    public void setAp(String ap) {
        this.ap = ap;
    }

    public String getIdap() {
        return idap;
    }

    public void setIdap(String idap) {
        this.idap = idap;
    }

    /**
     * There is no matching setter, so this value can only be read here.
     */
    public int getIsseen() {
        return isseen;
    }
}
