/*
 * Exercises the voice and video call screens and the two call-history lists against the app's
 * SQLite tables, reading rows back with group_concat queries through Db. Calls start from intents
 * that carry picture pic, name Bo and table 3, so each stored row can be compared as one short
 * string. Timers and camera opening finish off the test's own flow, so await polls in real time
 * while idling the main looper, and idleFor advances the looper clock past the 15 s timeouts.
 * History tests insert rows and lay the list out at a fixed size. They then check the order, text
 * and icons of the rows and the reload after a call returns.
 */
package com.obvotra.Professionfkmgchart;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.obvotra.Professionfkmgchart.act.Callvddetailbfact;
import com.obvotra.Professionfkmgchart.act.Fdsingchart_act;
import com.obvotra.Professionfkmgchart.act.VoiceCallBefore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.obvotra.Professionfkmgchart.Db.exec;
import static com.obvotra.Professionfkmgchart.Db.query;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    @Before
    public void loadPicturesInline() {
        Pictures.loadInline();
    }

    /**
     * Concatenates each row's id, name, state, table id and picture with no separator, and
     * group_concat joins the rows with commas. For example, Callid 1, Uname Bo, Callstate 1,
     * TableId 3 and PicUri pic give 1Bo13pic.
     */
    private static final String VOICE = "select group_concat(Callid||Uname||Callstate||TableId||PicUri) from History";
    /**
     * The same layout for the video table, with the id taken from Cvideoid.
     */
    private static final String VIDEO = "select group_concat(Cvideoid||Uname||Callstate||TableId||PicUri) from Historyvideo";

    /**
     * These extras become the stored PicUri, Uname and TableId, which is why every expected row
     * reads Bo, then a state, then 3pic.
     */
    private static <T extends Activity> T call(Class<T> screen) {
        Intent i = new Intent().putExtra("bgImg", "pic").putExtra("name", "Bo").putExtra("tableId", 3);
        return Robolectric.buildActivity(screen, i).setup().get();
    }

    /**
     * Renders a started intent as its class name, bgImg, name and tableId, for example
     * Callvddetailbfact pic Bo 3. A missing tableId prints 0.
     */
    private static String started(Intent i) {
        return i.getComponent().getClassName() + " " + i.getStringExtra("bgImg") + " " + i.getStringExtra("name") + " " + i.getIntExtra("tableId", 0);
    }

    /**
     * Polls at most 300 times with 10 ms real sleeps, about 3 s in all, idling the main looper on
     * each round so that work posted from other threads runs. On timeout it returns quietly, and
     * the caller's next assertion fails instead.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void finishedWith(int result, Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(result, shadowOf(a).getResultCode());
    }

    /**
     * Switches the pager to the given page, then takes the first attached fragment of the given
     * type. It measures and lays out that fragment's list at 1080 x 5000 px so the RecyclerView
     * binds rows for row to fetch. It returns null when no such fragment is attached.
     */
    private static <T extends Fragment> RecyclerView history(Welco_act home, int page, Class<T> type, int listId) {
        ((ViewPager) home.findViewById(R.id.chart_viewpages)).setCurrentItem(page);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                RecyclerView rv = f.getView().findViewById(listId);
                rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(5000, EXACTLY));
                rv.layout(0, 0, 1080, 5000);
                return rv;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException for a position that has not been bound, since
     * findViewHolderForAdapterPosition then gives null.
     */
    private static View row(RecyclerView rv, int p) {
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource id the icon was inflated from, for comparison with R.drawable
     * ids.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idling after setup lets work posted during creation finish before the test reads the pages.
     */
    private static Welco_act home() {
        Welco_act home = Robolectric.buildActivity(Welco_act.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    @Test
    public void voiceCallAnsweredStoresRowAndCountsTime() throws Exception {
        VoiceCallBefore call = call(VoiceCallBefore.class);
        TextView time = call.findViewById(R.id.call_time_accept_now);
        // Accepting stores the row at once with state 1. The timer text then appears as 00:00 and
        // ticks to 00:01.
        call.findViewById(R.id.accept_calls).performClick();
        assertEquals("1Bo13pic", query(VOICE));
        await(() -> time.length() > 0);
        assertEquals("00:00", time.getText().toString());
        await(() -> !"00:00".contentEquals(time.getText()));
        assertEquals("00:01", time.getText().toString());
        call.exitcallings(null);
        finishedWith(11, call);
        // After hanging up with result 11, a further 15 s of looper time must not add a second
        // row.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("1Bo13pic", query(VOICE));
    }

    @Test
    public void voiceCallDeclinedOrUnansweredStoresMissedRow() {
        VoiceCallBefore declined = call(VoiceCallBefore.class);
        declined.exitcalls(null);
        finishedWith(11, declined);
        VoiceCallBefore unanswered = call(VoiceCallBefore.class);
        // Declining and letting the call ring out both store state 0. The unanswered screen
        // finishes by itself within 15 s of looper time, and the ids count up 1, 2 across the two
        // rows.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        finishedWith(11, unanswered);
        assertEquals("1Bo03pic,2Bo03pic", query(VOICE));
    }

    @Test
    public void videoButtonAsksForCameraThenStartsVideoCall() {
        // This WhatsChart row supplies the pic, Bo and 3 that the started video call must carry.
        exec("create table WhatsChart(MsgName String,TableID INT,MsgPic String,ActiveAgo String)");
        exec("insert into WhatsChart values(?,?,?,?)", "Bo", 3, "pic", "Active now");
        // granted up front, so the chat's own storage request from onCreate is not left pending
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Fdsingchart_act chat = Robolectric.buildActivity(Fdsingchart_act.class, new Intent().putExtra("TableId", 3)).setup().get();
        // Without camera permission, video asks for CAMERA with request code 105. Robolectric
        // records the request as an activity started with the REQUEST_PERMISSIONS action.
        chat.video(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        assertEquals(105, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(chat).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A granted result starts Callvddetailbfact with the chat's picture, name and table. Once
        // the permission is held, a second video(null) starts it directly.
        chat.onRequestPermissionsResult(105, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        String expected = Callvddetailbfact.class.getName() + " pic Bo 3";
        assertEquals(expected, started(shadowOf(chat).getNextStartedActivity()));
        chat.video(null);
        assertEquals(expected, started(shadowOf(chat).getNextStartedActivity()));
    }

    @Test
    public void videoCallAnsweredPlaysVideoOverCameraPreview() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a front-facing camera so the call screen has one to open.
        ShadowCamera.addCameraInfo(front.facing, front);
        Callvddetailbfact call = call(Callvddetailbfact.class);
        SurfaceView preview = call.findViewById(R.id.video_seem_sfv);
        // The fake surface holder never creates a surface, so its callbacks are invoked by hand to
        // start the preview. The camera open is then awaited rather than checked at once.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        await(() -> ShadowCamera.getLastOpenedCameraId() == front.facing);
        assertEquals(front.facing, ShadowCamera.getLastOpenedCameraId());
        // Answering stores state 1 and sets result 12 but keeps the screen open. The screen then
        // shows the video and gives the full-size preview the small view's layout parameters.
        call.acceptVd(null);
        assertEquals("1Bo13pic", query(VIDEO));
        assertEquals(12, shadowOf(call).getResultCode());
        assertFalse(call.isFinishing());
        VideoView video = call.findViewById(R.id.video_videovw_after);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals("android.resource://" + call.getPackageName() + "/2131689472", shadowOf(video).getVideoPath());
        assertSame(call.findViewById(R.id.video_seem_sfvs_false).getLayoutParams(), preview.getLayoutParams());
        // Hanging up finishes with the same result 12 and adds no row.
        call.videoBreak(null);
        finishedWith(12, call);
        assertEquals("1Bo13pic", query(VIDEO));
    }

    /** A front camera that another app holds: opening it throws, as Camera.open does then. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Set to the thread that tried to open the camera, so the test can wait for that thread to
         * end. The field is static like open itself.
         */
        static Thread opener;

        @Implementation
        protected static Camera open(int id) {
            opener = Thread.currentThread();
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void videoCallWithBusyCameraKeepsTheAppAlive() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions escaping any thread are collected in crashes instead of ending the run. The
        // previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Callvddetailbfact call = call(Callvddetailbfact.class);
            SurfaceView preview = call.findViewById(R.id.video_seem_sfv);
            for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
            await(() -> BusyCamera.opener != null);
            // Waits up to 3 s for the opening thread to end, so any exception it let escape has
            // already reached the handler. An empty list means the open failure was handled inside
            // the app.
            BusyCamera.opener.join(3000);
            assertEquals(new ArrayList<Throwable>(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void videoCallRejectedStoresMissedRow() {
        Callvddetailbfact call = call(Callvddetailbfact.class);
        call.videoBreak(null);
        // Rejecting an unanswered video call stores state 0 and finishes with result 12.
        finishedWith(12, call);
        assertEquals("1Bo03pic", query(VIDEO));
    }

    @Test
    public void videoHistoryListsNewestFirstAndReloadsAfterCall() {
        Welco_act home = home();
        String insert = "insert into Historyvideo(Cvideoid,PicUri,Uname,Calltime,Callstate,TableId) values(?,'pic',?,?,?,3)";
        exec(insert, 2, "Ann", "2001-02-03 09:05:00", 0);
        // Besides Ann there is one row already present, WhatsBody, with the incoming icon. Ann is
        // expected first, with 09:05:00 shown as 9:05 and the missed icon for state 0.
        RecyclerView rv = history(home, 1, HistoryFragment.class, R.id.video_vall_rv_history);
        assertEquals(2, rv.getAdapter().getItemCount());
        View ann = row(rv, 0);
        assertEquals("Ann", text(ann, R.id.history_names));
        assertEquals("9:05", text(ann, R.id.times_lasts));
        assertEquals(R.drawable.call_missed, icon(ann, R.id.history_states));
        assertEquals("WhatsBody", text(row(rv, 1), R.id.history_names));
        assertEquals(R.drawable.call_inc, icon(row(rv, 1), R.id.history_states));

        ann.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Requests made from a support fragment carry the fragment's index in the upper 16 bits,
        // so only the low 16 bits are compared.
        assertEquals(123, asked.requestCode & 0xffff);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // the dialog dismissed: no results come back
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        // Empty results count as a refusal, and the list shows this toast.
        assertEquals("No camera permissions", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ann.performClick();
        // With permission held, the click starts the call for result with low code 102 instead of
        // asking again.
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Callvddetailbfact.class.getName() + " pic Ann 3", started(call.intent));
        assertEquals(102, call.requestCode & 0xffff);
        // A row added while the call is open appears only once the result arrives. Result 12
        // reloads the list to 3 rows, and the reload must not leave more databases open than
        // before.
        exec(insert, 3, "Cy", "2001-02-03 10:00:00", 1);
        int open = openDatabases();
        shadowOf(home).receiveResult(call.intent, 12, null);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertTrue(openDatabases() <= open);
    }

    private static int openDatabases() {
        // Calls SQLiteDatabase's static getActiveDatabases by reflection to count the connections
        // still open.
        List<SQLiteDatabase> dbs = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return dbs.size();
    }

    @Test
    public void voiceHistoryListsNewestFirstAndReloadsAfterCall() {
        Welco_act home = home();
        String insert = "insert into History values(?,'pic',?,?,?,3)";
        exec(insert, 2, "Ann", "2001-02-03 09:05:00", 0);
        // Page 2 holds HistoryCallFragment, whose rows and icons follow the same rules as the
        // video list.
        RecyclerView rv = history(home, 2, HistoryCallFragment.class, R.id.myhistcl_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        View ann = row(rv, 0);
        assertEquals("Ann", text(ann, R.id.history_name));
        assertEquals("9:05", text(ann, R.id.times_last));
        assertEquals(R.drawable.call_missed, icon(ann, R.id.history_state));
        assertEquals("WhatsBody", text(row(rv, 1), R.id.history_name));
        assertEquals(R.drawable.call_inc, icon(row(rv, 1), R.id.history_state));

        ann.performClick();
        // A voice row asks for no permission and starts VoiceCallBefore at once, with low code
        // 0x65, which is 101.
        ShadowActivity.IntentForResult call = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(VoiceCallBefore.class.getName() + " pic Ann 3", started(call.intent));
        assertEquals(0x65, call.requestCode & 0xffff);
        // Building the call from that same intent and declining it stores a missed row with Callid
        // 3. Its result code is then handed back to the home screen, which reloads the list to 3
        // rows.
        VoiceCallBefore voice = Robolectric.buildActivity(VoiceCallBefore.class, call.intent).setup().get();
        voice.exitcalls(null);
        assertEquals("3Ann03pic", query(VOICE + " where Callid=3"));
        shadowOf(home).receiveResult(call.intent, shadowOf(voice).getResultCode(), null);
        assertEquals(3, rv.getAdapter().getItemCount());
    }
}
