// Stand-in for the Facebook SDK set-up: accepts the calls and sends nothing; each goes to the log.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {

    public static void setApplicationId(String applicationId) {
        Log.i("FacebookSdk", "setApplicationId " + applicationId);
    }

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize");
    }
}
