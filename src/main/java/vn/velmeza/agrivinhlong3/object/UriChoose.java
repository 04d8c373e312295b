package vn.velmeza.agrivinhlong3.object;

/**
 * A picture on the device that a chat may send; isCheck marks the one chosen.
 */
public class UriChoose {
    private String uri;
    private boolean isCheck;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
