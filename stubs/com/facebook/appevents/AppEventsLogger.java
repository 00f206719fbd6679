// Stand-in for the Facebook app events logger: accepts the call and sends nothing; it goes to the log.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp");
    }
}
