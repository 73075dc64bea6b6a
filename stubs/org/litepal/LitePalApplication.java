// Stand-in for LitePal's LitePalApplication: named by the manifest, it hands the application's context to LitePal.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.context = getApplicationContext();
        // A new process starts on the default database with no connection open.
        LitePal.useDefault();
    }
}
