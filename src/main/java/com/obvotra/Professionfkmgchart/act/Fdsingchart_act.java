/*
 * Runs one simulated chat screen. It loads a contact's row from the WhatsChart table and that
 * chat's message table Tbl<TableId> from a local SQLite database, shows the messages in a
 * RecyclerView, and appends delayed automatic replies after the user sends. The in-memory messages
 * list starts with a header item that has no stored row, so editing and removal map list index n
 * to the stored row at query position n - 1. Picked images and emoji go through chained activity
 * results: the picker result sets pendingType, and the preview screen (request 112) then decides
 * whether the item is stored as sent or received. The inner adapter compares each item's category
 * with its neighbours to choose bubble shapes, padding and avatars.
 */
package com.obvotra.Professionfkmgchart.act;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.obvotra.Professionfkmgchart.ExhibitImg;
import com.obvotra.Professionfkmgchart.R;
import com.obvotra.Professionfkmgchart.utl.AllmDate;
import com.obvotra.Professionfkmgchart.utl.Datatype;
import com.obvotra.Professionfkmgchart.utl.Emotmgjieshou;
import com.obvotra.Professionfkmgchart.utl.Emotmsgfsong;
import com.obvotra.Professionfkmgchart.utl.Imgjieshou;
import com.obvotra.Professionfkmgchart.utl.Imgmsgfsong;
import com.obvotra.Professionfkmgchart.utl.InitAdxadvice;
import com.obvotra.Professionfkmgchart.utl.Messagthing;
import com.obvotra.Professionfkmgchart.utl.Msgfasong;
import com.obvotra.Professionfkmgchart.utl.Msgsjieshou;
import com.obvotra.Professionfkmgchart.utl.NoReceivething;
import com.obvotra.Professionfkmgchart.utl.Nomsgsend;
import com.obvotra.Professionfkmgchart.utl.Opratutil;
import com.obvotra.Professionfkmgchart.utl.Voicemgjieshou;
import com.obvotra.Professionfkmgchart.utl.Voivemsgfsong;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Owns the messages list, the database access and the reply timers, and the inner adapter reads
 * messages directly. Each change to the list here is therefore followed by the matching adapter
 * notification.
 */
public class Fdsingchart_act extends AppCompatActivity {

    private ImageView sendBtn, avatarImg, galleryBtn;
    private TextView nameTxt;
    private RecyclerView chatRecycler;
    private EditText sendText;
    private ImageView sendLeftBtn;
    private LinearLayout toolbarLayout;
    private ImageView sendEmojiBtn;
    /**
     * Key of this chat's row in WhatsChart, taken from the TableId extra with a default of 1. It
     * also names the per-chat table, so 7 gives Tbl7. It stays 0 when the activity starts without
     * extras.
     */
    private int tableId;
    /**
     * Filled from columns 0, 2 and 3 of this chat's WhatsChart row. headImagePath is also used by
     * the adapter for avatars and is passed to both call screens as bgImg.
     */
    private String contactName, headImagePath, activeAgo;
    private RecyclerView.Adapter adapter;

    /**
     * The preferences file "reimg" holds a single int, the index of the next reply picture. It is
     * shared by every chat and survives restarts, so the picture rotation continues across chats
     * and sessions.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Counts calls to sendTextMessage, including sent media, for this activity instance only; it
     * restarts at 0 each time the screen opens. Its value selects the reply pattern and the call
     * nudge.
     */
    private int sentCount = 0;

    /**
     * Created on the main thread, so the delayed reply runnables run on the UI thread and may
     * touch the list, the adapter and the views.
     */
    private Handler handler = new Handler();

    /**
     * Shared with MessageAdapter, which reads it by position. When the screen starts with extras,
     * item 0 is the Messagthing header and the stored rows follow in query order.
     */
    private List<Datatype> messages = new ArrayList<Datatype>();
    /**
     * Shows the load_fail drawable on error, bypasses both caches and loads at high priority.
     * setEmojiImage uses it for emoji names that do not start with "emot".
     */
    private RequestOptions failOptions = new RequestOptions().error(R.drawable.load_fail).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority.HIGH);
    /**
     * PicMsgs code of the next item to send: 0 text, 1 picked image, 3 emoji. Results for requests
     * 4 and 8 set it, typing sets it back to 0, and both send methods reset it after storing.
     */
    private int pendingType = 0;
    /**
     * Image or emoji path returned by the preview screen. It is stored only when pendingType is 1
     * or 3.
     */
    private String pendingImg = "";
    /**
     * Holds "voices" or "videos" while an interstitial is on screen, so onAdClosed knows which
     * call screen to open. It also picks the event label in onAdLeftApplication.
     */
    private String adType;
    /**
     * Four fixed replies to sent pictures and emoji. They are indexed by random % 4, which always
     * falls in 0 to 3.
     */
    private List<String> quickReplies = new ArrayList<>();
    /**
     * Four android.resource URIs of reply pictures. They are used in list order through the saved
     * index.
     */
    private List<String> imageResources = new ArrayList<>();
    /**
     * Text replies from R.array.revitxts. They are indexed by random % 10, so the array needs at
     * least ten entries.
     */
    private List<String> textReplies = new ArrayList<>();
    private RequestOptions imageOptions = new RequestOptions();
    /**
     * Created only when Opratutil reports Adx enabled; otherwise it stays null, and every caller
     * checks for null before showing it.
     */
    PublisherInterstitialAd interstitialAd;
    private AdView bannerAd;

    /**
     * Returns the stored rotation index, or 0 before any value has been saved.
     */
    private int getSavedImageIndex() {
        return prefs.getInt("reimg", 0);
    }

    /**
     * apply writes to disk in the background, but the value is visible at once to later reads
     * through the same prefs object, so the rotation code can read it back immediately.
     */
    private void saveImageIndex(int index) {
        prefsEditor.putInt("reimg", index);
        prefsEditor.apply();
    }

    /**
     * Copies the string array into a mutable list in resource order.
     */
    private List<String> loadTextReplies() {
        List<String> replies = new ArrayList<>();

        String[] replyArray = getResources().getStringArray(R.array.revitxts);

        for (String reply : replyArray) {
            replies.add(reply);
        }

        return replies;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupBannerAd and the findViewById calls look up their
        // views.
        setContentView(R.layout.single_chat);

        // Preferences are opened before any reply can read the rotation index.
        prefs = getSharedPreferences("reimg", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        setupBannerAd();

        // Starts loading the interstitial early, so it may already be loaded when a call button is
        // tapped.
        loadInterstitial(this);
        initReplyLists();

        sendBtn = findViewById(R.id.sendBtn);
        nameTxt = findViewById(R.id.NameTxt);
        avatarImg = findViewById(R.id.myImg);
        sendLeftBtn = findViewById(R.id.sendleftBtn);
        chatRecycler = findViewById(R.id.FakeChatRecyclerView);
        sendText = findViewById(R.id.sendText);
        sendEmojiBtn = findViewById(R.id.sendEmojiBtn);
        galleryBtn = findViewById(R.id.galleryBtn);
        toolbarLayout = findViewById(R.id.toolbar3);

        // Asks for storage access when the screen opens. The result is ignored here, because the
        // avatar and gallery taps check again before they open the picker.
        checkStoragePermission();

        // Chat pictures drawn in bindHolder get corners with a radius of 50 pixels.
        imageOptions = imageOptions.transform(new RoundedCorners(50));

        quickReplies.add("It's nice picture!");
        quickReplies.add("Would you like to send another one?");
        quickReplies.add("I'm already fascinated.");
        quickReplies.add("How can you be so naughty?");


        // When the list's bottom edge moves, for example when the keyboard opens and shrinks the
        // list, it scrolls back to the item that was last fully visible before the change. That
        // position is read before the scroll, so the visible end of the chat stays in view.
        chatRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Integer lastVisibleItemPosition = null;
                if (chatRecycler.getLayoutManager() != null)
                    lastVisibleItemPosition = ((LinearLayoutManager) chatRecycler.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (bottom != oldBottom) {
                    chatRecycler.scrollToPosition(lastVisibleItemPosition);
                }
            }
        });

        sendText.addTextChangedListener(new TextWatcher() {
            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides both send buttons. Clearing the text after a send therefore
                // hides them too, without changing pendingType.
                if (s.length() == 0) {
                    sendBtn.setVisibility(View.GONE);
                    sendLeftBtn.setVisibility(View.GONE);
                    if (pendingType != 1) {
                    }
                } else {
                    sendBtn.setVisibility(View.VISIBLE);
                    sendLeftBtn.setVisibility(View.VISIBLE);
                    // Typing anything makes the next send a text message, replacing a pending
                    // picture or emoji kind.
                    pendingType = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs only when the field already has text. Two seconds later, if the user has
                // emptied it meanwhile, the other hint is set; a hint shows only while the field
                // is empty.
                if (!"".equals(sendText.getText().toString())) {
                    sendText.setHint("Type a message...");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if ("".equals(sendText.getText().toString())) {
                                sendText.setHint("Enter message...");
                            }
                        }
                    }, 2000);
                }
            }
        });


        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only when storage access is already granted. Request 3 returns
                // result 3 with a "Tximg" extra, which becomes the new avatar. The ad helper is
                // called with the placement key "friend_head".
                if (checkStoragePermission()) {
                    startActivityForResult(new Intent(Fdsingchart_act.this, Albumact.class), 3);
                    InitAdxadvice.getInstance().showAd(Fdsingchart_act.this, "friend_head");
                }
            }
        });

        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request 4 shares the picker with the avatar flow but is told apart by its
                // request code. Its result 3 leads to the preview screen with pendingType 1.
                if (checkStoragePermission()) {
                    startActivityForResult(new Intent(Fdsingchart_act.this, Albumact.class), 4);
                    InitAdxadvice.getInstance().showAd(Fdsingchart_act.this, "friend_pic");
                }
            }
        });

        sendEmojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emoji picker needs no storage check. Request 8 returns result 8 with an
                // "Emotpath" extra.
                startActivityForResult(new Intent(Fdsingchart_act.this, Emoicnact.class), 8);
                InitAdxadvice.getInstance().showAd(Fdsingchart_act.this, "friend_emot");

            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stamps the chat's LastMsgDate with the current time in the pattern yyyy-MM-dd
                // HH:mm:ss, then stores the message as sent and schedules an automatic reply.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
                ContentValues dateValues = new ContentValues();
                dateValues.put("LastMsgDate", dateFormat.format(new Date()));
                myDatabase.update("WhatsChart", dateValues, "TableID=?", new String[]{String.valueOf(tableId)});
                myDatabase.close();
                sendTextMessage();
            }
        });

        sendLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same timestamp update as the right-hand button, but sendPendingMedia stores the
                // field's content as a received message and schedules no reply.
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
                ContentValues dateValues = new ContentValues();
                dateValues.put("LastMsgDate", dateFormat.format(new Date()));
                myDatabase.update("WhatsChart", dateValues, "TableID=?", new String[]{String.valueOf(tableId)});
                myDatabase.close();
                sendPendingMedia();
            }
        });
        // Runs last, after every view is found, because it sets the adapter and scrolls the list.
        setupChatList();
    }

    private void initReplyLists() {
        textReplies = loadTextReplies();

        // Building the URIs from the package name and drawable ids lets Glide load the pictures
        // like any other URI. The order of these calls fixes the rotation order.
        imageResources.add("android.resource://" + getPackageName() + "/" + R.drawable.reply_pic1);
        imageResources.add("android.resource://" + getPackageName() + "/" + R.drawable.reply_pic2);
        imageResources.add("android.resource://" + getPackageName() + "/" + R.drawable.reply_pic3);
        imageResources.add("android.resource://" + getPackageName() + "/" + R.drawable.reply_pic4);

    }

    private void setupChatList() {
        // Tells the RecyclerView that its own size does not depend on adapter changes, so inserts
        // do not force a full relayout.
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Without extras nothing is loaded, and the list gets no header.
        if (getIntent().getExtras() != null) {
            tableId = getIntent().getIntExtra("TableId", 1);
            SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);

            // The columns are read by position from Select *, so they follow the column order of
            // the WhatsChart table. With no matching row, the three fields stay null.
            Cursor chatCursor = myDatabase.rawQuery("Select * from WhatsChart where TableID =?", new String[]{String.valueOf(tableId)});
            if (chatCursor.moveToFirst()) {
                contactName = chatCursor.getString(0);
                headImagePath = chatCursor.getString(2);
                activeAgo = chatCursor.getString(3);
            }
            chatCursor.close();
            Glide.with(getApplicationContext()).load(headImagePath).apply(RequestOptions.circleCropTransform()).into(avatarImg);

            nameTxt.setText(contactName);
            // Creates the chat's table on its first open. Each row fills Msgfasong for a sent item
            // or RecvMsgs for a received one, and PicMsgs holds the kind code.
            myDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "Tbl" + tableId + "(" + "Msgfasong String," + "RecvMsgs String," + "PicMsgs INT" + ");");

            // Added before any stored row, which is why stored query position n matches list index
            // n + 1.
            messages.add(new Messagthing("Messages to this chat", "Tap for more info."));
            Cursor rowValues = myDatabase.rawQuery("Select * from " + "Tbl" + tableId, null);
            // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            rowValues.moveToFirst();
            while (!rowValues.isAfterLast()) {
                // A non-null Msgfasong maps PicMsgs 0 to 5 to sent text, image, date, emoji, voice
                // and the Nomsgsend item. A row whose codes match neither branch, such as 2 on the
                // received side or any other code, adds nothing to the list.
                if (rowValues.getString(0) != null) {
                    if (rowValues.getInt(2) == 0) {
                        messages.add(new Msgfasong(rowValues.getString(0)));
                    } else if (rowValues.getInt(2) == 1) {
                        messages.add(new Imgmsgfsong(rowValues.getString(0)));
                    } else if (rowValues.getInt(2) == 2) {
                        messages.add(new AllmDate(rowValues.getString(0)));
                    } else if (rowValues.getInt(2) == 3) {
                        messages.add(new Emotmsgfsong(rowValues.getString(0)));
                    } else if (rowValues.getInt(2) == 4) {
                        messages.add(new Voivemsgfsong(rowValues.getString(0)));
                    } else if (rowValues.getInt(2) == 5) {
                        messages.add(new Nomsgsend());
                    }
                } else if (rowValues.getString(1) != null) {
                    if (rowValues.getInt(2) == 0) {
                        messages.add(new Msgsjieshou(rowValues.getString(1)));
                    } else if (rowValues.getInt(2) == 1) {
                        messages.add(new Imgjieshou(rowValues.getString(1)));
                    } else if (rowValues.getInt(2) == 3) {
                        messages.add(new Emotmgjieshou(rowValues.getString(1)));
                    } else if (rowValues.getInt(2) == 4) {
                        messages.add(new Voicemgjieshou(rowValues.getString(1)));
                    } else if (rowValues.getInt(2) == 5) {
                        messages.add(new NoReceivething());
                    }
                }
                rowValues.moveToNext();
            }
            rowValues.close();
            myDatabase.close();
        }

        // The adapter is attached after the list is filled, and the list then scrolls to the
        // newest item.
        adapter = new MessageAdapter();
        chatRecycler.setAdapter(adapter);
        chatRecycler.scrollToPosition(messages.size() - 1);

        // Two seconds after the screen opens, a greeting is appended to the list and also stored
        // as received text. Because it is stored, each visit to the chat adds one more greeting
        // row.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                messages.add(new Msgsjieshou("Hello,Dear friend"));
                adapter.notifyDataSetChanged();
                chatRecycler.scrollToPosition(messages.size() - 1);
                SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
                myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString("Hello,Dear friend") + ",0);");
                myDatabase.close();
            }
        }, 2000);
    }

    @SuppressLint("RestrictedApi")
    public void chartabouts(View view) {
        // Opens a share chooser with a plain-text subject and a text built from this app's package
        // name.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String text = "https://play.google.com/store/apps/details?id=" + getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "fake whats");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, "fake whats"));
    }

    public void voice(View view) {
        // adType is set before the ad shows, because onAdClosed reads it to open VoiceCallBefore.
        // Without a loaded ad, or with Adx off, the call screen opens directly with the same three
        // extras.
        adType = "voices";
        if (interstitialAd != null && interstitialAd.isLoaded() && Opratutil.isAdxEnabled(this)) {
            Opratutil.logEvent(Fdsingchart_act.this, "ads_inters_adx", "friend_voice", "show");
            interstitialAd.show();
        } else {
            Intent intent = new Intent(Fdsingchart_act.this, VoiceCallBefore.class);
            intent.putExtra("tableId", tableId);
            intent.putExtra("bgImg", headImagePath);
            intent.putExtra("name", contactName);
            startActivity(intent);
        }
    }

    public void finishac(View view) {
        finish();
    }

    public void video(View view) {
        // From Android 6.0 on, camera access must be granted at runtime. When it is missing,
        // request 105 is sent and this method stops; onRequestPermissionsResult then runs the same
        // ad-or-call flow after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //判断当前手机版本
            if (ContextCompat.checkSelfPermission(Fdsingchart_act.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                //确认权限首先检查权限是否开启
                ActivityCompat.requestPermissions(Fdsingchart_act.this, new String[]{Manifest.permission.CAMERA}, 105);
            } else {
                adType = "videos";
                if (interstitialAd != null && interstitialAd.isLoaded() && Opratutil.isAdxEnabled(this)) {
                    Opratutil.logEvent(Fdsingchart_act.this, "ads_inters_adx", "friecd_video", "show");
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(Fdsingchart_act.this, Callvddetailbfact.class);
                    intent.putExtra("bgImg", headImagePath);
                    intent.putExtra("name", contactName);
                    intent.putExtra("tableId", tableId);
                    startActivity(intent);
                }
            }
        } else {   //手机版本低于Android6.0
            // Below Android 6.0, permissions are granted at install, so the flow goes straight to
            // the ad or the call screen.
            adType = "videos";
            if (interstitialAd != null && interstitialAd.isLoaded() && Opratutil.isAdxEnabled(this)) {
                Opratutil.logEvent(Fdsingchart_act.this, "ads_inters_adx", "friecd_video", "show");
                interstitialAd.show();
            } else {
                Intent intent = new Intent(Fdsingchart_act.this, Callvddetailbfact.class);
                intent.putExtra("bgImg", headImagePath);
                intent.putExtra("name", contactName);
                intent.putExtra("tableId", tableId);
                startActivity(intent);
            }
        }
    }

    public void maikeClic(View view) {
        Intent intent = new Intent(Fdsingchart_act.this, VoiceActivity.class);
        // Request 10 returns result 10 with the voice length and side, handled in
        // onActivityResult.
        startActivityForResult(intent, 10);
    }

    /**
     * Loads the new avatar at once and keeps the path for later binds. It then rewrites the
     * picture in the call history tables, when they exist, and in this chat's WhatsChart row. The
     * final notifyDataSetChanged redraws every row, because avatar rows load headImagePath when
     * they are bound.
     */
    private void updateHeadImage(String headUri) {
        Glide.with(getApplicationContext()).load(headUri).apply(RequestOptions.circleCropTransform()).into(avatarImg);
        headImagePath = headUri;

        SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);

        // Counting the table in sqlite_master tells whether the table exists before it is queried,
        // so a database without call history does not fail with a missing-table error.
        Cursor historyTableCheck = myDatabase.rawQuery("SELECT count(*) as c FROM sqlite_master WHERE type='table' AND name='History';", null);
        if (historyTableCheck.moveToNext()) {
            if (historyTableCheck.getInt(0) > 0) {
                Cursor callIdCursor = myDatabase.rawQuery("SELECT Callid FROM " + "History" + " " + "WHERE TableId=" + tableId + ";", null);
                // A fresh cursor reports isAfterLast only when it has no rows, so the first Callid
                // is read only if this chat has history. Only that first id is tested, but the
                // update then rewrites PicUri on every row of this chat.
                if (!callIdCursor.isAfterLast()) {
                    callIdCursor.moveToNext();
                    if (callIdCursor.getInt(0) > 0) {
                        ContentValues values1 = new ContentValues();
                        values1.put("PicUri", headUri);
                        myDatabase.update("History", values1, "TableId=" + tableId, null);
                    }
                }
                callIdCursor.close();

            }
        }
        historyTableCheck.close();

        // Same existence check and update for the video call history, keyed by Cvideoid.
        Cursor videoHistoryTableCheck = myDatabase.rawQuery("SELECT count(*) as c FROM sqlite_master WHERE type='table' AND name='Historyvideo';", null);
        if (videoHistoryTableCheck.moveToNext()) {
            if (videoHistoryTableCheck.getInt(0) > 0) {
                Cursor videoIdCursor = myDatabase.rawQuery("SELECT Cvideoid FROM " + "Historyvideo" + " " + "WHERE TableId=" + tableId + ";", null);
                if (!videoIdCursor.isAfterLast()) {
                    videoIdCursor.moveToNext();
                    if (videoIdCursor.getInt(0) > 0) {
                        ContentValues values1 = new ContentValues();
                        values1.put("PicUri", headUri);
                        myDatabase.update("Historyvideo", values1, "TableId=" + tableId, null);
                    }
                }
                videoIdCursor.close();

            }
        }
        videoHistoryTableCheck.close();

        ContentValues values = new ContentValues();
        // Stores the new avatar path in this chat's WhatsChart row under MsgPic.
        values.put("MsgPic", headUri);
        myDatabase.update("WhatsChart", values, "TableID=" + tableId, null);
        myDatabase.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the pending item as sent, using pendingType to choose the content and kind, then
     * posts one delayed reply runnable for that kind. It then notifies the adapter, optionally
     * posts the call nudge, and clears the input. For example, the third text send of a visit
     * gives sentCount 3 and gets a picture plus a text reply.
     */
    private void sendTextMessage() {
        sentCount++;
        SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
        if (pendingType == 0) {
            // sqlEscapeString quotes the user's text, so quotes inside it stay part of the value.
            // The table name is built from the int tableId only.
            myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (Msgfasong, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(sendText.getText().toString()) + "," + pendingType + ");");
            messages.add(new Msgfasong(sendText.getText().toString()));
        } else if (pendingType == 1) {
            myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (Msgfasong, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(pendingImg) + "," + pendingType + ");");
            messages.add(new Imgmsgfsong(pendingImg));
        } else if (pendingType == 3) {
            myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (Msgfasong, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(pendingImg) + "," + pendingType + ");");
            messages.add(new Emotmsgfsong(pendingImg));
        }
        // The reply branch is chosen now, from pendingType as it is before the reset at the end of
        // this method. The runnable runs after pendingType is already back to 0.
        if (pendingType == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
                    // 3 modulo 6 matches the 3rd, 9th, 15th, 21st and later sends. Those get a
                    // picture followed by a text reply; every other text send gets one text reply.
                    if (sentCount % 6 == 3) {
                        String img = imageResources.get(getSavedImageIndex());
                        // Advances the shared rotation or wraps it. With four pictures, index 3
                        // uses the fourth picture and saves 0, so the next picture reply starts
                        // from the first again.
                        if (getSavedImageIndex() < imageResources.size() - 1) {
                            saveImageIndex(getSavedImageIndex() + 1);
                        } else {
                            saveImageIndex(0);
                        }
                        myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(img) + ",1);");

                        messages.add(new Imgjieshou(img));

                        // nextInt(30) gives 0 to 29 and % 10 gives 0 to 9; for example, 27 picks
                        // reply 7.
                        int random = new Random().nextInt(30);
                        String reply = textReplies.get(random % 10);
                        messages.add(new Msgsjieshou(reply));
                        // Both new rows are announced, and the row before them is refreshed so its
                        // bubble shape, which depends on its next neighbour, is redrawn.
                        adapter.notifyItemRangeInserted(messages.size() - 2, 2);
                        adapter.notifyItemChanged(messages.size() - 3);
                        chatRecycler.scrollToPosition(messages.size() - 1);
                        myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(reply) + ",0);");
                    } else {
                        // A single text reply. The previous row is refreshed as well, because its
                        // bubble shape depends on its new neighbour.
                        int random = new Random().nextInt(30);
                        String reply = textReplies.get(random % 10);
                        messages.add(new Msgsjieshou(reply));
                        adapter.notifyItemInserted(messages.size() - 1);
                        adapter.notifyItemChanged(messages.size() - 2);
                        chatRecycler.scrollToPosition(messages.size() - 1);
                        myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(reply) + ",0);");
                    }
                    myDatabase.close();
                }
            }, 2000);
        } else if (pendingType == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
                    // Picture replies come on sends where sentCount % 5 is 4, such as the 4th, 9th
                    // and 14th, and quick text replies on all others. nextInt(20) % 4 picks a
                    // quick reply in 0 to 3; for example, 13 picks index 1.
                    int random = new Random().nextInt(20);
                    if (sentCount % 5 < 4) {
                        String reply = quickReplies.get(random % 4);
                        messages.add(new Msgsjieshou(reply));
                        myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(reply) + ",0);");
                    } else {
                        // Uses the same shared rotation as the text branch, so both branches
                        // advance one common picture sequence.
                        String img = imageResources.get(getSavedImageIndex());
                        if (getSavedImageIndex() < imageResources.size() - 1) {
                            saveImageIndex(getSavedImageIndex() + 1);
                        } else {
                            saveImageIndex(0);
                        }
                        myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(img) + ",1);");
                        messages.add(new Imgjieshou(img));
                    }
                    adapter.notifyItemInserted(messages.size() - 1);
                    adapter.notifyItemChanged(messages.size() - 2);
                    chatRecycler.scrollToPosition(messages.size() - 1);
                    myDatabase.close();
                }
            }, 1500);
        } else if (pendingType == 3) {
            // Emoji sends always get one quick text reply after 1.5 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
                    int random = new Random().nextInt(20);
                    String reply = quickReplies.get(random % 4);
                    messages.add(new Msgsjieshou(reply));
                    adapter.notifyItemInserted(messages.size() - 1);
                    adapter.notifyItemChanged(messages.size() - 2);
                    chatRecycler.scrollToPosition(messages.size() - 1);
                    myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(reply) + ",0);");
                    myDatabase.close();
                }
            }, 1500);
        }
        // Closed before the notifications run. Each delayed runnable opens its own connection when
        // it fires.
        myDatabase.close();

        // Announces the sent item. Refreshing the item before it also clears its avatar, because
        // bindSentAvatar shows the avatar only on the last row.
        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyItemChanged(messages.size() - 2);
        chatRecycler.scrollToPosition(messages.size() - 1);
        // From the 16th send of a visit on, each send also gets a "call me" message after 1.5
        // seconds. After a text send it arrives before the two-second reply.
        if (sentCount > 15) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
                    messages.add(new Msgsjieshou("Call me by voice or video"));
                    adapter.notifyItemInserted(messages.size() - 1);
                    adapter.notifyItemChanged(messages.size() - 2);
                    chatRecycler.scrollToPosition(messages.size() - 1);
                    myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString("Call me by voice or video") + ",0);");
                    myDatabase.close();

                }
            }, 1500);
        }
        // Clearing the field fires the text watcher, which hides the send buttons. pendingType is
        // reset only after that and is not touched by the empty branch.
        sendText.setText("");
        pendingType = 0;
        // Makes toolbar3 visible again after the send.
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors the storing part of sendTextMessage but writes to RecvMsgs and adds received item
     * types. It schedules no reply and leaves sentCount unchanged.
     */
    private void sendPendingMedia() {
        SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
        if (pendingType == 0) {
            myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(sendText.getText().toString()) + "," + pendingType + ");");
            messages.add(new Msgsjieshou(sendText.getText().toString()));
        } else if (pendingType == 1) {
            myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(pendingImg) + "," + pendingType + ");");
            messages.add(new Imgjieshou(pendingImg));
        } else if (pendingType == 3) {
            myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (RecvMsgs, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(pendingImg) + "," + pendingType + ");");
            messages.add(new Emotmgjieshou(pendingImg));
        }
        myDatabase.close();
        adapter.notifyItemInserted(messages.size() - 1);
        adapter.notifyItemChanged(messages.size() - 2);
        chatRecycler.scrollToPosition(messages.size() - 1);
        // Clearing the text hides the send buttons through the watcher; the pending kind goes back
        // to text.
        sendText.setText("");
        pendingType = 0;
        toolbarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * position is the edited row's adapter position. Its stored row is position - 1 because of the
     * header item; the new content replaces both the stored column and the list item.
     */
    private void editMessage(String newMsg, int position) {
        // A new connection is opened for each edit and closed at the end, like every other
        // database access here.
        SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
        Cursor rowIdCursor = myDatabase.rawQuery("Select rowid from " + "Tbl" + tableId, null);
        // moveToPosition returns false when position - 1 is past the last stored row; nothing is
        // changed in that case.
        if (rowIdCursor.moveToPosition(position - 1)) {
            // These type codes are adapter view types, not PicMsgs codes. Sent kinds write
            // Msgfasong and received kinds write RecvMsgs, and the date kind 5 counts as sent.
            int typeCode = messages.get(position).getTypeCode();
            // The rowid is read as a string so it can be passed as a selection argument.
            String rowId = rowIdCursor.getString(rowIdCursor.getColumnIndex("rowid"));
            if (typeCode == 1) {
                ContentValues values = new ContentValues();
                values.put("Msgfasong", newMsg);
                myDatabase.update("Tbl" + tableId, values, "rowid=?", new String[]{rowId});
                messages.set(position, new Msgfasong(newMsg));
            } else if (typeCode == 2) {
                ContentValues values = new ContentValues();
                values.put("RecvMsgs", newMsg);
                myDatabase.update("Tbl" + tableId, values, "rowid=?", new String[]{rowId});
                messages.set(position, new Msgsjieshou(newMsg));
            } else if (typeCode == 3) {
                ContentValues values = new ContentValues();
                values.put("Msgfasong", newMsg);
                myDatabase.update("Tbl" + tableId, values, "rowid=?", new String[]{rowId});
                messages.set(position, new Imgmsgfsong(newMsg));
            } else if (typeCode == 4) {
                ContentValues values = new ContentValues();
                values.put("RecvMsgs", newMsg);
                myDatabase.update("Tbl" + tableId, values, "rowid=?", new String[]{rowId});
                messages.set(position, new Imgjieshou(newMsg));
            } else if (typeCode == 5) {
                ContentValues values = new ContentValues();
                values.put("Msgfasong", newMsg);
                myDatabase.update("Tbl" + tableId, values, "rowid=?", new String[]{rowId});
                messages.set(position, new AllmDate(newMsg));
            } else if (typeCode == 6) {
                ContentValues values = new ContentValues();
                values.put("Msgfasong", newMsg);
                myDatabase.update("Tbl" + tableId, values, "rowid=?", new String[]{rowId});
                messages.set(position, new Emotmsgfsong(newMsg));
            } else if (typeCode == 7) {
                ContentValues values = new ContentValues();
                values.put("RecvMsgs", newMsg);
                myDatabase.update("Tbl" + tableId, values, "rowid=?", new String[]{rowId});
                messages.set(position, new Emotmgjieshou(newMsg));
            }
            // Redraws only the edited row. Its kind is unchanged, so its neighbours' bubble shapes
            // stay valid.
            adapter.notifyItemChanged(position);
        }
        rowIdCursor.close();
        myDatabase.close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request 105 is handled. The storage request with code 1 from
        // checkStoragePermission reaches this method without a matching case, so the user has to
        // tap again after granting it.
        switch (requestCode) {
            case 105:   //相机请求码
                // A grant repeats the video flow from video(), including the interstitial check. A
                // refusal or an empty result, such as a cancelled dialog, only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)    //回调成功之后重新跳转
                {
                    adType = "videos";
                    if (interstitialAd != null && interstitialAd.isLoaded() && Opratutil.isAdxEnabled(this)) {
                        Opratutil.logEvent(Fdsingchart_act.this, "ads_inters_adx", "friecd_video", "show");
                        interstitialAd.show();
                    } else {
                        Intent intent = new Intent(Fdsingchart_act.this, Callvddetailbfact.class);
                        intent.putExtra("bgImg", headImagePath);
                        intent.putExtra("name", contactName);
                        intent.putExtra("tableId", tableId);
                        startActivity(intent);
                    }
                } else {
                    //获取权限失败
                    Toast.makeText(this, "No camera permissions", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each block below matches a request and result code pair and reads data without a null
        // check. For request 112, result 113 stores the previewed item as received and result 114
        // stores it as sent; the earlier picker result has already set pendingType to 1 or 3,
        // which decides the item's kind.
        if (requestCode == 112 && resultCode == 113) {
            pendingImg = data.getStringExtra("img");
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("LastMsgDate", dateFormat.format(new Date()));
            myDatabase.update("WhatsChart", values, "TableID=?",
                    new String[]{String.valueOf(tableId)});
            myDatabase.close();
            sendPendingMedia();
        }

        // The avatar picker answers with the chosen path under "Tximg".
        if (requestCode == 3 && resultCode == 3) {
            updateHeadImage(data.getStringExtra("Tximg"));
        }

        if (requestCode == 4 && resultCode == 3) {
            // pendingType is set before the preview opens, so the later 113 or 114 result stores a
            // picture. The preview is told it is showing an image and not a group chat.
            pendingType = 1;
            Intent intent = new Intent(Fdsingchart_act.this, ExhibitImg.class);
            intent.putExtra("img", data.getStringExtra("Tximg"));
            intent.putExtra("isgroup", "0");
            intent.putExtra("isimg", true);
            startActivityForResult(intent, 112);
        }
        // Same timestamp step as the 113 path, but sendTextMessage stores the item as sent and
        // schedules a reply for its kind.
        if (requestCode == 112 && resultCode == 114) {
            pendingImg = data.getStringExtra("img");
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
            ContentValues values = new ContentValues();
            values.put("LastMsgDate", dateFormat.format(new Date()));
            myDatabase.update("WhatsChart", values, "TableID=?",
                    new String[]{String.valueOf(tableId)});
            myDatabase.close();
            sendTextMessage();
        }

        // A date separator is stored in the sent column with kind 2, matching how setupChatList
        // rebuilds AllmDate items.
        if (requestCode == 6 && resultCode == 6) {
            String dateText = data.getStringExtra("GetDate");
            SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
            myDatabase.execSQL("INSERT INTO " + "Tbl" + tableId + " (Msgfasong, PicMsgs) " + "VALUES(" + DatabaseUtils.sqlEscapeString(dateText) + "," + "2" + ");");
            messages.add(new AllmDate(dateText));
            myDatabase.close();
            adapter.notifyItemInserted(messages.size() - 1);
            // The previous row is refreshed because its bubble shape depends on the new item next
            // to it.
            adapter.notifyItemChanged(messages.size() - 2);
            chatRecycler.scrollToPosition(messages.size() - 1);
        }

        if (requestCode == 5 && resultCode == 5) {
            // The new name and active-ago text are written to this chat's WhatsChart row. The name
            // label is updated at once, and notifyDataSetChanged rebinds all rows.
            activeAgo = data.getStringExtra("Activeago");
            String newName = data.getStringExtra("GetName");
            SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);

            ContentValues values = new ContentValues();
            values.put("MsgName", newName);
            values.put("ActiveAgo", activeAgo);
            myDatabase.update("WhatsChart", values, "TableID=" + tableId, null);

            myDatabase.close();
            contactName = newName;
            nameTxt.setText(contactName);
            adapter.notifyDataSetChanged();
        }

        if (requestCode == 8 && resultCode == 8) {
            // The emoji is sent through the same preview screen with isimg false. pendingType 3 is
            // set after the launch, which is fine because the result arrives later.
            Intent intent = new Intent(Fdsingchart_act.this, ExhibitImg.class);
            intent.putExtra("img", data.getStringExtra("Emotpath"));
            intent.putExtra("isgroup", "0");
            intent.putExtra("isimg", false);
            startActivityForResult(intent, 112);
            pendingType = 3;
        }

        if (requestCode == 11 && resultCode == 11) {
            // EditMsg answers under "Usernm", Albumact and Emoicnact under "Uname".
            String newContent = data.hasExtra("Usernm") ? data.getStringExtra("Usernm") : data.getStringExtra("Uname");
            // An "iD" missing from the result defaults to 0. editMessage then asks for query
            // position -1, which moveToPosition refuses, so nothing changes.
            editMessage(newContent, data.getIntExtra("iD", 0));
        }

        if (requestCode == 12 && resultCode == 12) {
            SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
            // Reloads the header from the first stored row of kind 7. Its two text columns become
            // the header's title and subtitle, replacing list item 0.
            Cursor rowValues = myDatabase.rawQuery("Select * from " + "Tbl" + tableId + " where PicMsgs=? limit 1", new String[]{String.valueOf(7)});
            if (rowValues.moveToFirst()) {
                if (rowValues.getInt(2) == 7) {
                    messages.set(0, new Messagthing(rowValues.getString(0), rowValues.getString(1)));
                    adapter.notifyItemChanged(0);
                }
            }
            rowValues.close();
            myDatabase.close();
        }

        // Datatype 1 (VoiceActivity's Sent) stores the voice item as sent and any other value stores
        // it as received. Both use storage kind 4.
        if (requestCode == 10 && resultCode == 10) {
            // The voice length text is read from "VoiveT", and "Datatype" selects the sent or
            // received side.
            String voiceTime = data.getStringExtra("VoiveT");
            int voiceSide = data.getIntExtra("Datatype", 0);
            SQLiteDatabase myDatabase = openOrCreateDatabase("Professionfkmgchart.db", android.content.Context.MODE_PRIVATE, null);
            ContentValues newValue = new ContentValues();
            if (voiceSide == 1) {
                newValue.put("Msgfasong", voiceTime);
            } else {
                newValue.put("RecvMsgs", voiceTime);
            }
            newValue.put("PicMsgs", 4);
            // insert builds the statement from ContentValues, so the text needs no manual
            // escaping.
            myDatabase.insert("Tbl" + tableId, null, newValue);
            myDatabase.close();
            if (voiceSide == 1) {
                messages.add(new Voivemsgfsong(voiceTime));
            } else {
                messages.add(new Voicemgjieshou(voiceTime));
            }
            // Announces the voice item and refreshes the previous row for its bubble shape, as the
            // other append paths do.
            adapter.notifyItemInserted(messages.size() - 1);
            adapter.notifyItemChanged(messages.size() - 2);
            chatRecycler.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void onLowMemory() {
        // Routes low-memory calls through onTrimMemory at the highest level, so both callbacks
        // release memory the same way.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Clears the list shared with the adapter and releases the banner before the activity is
        // torn down.
        messages.clear();
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        super.onDestroy();
    }

    /**
     * Returns true at once below Android 6.0 or when WRITE_EXTERNAL_STORAGE is already granted.
     * Otherwise it starts the permission request with code 1 and returns false, so the calling tap
     * does nothing and the user has to tap again after granting.
     */
    private Boolean checkStoragePermission() {
        Boolean granted = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            granted = true;
        } else {
            String[] requiredPerms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

            if (checkSelfPermission(requiredPerms[0]) == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                ActivityCompat.requestPermissions(Fdsingchart_act.this, requiredPerms, 1);
                granted = false;
            }
        }
        return granted;
    }

    private void setupBannerAd() {
        // A banner is built only when Opratutil reports Adx or the other ad network enabled. Any
        // previous banner is destroyed first, so repeated calls do not keep old ones alive.
        if (Opratutil.isAdxEnabled(getApplicationContext()) || Opratutil.isFacebookEnabled(getApplicationContext())) {
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
            RelativeLayout adsLayout = findViewById(R.id.banners_fb_one);
            bannerAd = new AdView(Fdsingchart_act.this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // Empties the container banners_fb_one before adding, so only the new banner is shown.
            adsLayout.removeAllViews();
            adsLayout.addView(bannerAd);
            bannerAd.loadAd();
        }
    }

    public void loadInterstitial(Context context) {
        // Only with Adx enabled is the interstitial created and one load started. When it is off,
        // interstitialAd stays null and the call buttons open their screens directly.
        if (Opratutil.isAdxEnabled(this)) {
            interstitialAd = new PublisherInterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("adx_aaaa", "onAdFailedToLoad:" + errorCode);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdLeftApplication() {
                    // Logs which call button led to the ad, using the same event labels as the
                    // show events.
                    if ("videos".equals(adType)) {
                        Opratutil.logEvent(Fdsingchart_act.this, "ads_inters_adx", "friecd_video", "left");
                    } else if ("voices".equals(adType)) {
                        Opratutil.logEvent(Fdsingchart_act.this, "ads_inters_adx", "friend_voice", "left");
                    }
                }

                @Override
                public void onAdClosed() {
                    // The call screen chosen by the button opens only after the ad closes. adType
                    // is cleared first, so a later close with no pending call opens nothing.
                    if ("videos".equals(adType)) {
                        adType = "";
                        Intent intent = new Intent(Fdsingchart_act.this, Callvddetailbfact.class);
                        intent.putExtra("bgImg", headImagePath);
                        intent.putExtra("name", contactName);
                        intent.putExtra("tableId", tableId);
                        startActivity(intent);
                    } else if ("voices".equals(adType)) {
                        adType = "";
                        Intent intent = new Intent(Fdsingchart_act.this, VoiceCallBefore.class);
                        intent.putExtra("tableId", tableId);
                        intent.putExtra("bgImg", headImagePath);
                        intent.putExtra("name", contactName);
                        startActivity(intent);
                    }
                }
            });
            interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics library can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A raw adapter whose holders are all MessageHolder. It reads the outer messages list and
     * calls back into the activity for editing and deleting.
     */
    private class MessageAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((MessageAdapter.MessageHolder) viewHolder, position);
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item's own type code: 1 and 2 are sent and received text, 3 and
            // 4 pictures, 6 and 7 emoji, 14 and 15 voice, and 8 the chat info layout.
            return messages.get(position).getTypeCode();
        }

        public int categoryAt(int position) {
            // Items are compared by this category to decide whether neighbours form one group.
            return messages.get(position).getCategory();
        }

        @NonNull
        public MessageAdapter.MessageHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            MessageHolder mh = null;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Each view type inflates its own layout. Any other type, such as 5, falls back to the
            // sent-text layout and is left unbound by bindHolder.
            switch (viewType) {
                case 1:
                    view = inflater.inflate(R.layout.fasong_msger, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.js_sg_msger, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.fasong_imgs_root, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.js_img_view, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                case 6:
                    view = inflater.inflate(R.layout.fasong_biaoqing, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                case 7:
                    view = inflater.inflate(R.layout.js_biaoqin_img, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                case 8:
                    view = inflater.inflate(R.layout.chat_info, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                case 14:
                    view = inflater.inflate(R.layout.fasong_voice, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                case 15:
                    view = inflater.inflate(R.layout.jieshou_voice_root, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
                default:
                    view = inflater.inflate(R.layout.fasong_msger, parent, false);
                    mh = new MessageHolder(view, viewType);
                    break;
            }
            return mh;
        }

        /**
         * The first and last rows compare with 0 in place of a missing neighbour. For three
         * consecutive sent texts of one category, the first gets send_msg_first, the middle one
         * send_msg_zhijian and the last send_msg_last; a text with no matching neighbour gets
         * send_msg_single.
         */
        public void bindHolder(@NonNull MessageHolder holder, int position) {
            int category = categoryAt(position);
            int prevCategory = (position > 0) ? categoryAt(position - 1) : 0;
            int nextCategory = (position < messages.size() - 1) ? categoryAt(position + 1) : 0;

            switch (getItemViewType(position)) {
                case 1:
                    Msgfasong sentText = (Msgfasong) messages.get(position);
                    holder.text.setText(sentText.getContent());
                    // Text rows open the full popup menu. The content is passed on as the starting
                    // text for the edit screen.
                    holder.text.setOnClickListener(new MessageMenuListener(holder, sentText.getContent(), new int[0]));
                    if (category == prevCategory || category == nextCategory) {
                        if (category == prevCategory && category == nextCategory) {
                            holder.text.setBackgroundResource(R.drawable.send_msg_zhijian);
                        } else if (category == prevCategory) {
                            holder.text.setBackgroundResource(R.drawable.send_msg_last);
                        } else {
                            holder.text.setBackgroundResource(R.drawable.send_msg_first);
                        }
                    } else {
                        holder.text.setBackgroundResource(R.drawable.send_msg_single);
                    }
                    bindSentAvatar(category, prevCategory, holder);
                    break;
                case 2:
                    Msgsjieshou receivedText = (Msgsjieshou) messages.get(position);
                    holder.text.setText(receivedText.getContent());
                    holder.text.setOnClickListener(new MessageMenuListener(holder, receivedText.getContent(), new int[0]));
                    if (category == prevCategory || category == nextCategory) {
                        if (category == prevCategory && category == nextCategory) {
                            holder.text.setBackgroundResource(R.drawable.receive_msg_zhjian);
                        } else if (category == prevCategory) {
                            holder.text.setBackgroundResource(R.drawable.receive_msg_last);
                        } else {
                            holder.text.setBackgroundResource(R.drawable.receive_msg_first);
                        }
                    } else {
                        holder.text.setBackgroundResource(R.drawable.receive_msg_single_back);
                    }
                    bindReceivedAvatar(category, prevCategory, nextCategory, holder);
                    break;
                case 3:
                    Imgmsgfsong sentImage = (Imgmsgfsong) messages.get(position);
                    // Caches are skipped, so each bind reloads the picture from its source.
                    Glide.with(getApplicationContext()).load(sentImage.getContent()).apply(imageOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.sendPic);
                    // The fixed content "editImg" is what the picker receives as EnterName when a
                    // picture is edited.
                    holder.sendPic.setOnClickListener(new MessageMenuListener(holder, "editImg", new int[0]));
                    bindSentAvatar(category, prevCategory, holder);
                    break;
                case 4:
                    Imgjieshou receivedImage = (Imgjieshou) messages.get(position);
                    Glide.with(getApplicationContext()).load(receivedImage.getContent()).apply(imageOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.sendPic);
                    holder.sendPic.setOnClickListener(new MessageMenuListener(holder, "editImg", new int[0]));
                    bindReceivedAvatar(category, prevCategory, nextCategory, holder);
                    break;
                case 6:
                    Emotmsgfsong sentEmoji = (Emotmsgfsong) messages.get(position);
                    // Emoji are resolved by name, so the stored content is a drawable name and not
                    // a path.
                    setEmojiImage(sentEmoji.getContent(), holder);
                    holder.sendPic.setOnClickListener(new MessageMenuListener(holder, "emoji", new int[0]));
                    bindSentAvatar(category, prevCategory, holder);
                    break;
                case 7:
                    Emotmgjieshou receivedEmoji = (Emotmgjieshou) messages.get(position);
                    setEmojiImage(receivedEmoji.getContent(), holder);
                    holder.sendPic.setOnClickListener(new MessageMenuListener(holder, "emoji", new int[0]));
                    bindReceivedAvatar(category, prevCategory, nextCategory, holder);
                    break;
                case 14:
                    Voivemsgfsong sentVoice = (Voivemsgfsong) messages.get(position);
                    // Voice rows show the stored length followed by a double quote mark; for
                    // example, 12 shows as 12".
                    holder.text.setText(sentVoice.getContent() + "\"");
                    // {0} hides the first menu item for voice rows. The sent-side menu opens from
                    // the voice background, the received side from the voice details layout.
                    holder.sendPic.setOnClickListener(new MessageMenuListener(holder, "", new int[]{0}));
                    bindSentAvatar(category, prevCategory, holder);
                    break;
                case 15:
                    Voicemgjieshou receivedVoice = (Voicemgjieshou) messages.get(position);
                    holder.text.setText(receivedVoice.getContent() + "\"");
                    holder.voiceDetail.setOnClickListener(new MessageMenuListener(holder, "", new int[]{0}));
                    bindReceivedAvatar(category, prevCategory, nextCategory, holder);
                    break;
                default:
                    break;
            }
        }

        private void setEmojiImage(String emojiName, MessageHolder holder) {
            // A name starting with "emot" is looked up as a drawable in this package, and any
            // other name loads an empty string so that failOptions shows its error picture.
            // clearColorFilter drops any tint left on a reused view.
            if (emojiName.startsWith("emot")) {
                int resID = getResources().getIdentifier(emojiName, "drawable", getPackageName());
                Glide.with(getApplicationContext()).load(Integer.valueOf(resID)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.sendPic);
                holder.sendPic.clearColorFilter();
            } else {
                Glide.with(getApplicationContext()).load("").apply(failOptions).into(holder.sendPic);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        private void onMenuAction(MenuItem item, MessageHolder holder, String content) {
            // Menu items are told apart by their titles. Edits open a screen chosen by the row's
            // type under request 11 and pass the holder's adapter position as "iD", which returns
            // with the result.
            if (item.getTitle().equals(getString(R.string.edit))) {
                if (holder.getItemViewType() == 6 || holder.getItemViewType() == 7) {
                    Intent intent = new Intent(Fdsingchart_act.this, Emoicnact.class);
                    intent.putExtra("EnterName", content);
                    intent.putExtra("iD", holder.getAdapterPosition());
                    startActivityForResult(intent, 11);
                } else if ((holder.getItemViewType() == 3 || holder.getItemViewType() == 4) && checkStoragePermission()) {
                    Intent intent = new Intent(Fdsingchart_act.this, Albumact.class);
                    intent.putExtra("EnterName", content);
                    intent.putExtra("iD", holder.getAdapterPosition());
                    startActivityForResult(intent, 11);
                } else if (holder.getItemViewType() == 1 || holder.getItemViewType() == 2) {
                    Intent intent = new Intent(Fdsingchart_act.this, EditMsg.class);
                    intent.putExtra("EnterName", content);
                    intent.putExtra("iD", holder.getAdapterPosition());
                    startActivityForResult(intent, 11);
                }
            } else if (item.getTitle().equals(getString(R.string.delete))) {
                removeMessage(holder.getAdapterPosition());
            }
        }

        /**
         * A row that starts a group, because its category differs from the one before, gets 24
         * pixels of top padding. Only the last row of a group shows the contact avatar; for three
         * received rows in one category, only the first is padded and only the third shows the
         * avatar.
         */
        private void bindReceivedAvatar(int category, int prevCategory, int nextCategory, MessageHolder holder) {
            if (category != prevCategory) {
                holder.itemLayout.setPadding(0, 24, 0, 0);
            } else {
                holder.itemLayout.setPadding(0, 0, 0, 0);
            }
            if (category == nextCategory) {
                holder.picView.setImageDrawable(null);
            } else {
                Glide.with(getApplicationContext()).load(headImagePath).apply(RequestOptions.circleCropTransform()).into(holder.picView);
            }
        }

        /**
         * Same group padding as received rows. The avatar depends on the list end rather than the
         * group: only the final list item shows it, which is why appends refresh the row before
         * the new one.
         */
        private void bindSentAvatar(int category, int prevCategory, MessageHolder holder) {
            if (category != prevCategory) {
                holder.itemLayout.setPadding(0, 24, 0, 0);
            } else {
                holder.itemLayout.setPadding(0, 0, 0, 0);
            }
            if (holder.getAdapterPosition() == messages.size() - 1) {
                Glide.with(getApplicationContext()).load(headImagePath).apply(RequestOptions.circleCropTransform()).into(holder.picView);
            } else {
                holder.picView.setImageDrawable(null);
            }
        }

        /**
         * The list item is removed and announced first. The stored row is then found by position
         * in a fresh rowid query and deleted.
         */
        private void removeMessage(int position) {
            if (messages.size() > position) {
                try {
                    messages.remove(position);
                    notifyItemRemoved(position);
                    SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", MODE_PRIVATE, null);
                    Cursor rowIdCursor = db.rawQuery("Select rowid from " + "Tbl" + tableId, null);
                    // The stored row is chosen by its position in the rowid query: one before the
                    // removed list index, since the header item has no row.
                    if (rowIdCursor.moveToPosition(position - 1)) {
                        String rowId = rowIdCursor.getString(rowIdCursor.getColumnIndex("rowid"));
                        db.delete("Tbl" + tableId, "rowid=?", new String[]{rowId});
                    }
                    rowIdCursor.close();
                    db.close();
                } catch (ArrayIndexOutOfBoundsException e) {

                }
            }
        }

        /**
         * Each view type fills only the fields its layout has, and the other fields stay null.
         * bindHolder touches only the fields that belong to the row's own type.
         */
        class MessageHolder extends RecyclerView.ViewHolder {
            private View itemLayout;
            private ImageView picView;
            private TextView text;
            private ImageView sendPic;
            private LinearLayout voiceDetail;

            private MessageHolder(View v, int vt) {
                super(v);
                this.itemLayout = v;
                if (vt == 1) {
                    this.picView = v.findViewById(R.id.PrPic);
                    this.text = v.findViewById(R.id.msgfasong);
                }
                if (vt == 2) {
                    this.picView = v.findViewById(R.id.PrPic);
                    this.text = v.findViewById(R.id.msgfasong);
                }
                if (vt == 3) {
                    this.sendPic = v.findViewById(R.id.SendPicImg);
                    this.picView = v.findViewById(R.id.PrPic);
                }
                if (vt == 4) {
                    this.sendPic = v.findViewById(R.id.SendPicImg);
                    this.picView = v.findViewById(R.id.PrPic);
                }
                if (vt == 6) {
                    this.sendPic = v.findViewById(R.id.SendPicImg);
                    this.picView = v.findViewById(R.id.PrPic);
                }
                if (vt == 7) {
                    this.sendPic = v.findViewById(R.id.SendPicImg);
                    this.picView = v.findViewById(R.id.PrPic);
                }
                if (vt == 14) {
                    this.picView = v.findViewById(R.id.PrPic);
                    this.text = v.findViewById(R.id.time_edit_view);
                    this.sendPic = v.findViewById(R.id.voiceBg);
                }
                if (vt == 15) {
                    this.picView = v.findViewById(R.id.PrPic);
                    this.text = v.findViewById(R.id.time_edit_view);
                    this.voiceDetail = v.findViewById(R.id.voice_detial);
                }
            }
        }

        /**
         * Opens the row's popup menu. It captures the holder, whose current adapter position is
         * read only when an item is picked, and the content to hand to the edit screen.
         */
        class MessageMenuListener implements View.OnClickListener {
            final MessageHolder holder;
            final String content;
            // indexes of popup menu items to hide
            int[] hiddenItems;

            public MessageMenuListener(MessageHolder holder, String content, int[] hiddenItems) {
                this.holder = holder;
                this.content = content;
                this.hiddenItems = hiddenItems;
            }

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Fdsingchart_act.this, v);
                popup.getMenuInflater().inflate(R.menu.menu_sigle_item, popup.getMenu());
                for (int hidden : hiddenItems) {
                    // Each entry is an index into the inflated menu, so it must be below the
                    // menu's item count.
                    popup.getMenu().getItem(hidden).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onMenuAction(item, holder, content);
                        // Returning true marks the click as handled.
                        return true;
                    }
                });
                popup.show();
            }
        }
    }
}
