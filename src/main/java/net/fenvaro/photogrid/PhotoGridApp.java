package net.fenvaro.photogrid;

import android.app.Application;
import android.content.Context;

/**
 * The application; hands its context to code that has none of its own.
 */
public class PhotoGridApp extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
