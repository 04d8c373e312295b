package vn.velmeza.agrivinhlong3.object;

/**
 * A news article: hinhanh is a JSON list of image paths, noidung its HTML.
 */
public class News {
    private String tieude;
    private long ngaytao;
    private String hinhanh;
    private String noidung;

    public String getTieude() {
        return tieude;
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

    public String getNoidung() {
        return noidung;
    }

    public void setNoidung(String noidung) {
        this.noidung = noidung;
    }
}
