package vn.velmeza.agrivinhlong3;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import vn.velmeza.agrivinhlong3.dialogs.LoadingBridge;

/**
 * A screen that shows a waiting dialog while a request runs.
 */
public class BaseActivity extends AppCompatActivity implements LoadingBridge {
    private ProgressDialog progressDialog;

    @Override
    public void showActionBarProgress() {
        showProgress();
    }

    @Override
    public void hideActionBarProgress() {
        hideProgress();
    }

    @Override
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Đang xử lý...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
