/*
 * Initializes analytics and ad libraries once per process before any activity starts: Umeng for a
 * phone device with normal scenario tracking, then the Facebook SDK with its app id and app-event
 * activation, then asks the shared InitAdxadvice instance to load an ad with the application as
 * context.
 */
package com.obvotra.Professionfkmgchart;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.obvotra.Professionfkmgchart.utl.InitAdxadvice;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class PfessApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

        // The application id is set before sdkInitialize so initialization reads it.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        InitAdxadvice.getInstance().loadAd(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so secondary dex files are available before
        // onCreate or any class in them is loaded.
        MultiDex.install(this);
    }

}
