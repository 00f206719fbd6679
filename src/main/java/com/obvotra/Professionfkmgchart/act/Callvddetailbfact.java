/*
 * Simulates an incoming video call screen: it shows the caller's name and circular avatar, rings
 * and vibrates according to the ringer mode, and shows the front camera preview on a SurfaceView.
 * Accepting stops the alert, records an answered call in the Historyvideo table, moves the preview
 * into a placeholder's layout and plays a bundled looping video. Declining before acceptance
 * records a Callstate 0 call and finishes; hanging up after acceptance finishes and asks the ad
 * helper to show an ad. The accepted flag decides what onResume and videoBreak do, and each exit
 * through videoBreak sets result code 12.
 */
package com.obvotra.Professionfkmgchart.act;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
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
import com.obvotra.Professionfkmgchart.utl.Exhbitvideo;
import com.obvotra.Professionfkmgchart.utl.InitAdxadvice;
import com.obvotra.Professionfkmgchart.utl.Opratutil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Callvddetailbfact extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Avatar URI and caller name from the "bgImg" and "name" extras; both go into every history
     * row and stay null when the activity has no extras.
     */
    String picUri;
    String userName;
    private LinearLayout headLayout;
    private ImageView headView;
    private TextView nameView;
    private ImageView acceptButton;
    private LinearLayout tipsLayout;
    private SurfaceView surfaceView;
    private Exhbitvideo videoView;
    private SurfaceHolder surfaceHolder;
    private View frontBg;
    private RelativeLayout previewPlaceholder;
    /**
     * Chat table number from the "tableId" extra, defaulting to 1, stored in the TableId column of
     * the call history.
     */
    private int tableId;
    /**
     * Shared formatter for the Calltime text, yyyy-MM-dd HH:mm:ss in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private AdView adView;

    /**
     * False while ringing. It is set in acceptVd and never cleared, and it switches onResume from
     * ringing to video playback and videoBreak from logging a declined call to hanging up.
     */
    private boolean accepted = false;

    private static final String[] cameraPermission = new String[]{
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.layout_videocall);
        loadBannerAd();
        // Full-screen flags hide the status bar for the call screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        headLayout = findViewById(R.id.video_aptbefore_head_ll);
        nameView = findViewById(R.id.video_name_vw);
        headView = findViewById(R.id.video_head_img);
        if (getIntent().getExtras() != null) {
            picUri = getIntent().getStringExtra("bgImg");
            userName = getIntent().getStringExtra("name");
            tableId = getIntent().getIntExtra("tableId", 1);
            nameView.setText(userName);
            Glide.with(this).load(picUri)
                    .apply(RequestOptions.circleCropTransform()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true))
                    .into(headView);
        }

        tipsLayout = findViewById(R.id.video_tips);
        frontBg = findViewById(R.id.video_front_bg);
        acceptButton = findViewById(R.id.video_accept_vw);

        previewPlaceholder = findViewById(R.id.video_seem_sfvs_false);
        videoView = findViewById(R.id.video_videovw_after);
        surfaceView = findViewById(R.id.video_seem_sfv);
        surfaceHolder = surfaceView.getHolder();
        // Push-buffer type is the deprecated setting older platform versions need for camera
        // preview; newer versions set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering this activity as the callback makes surfaceCreated open the camera once the
        // surface exists.
        surfaceHolder.addCallback(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to an answered call restarts its looping video, while an unanswered call rings
        // again, because onPause stopped both the ringtone and the vibration.
        if (accepted) {
            // looping video resource played once the call is accepted
            videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.call_video));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                }
            });
            videoView.start();
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);

            // Vibrate and normal modes both start the ringtone and the vibration pattern; silent
            // mode starts neither.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                case AudioManager.RINGER_MODE_NORMAL:
                    startRinging(RingtoneManager.TYPE_RINGTONE);
                    startVibration();
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    break;
            }
        }
    }

    /**
     * The flag is set first so a later onResume replays the video instead of ringing; the ringtone
     * and vibration are stopped before the call is logged.
     */
    public void acceptVd(View view) {
        accepted = true;
        acceptButton.setVisibility(View.GONE);
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }

        SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
        // The history table is created on demand with the same schema in acceptVd, videoBreak and
        // recordCallTask.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Historyvideo "
                + "(Cvideoid INT,"
                + "PicUri String,"
                + "VideoUri String,"
                + "Uname String,"
                + "Calltime String,"
                + "Callstate INT,"
                + "TableId INT,"
                + "unique(Cvideoid)"
                + ");");
        int videoId = 1;
        // The new Cvideoid is one above the value on the cursor's last row: an empty table gives
        // 1, and a last Cvideoid of 7 gives 8.
        Cursor cursor = sqLiteDatabase.rawQuery("Select Cvideoid from Historyvideo", null);
        cursor.moveToLast();
        if (cursor.getCount() > 0) {
            videoId = cursor.getInt(0) + 1;
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("Cvideoid", videoId);
        values.put("PicUri", picUri);
        values.put("VideoUri", "");
        values.put("Uname", userName);
        values.put("Calltime", dateFormat.format(new Date()));
        // Callstate 1 marks an answered call; the decline path stores 0.
        values.put("Callstate", 1);
        values.put("TableId", tableId);
        sqLiteDatabase.insert("Historyvideo", null, values);
        sqLiteDatabase.close();


        setResult(12);

        headLayout.setVisibility(View.GONE);
        frontBg.setVisibility(View.GONE);
        tipsLayout.setVisibility(View.INVISIBLE);
        // The preview takes the placeholder's layout parameters, moving it to the placeholder's
        // position and size while the video view becomes visible.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewPlaceholder.getLayoutParams();
        surfaceView.setLayoutParams(params);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.call_video);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        videoView.start();
        // Putting the preview surface on top keeps it drawn above the video view, which is also a
        // surface.
        surfaceView.setZOrderOnTop(true);
    }

    /**
     * Before acceptance this is a decline: stop the alert, log a Callstate 0 row and finish. After
     * acceptance it finishes with code 12 and requests the ad placement.
     */
    public void videoBreak(View view) {
        if (!accepted) {
            if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
                ringtonePlayer.stop();
            }
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.cancel();
            }
            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Historyvideo "
                    + "(Cvideoid INT,"
                    + "PicUri String,"
                    + "VideoUri String,"
                    + "Uname String,"
                    + "Calltime String,"
                    + "Callstate INT,"
                    + "TableId INT,"
                    + "unique(Cvideoid)"
                    + ");");
            int videoId = 1;
            Cursor cursor = sqLiteDatabase.rawQuery("Select Cvideoid from Historyvideo", null);
            cursor.moveToLast();
            if (cursor.getCount() > 0) {
                videoId = cursor.getInt(0) + 1;
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("Cvideoid", videoId);
            values.put("PicUri", picUri);
            values.put("VideoUri", "");
            values.put("Uname", userName);
            values.put("Calltime", dateFormat.format(new Date()));
            values.put("Callstate", 0);
            values.put("TableId", tableId);
            sqLiteDatabase.insert("Historyvideo", null, values);
            sqLiteDatabase.close();

            setResult(12);
            finish();
        } else {
            videoView.canPause();
            setResult(12);
            finish();
            InitAdxadvice.getInstance().showAd(this, "friecd_videoout");
        }
    }

    // device ringing
    MediaPlayer ringtonePlayer;

    /**
     * Releases any earlier player so repeated onResume calls keep only one. Any exception while
     * creating or starting it is caught and printed, including the case where MediaPlayer.create
     * returns null.
     */
    private void startRinging(int ringtoneType) {
        try {
            if (ringtonePlayer != null) {
                ringtonePlayer.release();
            }
            ringtonePlayer = MediaPlayer.create(this, getRingtoneUri(ringtoneType));
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default URI the user has set for the given type, here TYPE_RINGTONE; it can be null when
     * none is set.
     */
    private Uri getRingtoneUri(int ringtoneType) {
        return RingtoneManager.getActualDefaultRingtoneUri(this, ringtoneType);
    }

    private Vibrator vibrator;

    private void startVibration() {
        // The pattern alternates off and on times in milliseconds: wait 200, vibrate 400, wait
        // 600. Repeat index 0 loops from the start until cancel is called.
        long[] pattern = {200, 400, 600};
        vibrator = (Vibrator) getSystemService(this.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, 0);
    }

    Camera camera;

    /**
     * Back is ignored, so the user leaves this screen through videoBreak instead.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The camera is opened off the main thread, and the null check keeps an already open
        // camera from being opened again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == camera) {
                    try {
                        // Failures to open the camera or attach the preview are caught and
                        // printed, so the call screen still works without a preview.
                        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        camera.setPreviewDisplay(holder);
                        camera.setPreviewCallback(new Camera.PreviewCallback() {
                            @Override
                            public void onPreviewFrame(byte[] bytes, Camera camera) {
                            }
                        });
                        // Rotates the preview 90 degrees to match the portrait layout.
                        camera.setDisplayOrientation(90);
                        camera.startPreview();
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Releasing the camera when the surface goes away and nulling the field lets surfaceCreated
     * open it again for the next surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }


    private void loadBannerAd() {
        if (Opratutil.isPrimaryAdEnabled(getApplicationContext()) || Opratutil.isSecondaryAdEnabled(getApplicationContext())) {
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


    /**
     * Stops the alert while the screen is hidden; onResume starts it again if the call is still
     * unanswered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    /**
     * Final cleanup releases the ringtone player, cancels vibration and releases the camera if
     * surfaceDestroyed has not already done so.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
        }
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    /**
     * Logs a Callstate 0 history row with the same steps as the decline branch of videoBreak.
     */
    Runnable recordCallTask = new Runnable() {
        @Override
        public void run() {
            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Historyvideo "
                    + "(Cvideoid INT,"
                    + "PicUri String,"
                    + "VideoUri String,"
                    + "Uname String,"
                    + "Calltime String,"
                    + "Callstate INT,"
                    + "TableId INT,"
                    + "unique(Cvideoid)"
                    + ");");
            int videoId = 1;
            Cursor cursor = sqLiteDatabase.rawQuery("Select Cvideoid from Historyvideo", null);
            cursor.moveToLast();
            if (cursor.getCount() > 0) {
                videoId = cursor.getInt(0) + 1;
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("Cvideoid", videoId);
            values.put("PicUri", picUri);
            values.put("VideoUri", "");
            values.put("Uname", userName);
            values.put("Calltime", dateFormat.format(new Date()));
            values.put("Callstate", 0);
            values.put("TableId", tableId);
            sqLiteDatabase.insert("Historyvideo", null, values);
            sqLiteDatabase.close();
        }
    };
}
