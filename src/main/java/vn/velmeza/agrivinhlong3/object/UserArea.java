/*
 * Extends User with a single String vungsx and its accessors.
 */
package vn.velmeza.agrivinhlong3.object;

public class UserArea extends User {
    private String vungsx;

    public String getVungsx() {
        return vungsx;
    }

    public void setVungsx(String vungsx) {
        this.vungsx = vungsx;
    }
}
