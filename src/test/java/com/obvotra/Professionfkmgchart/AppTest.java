/*
 * Checks app start-up against the messages logged under the UMConfigure, MobclickAgent,
 * FacebookSdk, AppEventsLogger and MultiDex tags. It also checks the home screen's two cards and
 * their targets, and how the two ad switches decide whether the banner is placed. Further tests
 * check that an interstitial with nothing to show logs no event and still lets a voice call start,
 * and that a screen's click event and visit reach the analytics log. Switches are written to the
 * default preferences that Opratutil reads, and each launch builds a fresh activity that reads
 * them.
 */
package com.obvotra.Professionfkmgchart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.AdView;
import com.obvotra.Professionfkmgchart.act.Emoicnact;
import com.obvotra.Professionfkmgchart.act.Fdsingchart_act;
import com.obvotra.Professionfkmgchart.act.VoiceCallBefore;
import com.obvotra.Professionfkmgchart.utl.InitAdxadvice;
import com.obvotra.Professionfkmgchart.utl.Opratutil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Runs before each test, ahead of any activity built inside it.
     */
    @Before
    public void loadPicturesInline() {
        Pictures.loadInline();
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds Charthomes_at with the package's launch intent and drives it to resumed. Each call
     * yields a new activity that reads the switches as they stand at that moment.
     */
    private Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Charthomes_at.class, intent).setup().get();
    }

    /**
     * Keeps only the message text of each entry logged under the tag, in logging order, so tests
     * can match exact strings.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * commit writes synchronously, so the very next launch already sees both values.
     */
    private void setAdSwitches(boolean interstitial, boolean banner) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Opratutil.KEY_INTERSTITIAL_AD, interstitial)
                .putBoolean(Opratutil.KEY_BANNER_AD, banner).commit();
    }

    @Test
    public void appStartsThroughTheStandInsAndShowsTwoCardsWithIcons() {
        assertTrue(app instanceof PfessApplication);
        // Expects the exact message "init 1". The following checks match the messages logged while
        // the Application starts up.
        assertTrue(logs("UMConfigure").contains("init " + 1));
        assertTrue(logs("MobclickAgent").contains("setScenarioType E_UM_NORMAL"));
        assertTrue(logs("FacebookSdk").contains("sdkInitialize"));
        assertTrue(logs("AppEventsLogger").contains("activateApp"));
        // Any MultiDex message passes; the check only requires that something was logged under the
        // tag.
        assertFalse(logs("MultiDex").isEmpty());

        Activity home = launch();
        assertTrue(home.findViewById(R.id.whats_chat).isShown());
        assertTrue(home.findViewById(R.id.messager_chat).isShown());
        assertTrue(((ImageView) home.findViewById(R.id.whats_img)).getDrawable() instanceof BitmapDrawable);
        assertTrue(((ImageView) home.findViewById(R.id.messager_img)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void cardsOpenTheirHomes() {
        Activity home = launch();
        home.findViewById(R.id.whats_chat).performClick();
        assertEquals(Welco_act.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.messager_chat).performClick();
        assertEquals(Mesghome_act.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With no stored switches both read as on, so one AdView is added. Each pair is then tried on
     * a fresh launch: (false, true) and (true, false) still give one child, and only (false,
     * false) leaves the container empty.
     */
    @Test
    public void bannerIsPlacedWhileEitherAdSwitchIsOn() {
        ViewGroup banners = launch().findViewById(R.id.banners_fb_one);
        assertEquals(1, banners.getChildCount());
        assertTrue(banners.getChildAt(0) instanceof AdView);

        setAdSwitches(false, true);
        assertEquals(1, ((ViewGroup) launch().findViewById(R.id.banners_fb_one)).getChildCount());
        setAdSwitches(true, false);
        assertEquals(1, ((ViewGroup) launch().findViewById(R.id.banners_fb_one)).getChildCount());
        setAdSwitches(false, false);
        assertEquals(0, ((ViewGroup) launch().findViewById(R.id.banners_fb_one)).getChildCount());
    }

    @Test
    public void unfilledInterstitialsShowNothingAndCallsOpenDirectly() {
        // The home_friend placement has nothing to show, so no ads_inters_adx event may be logged.
        // The chat at table 1 must then start VoiceCallBefore straight from voice(null).
        InitAdxadvice.getInstance().showAd(app, "home_friend");
        assertFalse(logs("MobclickAgent").toString().contains("ads_inters_adx"));

        Robolectric.buildActivity(Welco_act.class).setup();
        Intent chat = new Intent(app, Fdsingchart_act.class).putExtra("TableId", 1);
        Fdsingchart_act activity = Robolectric.buildActivity(Fdsingchart_act.class, chat).setup().get();
        activity.voice(null);
        assertEquals(VoiceCallBefore.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eventsAndVisitsReachTheAnalyticsStandIn() {
        // Setup resumes the screen and pause ends the visit, which gives the onResume and onPause
        // lines. The click_btn entry shows the attribute map in HashMap's {key=value} form.
        ActivityController<Emoicnact> controller = Robolectric.buildActivity(Emoicnact.class).setup();
        controller.pause();
        List<String> events = logs("MobclickAgent");
        assertTrue(events.contains("click_btn {emjoy=emoicnact_in}"));
        assertTrue(events.contains("onResume Emoicnact"));
        assertTrue(events.contains("onPause Emoicnact"));
    }
}
