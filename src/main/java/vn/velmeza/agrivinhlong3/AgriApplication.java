package vn.velmeza.agrivinhlong3;

import android.app.Application;

import config.Config;
import config.ToastUtils;

import vn.velmeza.agrivinhlong3.database.Database;

/**
 * The program's start: gives the settings, the toasts and the local store their context before
 * any screen or receiver runs.
 */
public class AgriApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Config.init(this);
        ToastUtils.init(this);
        Database.init(this);
    }
}
