/*
 * Reads on/off ad switches from the default shared preferences, sends analytics events carrying
 * one key/value attribute, and reads the screen density. Every member is static and keeps no state
 * of its own, so callers pass a Context each time.
 */
package com.obvotra.Professionfkmgchart.utl;

import android.content.Context;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad switches kept in the default preferences (on unless set off), event logging and the display
 * density. The interstitial switch is read under isAdEnabled, isAdxEnabled and isPrimaryAdEnabled;
 * the banner switch under isAdAllowed, isFacebookEnabled, isFbAdEnabled and isSecondaryAdEnabled.
 */
public class Opratutil {

    public static final String KEY_INTERSTITIAL_AD = "ad_interstitial";
    public static final String KEY_BANNER_AD = "ad_banner";

    /**
     * A key that was never written reads as true, so each switch stays on until false is stored
     * under it, as AppTest's setAdSwitches does.
     */
    private static boolean isOn(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static boolean isAdEnabled(Context context) {
        return isOn(context, KEY_INTERSTITIAL_AD);
    }

    public static boolean isAdxEnabled(Context context) {
        return isAdEnabled(context);
    }

    public static boolean isPrimaryAdEnabled(Context context) {
        return isAdEnabled(context);
    }

    public static boolean isAdAllowed(Context context) {
        return isOn(context, KEY_BANNER_AD);
    }

    public static boolean isFacebookEnabled(Context context) {
        return isAdAllowed(context);
    }

    public static boolean isFbAdEnabled(Context context) {
        return isAdAllowed(context);
    }

    public static boolean isSecondaryAdEnabled(Context context) {
        return isAdAllowed(context);
    }

    /**
     * Wraps the single key/value pair in a fresh map on each call. For example, event click_btn
     * with key emjoy and value emoicnact_in sends the attributes {emjoy=emoicnact_in}.
     */
    public static void logEvent(Context context, String event, String key, String value) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put(key, value);
        MobclickAgent.onEvent(context, event, attributes);
    }

    /**
     * Forwards from as the attribute key and action as its value.
     */
    public static void logAdEvent(Context context, String event, String from, String action) {
        logEvent(context, event, from, action);
    }

    /**
     * The scale from dp to px, for example 2.0 at xhdpi, so that 120 dp becomes 240 px.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
