/*
 * Plain holder of three strings with getters and setters. Because districtid is a string, not a
 * number, matching districts must compare with equals rather than ==.
 */
package vn.velmeza.agrivinhlong3.object;

/**
 * A district of the province; its label is type + " " + name.
 */
public class District {
    private String districtid;
    private String name;
    private String type;

    public String getDistrictid() {
        return districtid;
    }

    public void setDistrictid(String districtid) {
        this.districtid = districtid;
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
