/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.prisanex.ringtones;

import android.app.Application;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
