/*
 * Carries a pesticide's id and tenthuoc as two string fields with plain getters and setters, each
 * null until set.
 */
package vn.velmeza.agrivinhlong3.object;

/**
 * A pesticide as a filter offers it.
 */
public class ListPesticide {
    private String id;
    private String tenthuoc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenthuoc() {
        return tenthuoc;
    }

    public void setTenthuoc(String tenthuoc) {
        this.tenthuoc = tenthuoc;
    }
}
