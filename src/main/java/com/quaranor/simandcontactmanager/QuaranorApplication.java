package com.quaranor.simandcontactmanager;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Sets up FastSave once for the process; every screen reads its flags through
 * FastSave.getInstance().
 */
public class QuaranorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FastSave.init(getApplicationContext());
    }
}
