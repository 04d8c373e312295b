/*
 * Keeps a ward's wardid, name and type as three strings with plain getters and setters; unlike
 * Village, its key field is named wardid rather than id.
 */
package vn.velmeza.agrivinhlong3.object;

/**
 * A ward or commune of a district.
 */
public class Ward {
    private String wardid;
    private String name;
    private String type;

    public String getWardid() {
        return wardid;
    }

    public void setWardid(String wardid) {
        this.wardid = wardid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
