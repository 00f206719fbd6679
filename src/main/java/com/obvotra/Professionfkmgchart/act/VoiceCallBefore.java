/*
 * Shows an incoming-call screen for a caller whose name, picture and table id come from the
 * launching intent, and rings and vibrates while unanswered unless the ringer is silent. Declining
 * through exitcalls, or through the hangupTask that fires 15 seconds after onCreate, inserts a
 * History row with Callstate 0, sets result 11 and finishes. Accepting inserts a row with
 * Callstate 1, swaps to the in-call views and starts a once-a-second mm:ss timer; exitcallings
 * cancels that timer before setting result 11 and finishing. Every insert opens the same database,
 * creates History if needed and numbers the row one past the last Callid read. Ring and vibration
 * are stopped in acceptCall, onPause and onDestroy.
 */
package com.obvotra.Professionfkmgchart.act;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.obvotra.Professionfkmgchart.R;
import com.obvotra.Professionfkmgchart.utl.Opratutil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceCallBefore extends AppCompatActivity {
    private ImageView headImg;
    private TextView headName;
    private TextView callTimeView;
    private ImageView acceptButton;
    private AdView adView;
    private ImageView calledNowView;
    private RelativeLayout headRelativeLayout;
    private LinearLayout calledItemLayout;
    private LinearLayout calledBeforeLayout;
    /**
     * Pattern for every Calltime string stored in History.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private String picUri;
    private String callerName;
    /**
     * Copied into each History row; it stays 0 when the intent carries no extras.
     */
    private int tableId;
    private ImageView headBg;
    /**
     * Read and then incremented on each tick, so the first tick shows 00:00 and leaves the count
     * at 1.
     */
    private int elapsedSeconds = 0;
    /**
     * Set to null when cancelled, and startCallTimer then builds a new one, because a cancelled
     * Timer rejects further schedule calls.
     */
    private Timer timer = new Timer();
    /**
     * Set by acceptCall; onResume checks it so coming back to an answered call does not start the
     * ring again.
     */
    private boolean accepted = false;
    private Handler handler = new Handler();
    private Vibrator vibrator;
    /**
     * Looping ringtone player, rebuilt by each playRingtone call and released in onDestroy; it is
     * null when creation failed.
     */
    MediaPlayer ringPlayer;
    /**
     * Posted with a 15000 ms delay from onCreate; acceptCall and exitcalls remove it, so an
     * answered or declined call gets no second row and is not closed by it.
     */
    Runnable hangupTask = new Runnable() {
        @Override
        public void run() {
            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", MODE_PRIVATE, null);
            // Because of unique(Callid), insert adds nothing and returns -1 if the computed id
            // already exists.
            String tableSql = "CREATE TABLE IF NOT EXISTS History (Callid INT,PicUri String,Uname String,Calltime String,Callstate INT,TableId INT,unique(Callid));";
            sqLiteDatabase.execSQL(tableSql);
            Cursor cursor = sqLiteDatabase.rawQuery("Select Callid from History", null);
            // The new id is the Callid of the last row returned plus one; last Callid 7 gives 8.
            // On an empty table moveToLast fails and callId stays 1.
            cursor.moveToLast();
            int callId = 1;
            if (cursor.getCount() > 0) {
                callId = cursor.getInt(0) + 1;
            }
            cursor.close();
            ContentValues cv = new ContentValues();
            cv.put("Callid", callId);
            cv.put("PicUri", picUri);
            cv.put("Uname", callerName);
            cv.put("Calltime", dateFormat.format(new java.util.Date()));
            // hangupTask and exitcalls both write 0 and acceptCall writes 1, which is the only
            // value that differs among the three inserts.
            cv.put("Callstate", 0);
            cv.put("TableId", tableId);
            sqLiteDatabase.insert("History", null, cv);
            sqLiteDatabase.close();
            // Result code 11 is set on each of the three paths that close this screen.
            setResult(11);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_receive_call);
        loadBannerAd();
        headName = findViewById(R.id.call_head_name_wait_accept);
        headImg = findViewById(R.id.call_head_imgs_wait_accept);
        callTimeView = findViewById(R.id.call_time_accept_now);
        acceptButton = findViewById(R.id.accept_calls);
        calledNowView = findViewById(R.id.called_now);
        calledItemLayout = findViewById(R.id.item_view_called);
        headRelativeLayout = findViewById(R.id.call_head_imgs_wait_accept_rl);
        // The in-call views start hidden; acceptCall shows them and hides the ringing views.
        calledItemLayout.setVisibility(View.GONE);
        calledNowView.setVisibility(View.GONE);
        calledBeforeLayout = findViewById(R.id.called_before_ll);
        headBg = findViewById(R.id.head_bg);
        // Without extras, picUri and callerName stay null and tableId stays 0, not the default 1
        // given to getIntExtra.
        if (getIntent().getExtras() != null) {
            picUri = getIntent().getStringExtra("bgImg");
            callerName = getIntent().getStringExtra("name");
            tableId = getIntent().getIntExtra("tableId", 1);
            headName.setText(callerName);
            // The avatar is circle-cropped with memory and disk caching off; the same picture
            // fills headBg with Glide's default options.
            Glide.with(this).load(picUri)
                    .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(headImg);
            Glide.with(this).load(picUri)
                    .into(headBg);

        }
        startAcceptAnimation();
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptCall();
            }
        });
        handler.postDelayed(hangupTask, 15000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ringing starts here and not in onCreate so that it resumes after onPause stopped it, but
        // not once the call is accepted.
        if (!accepted) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Only silent mode stays quiet; vibrate mode falls to default and both rings and
            // vibrates.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:

                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                default:
                    // 播放音频
                    playRingtone(RingtoneManager.TYPE_RINGTONE);
                    startVibration();

                    break;
            }
        }
    }

    private void acceptCall() {
        //接听逻辑
        accepted = true;
        calledItemLayout.setVisibility(View.VISIBLE);
        calledNowView.setVisibility(View.VISIBLE);
        headRelativeLayout.setVisibility(View.GONE);
        calledBeforeLayout.setVisibility(View.GONE);
        //已接听取消挂机任务
        handler.removeCallbacks(hangupTask);
        //停止铃声和震动
        if (ringPlayer != null && ringPlayer.isPlaying()) {
            ringPlayer.stop();
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        // Same numbering as hangupTask: one past the last Callid, or 1 when History is empty.
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", MODE_PRIVATE, null);
        String tableSql = "CREATE TABLE IF NOT EXISTS History (Callid INT,PicUri String,Uname String,Calltime String,Callstate INT,TableId INT,unique(Callid));";
        sqLiteDatabase.execSQL(tableSql);
        Cursor cursor = sqLiteDatabase.rawQuery("Select Callid from History", null);
        cursor.moveToLast();
        int callId = 1;
        if (cursor.getCount() > 0) {
            callId = cursor.getInt(0) + 1;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("Callid", callId);
        cv.put("PicUri", picUri);
        cv.put("Uname", callerName);
        cv.put("Calltime", dateFormat.format(new java.util.Date()));
        cv.put("Callstate", 1);
        cv.put("TableId", tableId);
        sqLiteDatabase.insert("History", null, cv);
        sqLiteDatabase.close();
        startCallTimer();
    }

    private void startCallTimer() {
        // 启动计时器
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the TextView update and the
                // elapsedSeconds increment are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 更新计时器显示
                        callTimeView.setText(formatTime(elapsedSeconds++));
                    }
                });
            }
        };
        if (timer == null) {
            timer = new Timer();
        }
        // There is no initial delay, then a tick every 1000 ms, so the display shows 00:00, 00:01,
        // 00:02 and so on.
        timer.schedule(task, 0, 1000);
    }

    /**
     * Minutes wrap each hour: 3725 seconds gives 3725 % 3600 / 60 = 2 and 3725 % 60 = 5, shown as
     * 02:05. The fixed locale keeps the output independent of the device locale.
     */
    private String formatTime(int seconds) {
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, secs);
    }

    //接听按钮上下移动动画
    private void startAcceptAnimation() {
        // Called from onCreate before layout, when getY is still 0, so the end offset is 0 - 80
        // and the button moves 80 px up and back.
        float buttonY = acceptButton.getY();
        //  通过设置动画实现 上下移动
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, buttonY - 80);
        animation.setDuration(500);
        // 200 repeats give 201 passes of 500 ms in alternating directions, about 100 seconds of
        // motion.
        animation.setRepeatCount(200);
        animation.setRepeatMode(Animation.REVERSE);
        acceptButton.setAnimation(animation);
    }

    /**
     * Removes the pending auto-decline first so it cannot add a second row, then logs Callstate 0
     * exactly as hangupTask does.
     */
    public void exitcalls(View view) {  //挂断
        handler.removeCallbacks(hangupTask);
        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", MODE_PRIVATE, null);
        String tableSql = "CREATE TABLE IF NOT EXISTS History (Callid INT,PicUri String,Uname String,Calltime String,Callstate INT,TableId INT,unique(Callid));";
        sqLiteDatabase.execSQL(tableSql);
        Cursor cursor = sqLiteDatabase.rawQuery("Select Callid from History", null);
        cursor.moveToLast();
        int callId = 1;
        if (cursor.getCount() > 0) {
            callId = cursor.getInt(0) + 1;
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("Callid", callId);
        cv.put("PicUri", picUri);
        cv.put("Uname", callerName);
        cv.put("Calltime", dateFormat.format(new java.util.Date()));
        cv.put("Callstate", 0);
        cv.put("TableId", tableId);
        sqLiteDatabase.insert("History", null, cv);
        sqLiteDatabase.close();
        setResult(11);
        finish();
    }

    /**
     * acceptCall already wrote this call's History row, so only the timer is stopped before
     * closing.
     */
    public void exitcallings(View view) {//已接通挂断
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        setResult(11);
        finish();
    }

    private void playRingtone(int ringtoneType) {
        try {
            // onResume calls this on every return while the call is unanswered, so the previous
            // player is released before a new one is made.
            if (ringPlayer != null) {
                ringPlayer.release();
            }
            // If create returns null, for example when no default ringtone exists, the next call
            // throws, the catch swallows it and no ring plays.
            ringPlayer = MediaPlayer.create(this, getRingtoneUri(ringtoneType));
            ringPlayer.setLooping(true);
            ringPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Uri getRingtoneUri(int ringtoneType) {
        return RingtoneManager.getActualDefaultRingtoneUri(this, ringtoneType);
    }

    /**
     * The pattern is off 200 ms, on 400 ms, off 600 ms. Repeat index 0 loops from the start, so
     * vibrations last 400 ms with 800 ms gaps until cancel.
     */
    private void startVibration() {
        // 震动模式
        long[] pattern = {200, 400, 600};
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // 持续震动
        vibrator.vibrate(pattern, 0);
    }

    /**
     * There is no super call, so back is ignored and only the hang-up handlers or hangupTask
     * finish this screen.
     */
    @Override
    public void onBackPressed() {
        //来电不允许back
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops without releasing. hangupTask stays posted, so an unanswered call can still time
        // out while paused.
        if (ringPlayer != null && ringPlayer.isPlaying()) {
            ringPlayer.stop();
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringPlayer != null && ringPlayer.isPlaying()) {
            ringPlayer.stop();
        }
        if (ringPlayer != null) {
            ringPlayer.release();
        }
        // Also covers leaving mid-call without exitcallings, so the timer thread does not keep
        // ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    private void loadBannerAd() {
        // Runs when either ad flag is on. Any earlier banner is destroyed and the container
        // emptied, so it holds a single AdView.
        if (Opratutil.isAdEnabled(getApplicationContext()) || Opratutil.isFbAdEnabled(getApplicationContext())) {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            RelativeLayout adContainer = findViewById(R.id.banners_fb_one);
            adView = new AdView(this, "YOUR_FB_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.loadAd();
        }
    }
}
