package vn.velmeza.agrivinhlong3.object;

/**
 * A production certificate an area may hold (VietGAP and the like).
 */
public class Certificate {
    private String id;
    private String ten;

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
}
