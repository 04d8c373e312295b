/*
 * Lets callers show or hide an action-bar progress indicator and a general progress indicator.
 */
package vn.velmeza.agrivinhlong3.dialogs;

public interface LoadingBridge {
    public void showActionBarProgress();

    public void hideActionBarProgress();

    public void showProgress();

    public void hideProgress();
}
