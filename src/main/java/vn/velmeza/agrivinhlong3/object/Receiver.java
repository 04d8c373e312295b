/*
 * Plain data holder for two int values, iduser and issend, each with a getter and setter and no
 * range checks.
 */
package vn.velmeza.agrivinhlong3.object;

public class Receiver {
    private int iduser;
    private int issend;

    public int getIduser() {
        return iduser;
    }

    public void setIduser(int iduser) {
        this.iduser = iduser;
    }

    public int getIssend() {
        return issend;
    }

    public void setIssend(int issend) {
        this.issend = issend;
    }
}
