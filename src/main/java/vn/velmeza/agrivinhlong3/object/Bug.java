/*
 * Plain holder of a report's fields, with getters and setters and no logic. sl, phongtru and video
 * have getters only, so code outside this class cannot change them through methods. The
 * JSON-valued fields stay as raw strings here, and decoding them is left to the code that reads
 * them. lat and lng are doubles that stay 0.0 when they are not set.
 */
package vn.velmeza.agrivinhlong3.object;

/**
 * A pest or disease report. hinhanh is a JSON list of picture paths, dmthuoc a JSON list of Pesticide, infor its author's InfoUser as JSON.
 */
public class Bug {
    private String id;
    /**
     * The disease's name.
     */
    private String ten;
    /**
     * How many questions it has had.
     */
    private int sl;
    private String noidung;
    /**
     * Kept as a long; nothing here converts it to a date.
     */
    private long ngaytao;
    private String hinhanh;
    private String infor;
    /**
     * The crops' ids, comma-separated.
     */
    private String idloaicay;
    private String tencaytrong;
    /**
     * 0 until it has been treated.
     */
    private int phongtru;
    private String dmthuoc;
    private String video;
    private double lat;
    /**
     * An unset position reads as 0.0, 0.0, not as missing.
     */
    private double lng;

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

    public int getSl() {
        return sl;
    }

    public String getNoidung() {
        return noidung;
    }

    public void setNoidung(String noidung) {
        this.noidung = noidung;
    }

    public long getNgaytao() {
        return ngaytao;
    }

    public void setNgaytao(long ngaytao) {
        this.ngaytao = ngaytao;
    }

    public String getHinhanh() {
        return hinhanh;
    }

    public void setHinhanh(String hinhanh) {
        this.hinhanh = hinhanh;
    }

    public String getInfor() {
        return infor;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public String getIdloaicay() {
        return idloaicay;
    }

    public void setIdloaicay(String idloaicay) {
        this.idloaicay = idloaicay;
    }

    public String getTencaytrong() {
        return tencaytrong;
    }

    public void setTencaytrong(String tencaytrong) {
        this.tencaytrong = tencaytrong;
    }

    public int getPhongtru() {
        return phongtru;
    }

    public String getDmthuoc() {
        return dmthuoc;
    }

    public void setDmthuoc(String dmthuoc) {
        this.dmthuoc = dmthuoc;
    }

    public String getVideo() {
        return video;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
