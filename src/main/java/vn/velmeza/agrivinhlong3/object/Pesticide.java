/*
 * Plain data holder for six String values: tenthuoc, lieuluong, solanphun, thoigian, cachphun and
 * idthuoc. Each has a getter and setter with no checks or conversion. Every value is kept as text,
 * so any parsing or formatting is left to the code that reads them.
 */
package vn.velmeza.agrivinhlong3.object;

public class Pesticide {
    private String tenthuoc;
    private String lieuluong;
    private String solanphun;
    private String thoigian;
    private String cachphun;
    private String idthuoc;

    public String getTenthuoc() {
        return tenthuoc;
    }

    public void setTenthuoc(String tenthuoc) {
        this.tenthuoc = tenthuoc;
    }

    public String getLieuluong() {
        return lieuluong;
    }

    public void setLieuluong(String lieuluong) {
        this.lieuluong = lieuluong;
    }

    public String getSolanphun() {
        return solanphun;
    }

    public void setSolanphun(String solanphun) {
        this.solanphun = solanphun;
    }

    public String getThoigian() {
        return thoigian;
    }

    public void setThoigian(String thoigian) {
        this.thoigian = thoigian;
    }

    public String getCachphun() {
        return cachphun;
    }

    public void setCachphun(String cachphun) {
        this.cachphun = cachphun;
    }

    public String getIdthuoc() {
        return idthuoc;
    }

    public void setIdthuoc(String idthuoc) {
        this.idthuoc = idthuoc;
    }
}
