/*
 * Application class that runs the ad base setup and then turns ad debug mode off; it installs
 * MultiDex right after the base context is attached.
 */
package com.valsania;

import android.content.Context;
import android.support.multidex.MultiDex;

import itool.ads.config.AdConfig;
import itool.ads.view.AdApplication;

public class app extends AdApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AdConfig.debugMode=false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
