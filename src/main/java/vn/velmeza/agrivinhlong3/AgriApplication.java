package vn.velmeza.agrivinhlong3;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import config.Config;
import config.ToastUtils;

import vn.velmeza.agrivinhlong3.database.Database;

/**
 * The program's start: gives the settings, the toasts and the local store their context before
 * any screen or receiver runs, and has NetworkReceiver hear of connectivity changes.
 */
public class AgriApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Config.init(this);
        ToastUtils.init(this);
        Database.init(this);
        // Connectivity changes reach only a receiver registered at run time.
        registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
