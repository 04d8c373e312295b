package vn.velmeza.agrivinhlong3.object;

/**
 * A question asked on a pest report; infor is its author's InfoUser as JSON, noidung HTML.
 */
public class Question {
    /**
     * The report's id.
     */
    private String iddichbenh;
    private long ngaytao;
    private String infor;
    private String iduser;
    private String noidung;

    public void setIddichbenh(String iddichbenh) {
        this.iddichbenh = iddichbenh;
    }

    public long getNgaytao() {
        return ngaytao;
    }

    public void setNgaytao(long ngaytao) {
        this.ngaytao = ngaytao;
    }

    public String getInfor() {
        return infor;
    }

    public void setInfor(String infor) {
        this.infor = infor;
    }

    public String getIduser() {
        return iduser;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }

    public String getNoidung() {
        return noidung;
    }

    public void setNoidung(String noidung) {
        this.noidung = noidung;
    }
}
