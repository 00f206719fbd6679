/*
 * Shows one group chat, loading its title, picture, members and message history from the local
 * SQLite database Professionfkmgchart.db, and keeps the in-memory messages list and the table
 * Tbl<tableId> in the same row order. The user sends text, gallery images or emoji images either
 * as themselves through sendMessage or as a member picked in Grouppeopleact through sendAsPeer;
 * each send writes a row, appends an item and notifies ChatAdapter. After a send as the user,
 * delayed runnables on handler insert scripted replies from the last picked member. ChatAdapter
 * picks a layout for each item type and chooses bubble shapes, names and avatars from the
 * neighbouring items, and its popup menus edit or delete by matching the adapter position to the
 * cursor position. onActivityResult routes picker and editor results by request and result code.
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
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.obvotra.Professionfkmgchart.ExhibitImg;
import com.obvotra.Professionfkmgchart.R;
import com.obvotra.Professionfkmgchart.utl.AllmDate;
import com.obvotra.Professionfkmgchart.utl.Datatype;
import com.obvotra.Professionfkmgchart.utl.Emotmggpsend;
import com.obvotra.Professionfkmgchart.utl.Grouppeoplemod;
import com.obvotra.Professionfkmgchart.utl.Imgmggpjieshou;
import com.obvotra.Professionfkmgchart.utl.Imgmsggpsend;
import com.obvotra.Professionfkmgchart.utl.InitAdxadvice;
import com.obvotra.Professionfkmgchart.utl.JsemotgpMd;
import com.obvotra.Professionfkmgchart.utl.Msggojieshou;
import com.obvotra.Professionfkmgchart.utl.Msggpsend;
import com.obvotra.Professionfkmgchart.utl.Opratutil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Every database step opens Professionfkmgchart.db, does its work and closes it again, so no
 * connection is held between calls or across the delayed replies.
 */
public class FakeChatGroupNew extends AppCompatActivity {

    private EditText inputEdit;
    private ImageView sendButton;
    private RecyclerView chatRecycler;

    private TextView nameText;
    private ImageView avatarImg;
    private LinearLayout toolbar;
    /**
     * Editor shared by setImgIndex; each write is applied with apply().
     */
    private SharedPreferences.Editor prefsEditor;
    private ImageView sendLeftButton;
    private String chatName;
    private String headImageUrl;
    /**
     * Gets a RoundedCorners(50) transform in onCreate and is then used for the image bubbles of
     * view types 3 and 4.
     */
    private RequestOptions requestOptions = new RequestOptions();
    private ImageView emojiButton;

    /**
     * Selects what sendMessage and sendAsPeer write: 0 is the typed text, 1 is pendingImgPath as a
     * gallery image and 3 is pendingImgPath as an emoji image. It is reset to 0 after every send
     * and whenever text is typed.
     */
    private int sendMode = 0;
    /**
     * Counts sendMessage calls in this activity instance only; it is not stored, so the reply
     * rhythm restarts when the screen is reopened. The delayed runnables read it when they run,
     * not when they were posted.
     */
    private int sendCount = 0;
    /**
     * Image path last returned by ExhibitImg under the extra img, used by the next image or emoji
     * send.
     */
    private String pendingImgPath = "";
    /**
     * Index into members of the member chosen last in Grouppeopleact; it starts at 0, so automatic
     * replies come from the first loaded member until another one is picked.
     */
    private int peerUid = 0;

    /**
     * Four fixed replies to image and emoji sends, picked with a random number % 4, so the list
     * needs at least four entries.
     */
    private List<String> autoReplyTexts = new ArrayList<>();
    /**
     * Four drawable URIs sent back in turn as image replies; the position of the next one is kept
     * in preferences under gpreimg.
     */
    private List<String> backgroundImages = new ArrayList<>();
    /**
     * Filled from R.array.revitxts; text replies index it with nextInt(30) % 10, which gives 0 to
     * 9, so the array needs at least ten entries.
     */
    private List<String> replyTexts = new ArrayList<>();

    /**
     * Created on the main thread along with the activity, so posted replies run on the UI thread
     * and can touch the adapter directly.
     */
    private Handler handler = new Handler();
    /**
     * Selects the per-chat tables Tbl<tableId> for messages and UTbl<tableId> for members, and the
     * WhatsChart row with this TableID.
     */
    private int tableId;
    /**
     * Group members in UTbl read order; the Uid stored with a message row is used directly as an
     * index into this list.
     */
    private List<Datatype> members = new ArrayList<>();
    /**
     * Adapter data; position i is taken to match row i of an unordered select on Tbl<tableId>, and
     * the delete and edit paths rely on that.
     */
    private List<Datatype> messages = new ArrayList<>();
    private RecyclerView.Adapter chatAdapter;
    /**
     * Used by showEmot for names that do not start with emot: the load_fail drawable is shown when
     * the load fails, with no disk or memory caching.
     */
    private RequestOptions fallbackOptions = new RequestOptions().error(R.drawable.load_fail).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).priority(Priority.HIGH);
    /**
     * Preferences file reimg; here it holds only the position of the next reply image.
     */
    private SharedPreferences prefs;

    private AdView adView;
    private RelativeLayout adContainer;

    private ImageView galleryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatsmn_gp);

        // Preferences must be ready before any reply runnable calls getImgIndex.
        prefs = getSharedPreferences("reimg", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Runs after setContentView because initAd looks up the banner container in the inflated
        // layout.
        initAd();
        initData();

        autoReplyTexts.add("It's nice picture!");
        autoReplyTexts.add("Would you like to send another one?");
        autoReplyTexts.add("I'm already fascinated.");
        autoReplyTexts.add("How can you be so naughty?");

        chatRecycler = findViewById(R.id.FakeChatRecyclerView);
        inputEdit = findViewById(R.id.sendText);
        sendButton = findViewById(R.id.sendBtn);
        // Asks for storage access as soon as the screen opens; the result is ignored here and
        // checked again on each gallery or avatar tap.
        checkStoragePermission();
        sendLeftButton = findViewById(R.id.sendleftBtn);
        toolbar = findViewById(R.id.toolbar3);
        nameText = findViewById(R.id.NameTxt);
        avatarImg = findViewById(R.id.myImg);
        emojiButton = findViewById(R.id.sendEmojiBtn);
        galleryButton = findViewById(R.id.galleryBtn);
        // Tapping the header avatar picks a new group picture from Albumact under request 3;
        // onActivityResult then passes the Tximg extra to updateHeadImage.
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    startActivityForResult(new Intent(FakeChatGroupNew.this, Albumact.class), 3);
                    InitAdxadvice.getInstance().showAd(FakeChatGroupNew.this, "group_head");
                }
            }
        });

        // Gallery picks use request 4; the result opens ExhibitImg, and the image is later sent
        // either as the user or as a chosen member.
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    startActivityForResult(new Intent(FakeChatGroupNew.this, Albumact.class), 4);
                    InitAdxadvice.getInstance().showAd(FakeChatGroupNew.this, "group_pic");
                }
            }
        });
        requestOptions = requestOptions.transform(new RoundedCorners(50));
        // When the bottom edge of the list moves, for example when the soft keyboard opens or
        // closes, the list scrolls back to the item that was last fully visible, so the visible
        // end of the chat stays on screen.
        chatRecycler.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Integer lastVisiblePosition = chatRecycler.getLayoutManager() != null ? ((LinearLayoutManager) chatRecycler.getLayoutManager()).findLastCompletelyVisibleItemPosition() : null;
                if (bottom != oldBottom)
                    chatRecycler.scrollToPosition(lastVisiblePosition);
            }
        });

        // Tells RecyclerView that item changes do not change the size of the list view itself, so
        // inserts do not force a relayout of the parent.
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Emoji picks come back under request 8 and are routed through ExhibitImg with sendMode 3.
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FakeChatGroupNew.this, Emoicnact.class), 8);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Empty input hides both send buttons; any text shows them and sets sendMode to 0, so
        // typed text is always sent as a text message even after an image was picked.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    sendButton.setVisibility(View.GONE);
                    sendLeftButton.setVisibility(View.GONE);
                    if (sendMode == 1) {
                    }
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    sendLeftButton.setVisibility(View.VISIBLE);
                    sendMode = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clicking a non-empty field swaps the hint, and 3 seconds later Enter message is restored
        // if the field has been emptied by then.
        inputEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(inputEdit.getText().toString())) {
                    inputEdit.setHint("Type a message...");
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if ("".equals(inputEdit.getText().toString())) {
                                inputEdit.setHint("Enter message");
                            }
                        }
                    }, 3000);
                }
            }
        });

        // The second send button sends the typed text as a group member: Grouppeopleact gets the
        // table id, and its result under request 10 sets peerUid and calls sendAsPeer.
        sendLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FakeChatGroupNew.this, Grouppeopleact.class);
                i.putExtra("TblID", tableId);
                startActivityForResult(i, 10);
            }
        });

        // Without extras tableId stays 0 and nothing is loaded, so the list starts empty.
        if (getIntent().getExtras() != null) {
            // A missing TableId defaults to 1.
            tableId = getIntent().getIntExtra("TableId", 1);
            SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            Cursor c = db.rawQuery("Select * from WhatsChart where TableID = ?", new String[]{String.valueOf(tableId)});
            c.moveToFirst();
            // Column 0 of the WhatsChart row is shown as the chat name and column 2 is used as the
            // group picture.
            chatName = c.getString(0);
            headImageUrl = c.getString(2);
            // Remember to close cursor after do not use it
            c.close();
            db.close();
            // Circle-cropped and never cached, so a file changed at the same path still shows its
            // new content.
            Glide.with(FakeChatGroupNew.this).load(headImageUrl).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(avatarImg);

            nameText.setText(chatName);
            // Members must be loaded first, because loadMessages resolves the Uid of each member
            // row through members.
            loadMembers();
            loadMessages();
        }

        // The adapter is attached only after loading, so the first layout already has the full
        // history, and the list starts scrolled to the newest item.
        chatAdapter = new ChatAdapter();
        chatRecycler.setAdapter(chatAdapter);
        chatRecycler.scrollToPosition(messages.size() - 1);
    }

    private void initData() {
        replyTexts = loadReplyTexts();

        backgroundImages.add("android.resource://" + getPackageName() + "/" + R.drawable.reply_pic1);
        backgroundImages.add("android.resource://" + getPackageName() + "/" + R.drawable.reply_pic2);
        backgroundImages.add("android.resource://" + getPackageName() + "/" + R.drawable.reply_pic3);
        backgroundImages.add("android.resource://" + getPackageName() + "/" + R.drawable.reply_pic4);
    }

    /**
     * Position in backgroundImages of the next image reply, or 0 when nothing has been stored yet.
     */
    private int getImgIndex() {
        return prefs.getInt("gpreimg", 0);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so an immediate
     * getImgIndex already sees the new value.
     */
    private void setImgIndex(int index) {
        prefsEditor.putInt("gpreimg", index);
        prefsEditor.apply();
    }

    /**
     * Copies the string array into a mutable list and keeps the resource order.
     */
    private List<String> loadReplyTexts() {
        List<String> defaultTexts = new ArrayList<>();

        String[] texts = getResources().getStringArray(R.array.revitxts);
        for (String text : texts) {
            defaultTexts.add(text);
        }
        return defaultTexts;
    }

    /**
     * Rebuilds messages from Tbl<tableId> in cursor order, creating the table first so that a new
     * chat reads as empty. Rows with Uid -1 belong to the user and rows with Uid 0 or more belong
     * to a member; a Datatype not handled for that side adds nothing. Example: the row (2, "hi",
     * 2) becomes a Msggojieshou with the name and picture of members.get(2).
     */
    private void loadMessages() {
        SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + tableId + "(Uid INT,Msgfasong String,Datatype INT);");
        Cursor c = db.rawQuery("Select * from Tbl" + tableId, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            if (c.getInt(0) == -1) {//me
                if (c.getInt(2) == 1) {
                    //0:uid, 1:msg, 2:Datatype: 1 is me, 2 is others
                    messages.add(new Msggpsend(c.getString(1)));
                } else if (c.getInt(2) == 3) {//img
                    messages.add(new Imgmsggpsend(c.getString(1)));
                } else if (c.getInt(2) == 5) {//date
                    messages.add(new AllmDate(c.getString(1)));
                } else if (c.getInt(2) == 6) {
                    messages.add(new Emotmggpsend(c.getString(1)));
                }
            } else if (c.getInt(0) > -1) {
                // The member is looked up by list index, so the Uid must be below members.size().
                Grouppeoplemod sender = (Grouppeoplemod) members.get(c.getInt(0));
                if (c.getInt(2) == 2)
                    messages.add(new Msggojieshou(c.getInt(0), c.getString(1), sender.getName(), sender.getPicUri()));
                else if (c.getInt(2) == 4)
                    messages.add(new Imgmggpjieshou(c.getInt(0), c.getString(1), sender.getName(), sender.getPicUri()));
                else if (c.getInt(2) == 7) {
                    messages.add(new JsemotgpMd(c.getInt(0), c.getString(1), sender.getName(), sender.getPicUri()));
                }
            }
            c.moveToNext();
        }
        c.close();
        db.close();
    }

    /**
     * Reads every row of UTbl<tableId> in table order and creates the table if it is missing. Only
     * the name column nmmzview and PicUri are kept, so list positions follow the read order.
     */
    private void loadMembers() {
        SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);

        // Uid autoincrements and is the key of the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + tableId + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,nmmzview String,PicUri String,isDel INT,unique(Uid));");
        Cursor c = db.rawQuery("Select * from UTbl" + tableId, null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            members.add(new Grouppeoplemod(c.getString(1), c.getString(2)));
            c.moveToNext();
        }
        c.close();
        db.close();
    }

    /**
     * Shows the new group picture in the header at once, keeps headImageUrl in step, writes the
     * path to the MsgPic column of this chat's WhatsChart row, then rebinds all items. The table
     * id is appended to the where clause as an int, so no argument array is needed.
     */
    private void updateHeadImage(String path) {
        Glide.with(FakeChatGroupNew.this).load(path).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(avatarImg);
        headImageUrl = path;

        SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
        ContentValues cv = new ContentValues();
        cv.put("MsgPic", path);

        String selection2 = "TableID=" + tableId;
        db.update("WhatsChart", cv, selection2, null);
        db.close();
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Bound from the layout as a click handler; it closes the screen.
     */
    public void backact(View view) {
        finish();
    }

    /**
     * Handles a send as the user. The order is: count the send, write the row for the current
     * sendMode, stamp LastMsgDate on the WhatsChart row, append and show the item, schedule
     * replies from members.get(peerUid), and finally clear the input and sendMode. Clearing the
     * text fires the TextWatcher, which hides the send buttons again.
     */
    private void sendMessage() {
        sendCount++;
        SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
        // Mode 0 stores Datatype 1, mode 1 stores Datatype 3 and mode 3 stores Datatype 6, all
        // with Uid -1; any other mode writes no message row but still stamps the date and
        // notifies.
        if (sendMode == 0) {
            ContentValues cv = new ContentValues();
            cv.put("Uid", -1);
            cv.put("Msgfasong", inputEdit.getText().toString());
            cv.put("Datatype", 1);
            db.insert("Tbl" + tableId, null, cv);
            messages.add(new Msggpsend(inputEdit.getText().toString()));
        } else if (sendMode == 1) {//img
            // sqlEscapeString quotes the path and doubles any embedded quotes, so a path with an
            // apostrophe still forms one valid literal.
            db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES( -1," + DatabaseUtils.sqlEscapeString(pendingImgPath) + ",3" + ");");
            messages.add(new Imgmsggpsend(pendingImgPath));
            toolbar.setVisibility(View.VISIBLE);
        } else if (sendMode == 3) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES( -1," + DatabaseUtils.sqlEscapeString(pendingImgPath) + ",6" + ");");
            messages.add(new Emotmggpsend(pendingImgPath));
        }
        // The timestamp is stored as text in the form yyyy-MM-dd HH:mm:ss, using the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ContentValues cv = new ContentValues();
        cv.put("LastMsgDate", sdf.format(new Date()));
        db.update("WhatsChart", cv, "TableID=?", new String[]{String.valueOf(tableId)});
        db.close();
        // The previous last item is rebound too, because its bubble shape depends on whether the
        // new item comes from the same sender.
        chatAdapter.notifyItemInserted(messages.size() - 1);
        chatAdapter.notifyItemChanged(messages.size() - 2);
        chatRecycler.scrollToPosition(messages.size() - 1);
        // Captured as final, so the delayed replies keep the member chosen now even if peerUid
        // changes before they run.
        final Grouppeoplemod peer = (Grouppeoplemod) members.get(peerUid);

        // Text sends get one text reply after 2 seconds. On the 3rd, 9th, 15th send and so on
        // (sendCount % 6 == 3), an image reply comes first and a text reply follows it.
        if (sendMode == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                    if (sendCount % 6 == 3) {
                        // Cycles through the four images: a stored index of 3 picks the fourth URI
                        // and resets the index to 0; any lower index moves up by one.
                        String imgPath = backgroundImages.get(getImgIndex());
                        if (getImgIndex() < backgroundImages.size() - 1)
                            setImgIndex(getImgIndex() + 1);
                        else setImgIndex(0);
                        db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(imgPath) + ",4" + ");");
                        messages.add(new Imgmggpjieshou(peerUid, imgPath, peer.getName(), peer.getPicUri()));

                        // nextInt(30) % 10 gives 0 to 9; for example a draw of 23 selects
                        // replyTexts entry 3.
                        String text = replyTexts.get(new Random().nextInt(30) % 10);
                        db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(text) + ",2" + ");");
                        messages.add(new Msggojieshou(peerUid, text, peer.getName(), peer.getPicUri()));
                        // Two items were appended at once, so both are announced together and the
                        // item before them is rebound for its bubble shape.
                        chatAdapter.notifyItemRangeInserted(messages.size() - 2, 2);
                        chatAdapter.notifyItemChanged(messages.size() - 3);
                        chatRecycler.scrollToPosition(messages.size() - 1);
                    } else {
                        String text = replyTexts.get(new Random().nextInt(30) % 10);
                        db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(text) + ",2" + ");");
                        messages.add(new Msggojieshou(peerUid, text, peer.getName(), peer.getPicUri()));
                        chatAdapter.notifyItemInserted(messages.size() - 1);
                        chatAdapter.notifyItemChanged(messages.size() - 2);
                        chatRecycler.scrollToPosition(messages.size() - 1);
                    }
                    db.close();
                }
            }, 2000);
        } else if (sendMode == 1) {
            // Image sends get one reply after 1.5 seconds: a text from autoReplyTexts while
            // sendCount % 5 is 0 to 3, and an image from backgroundImages on the 4th, 9th, 14th
            // send and so on. Example: sendCount 9 gives 9 % 5 = 4, so the reply is an image.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                    int random = new Random().nextInt(20);
                    if (sendCount % 5 < 4) {
                        String reply = autoReplyTexts.get(random % 4);
                        db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(reply) + ",2" + ");");
                        messages.add(new Msggojieshou(peerUid, reply, peer.getName(), peer.getPicUri()));
                    } else {
                        String imgPath = backgroundImages.get(getImgIndex());
                        if (getImgIndex() < backgroundImages.size() - 1)
                            setImgIndex(getImgIndex() + 1);
                        else setImgIndex(0);
                        db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(imgPath) + ",4" + ");");
                        messages.add(new Imgmggpjieshou(peerUid, imgPath, peer.getName(), peer.getPicUri()));
                    }
                    chatAdapter.notifyItemInserted(messages.size() - 1);
                    chatAdapter.notifyItemChanged(messages.size() - 2);
                    chatRecycler.scrollToPosition(messages.size() - 1);
                    db.close();
                }
            }, 1500);
        } else if (sendMode == 3) {
            // Emoji sends always get one text reply from autoReplyTexts after 1.5 seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                    String reply = autoReplyTexts.get((new Random()).nextInt(20) % 4);
                    db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(reply) + ",2" + ");");
                    messages.add(new Msggojieshou(peerUid, reply, peer.getName(), peer.getPicUri()));
                    chatAdapter.notifyItemInserted(messages.size() - 1);
                    chatAdapter.notifyItemChanged(messages.size() - 2);
                    chatRecycler.scrollToPosition(messages.size() - 1);
                    db.close();
                }
            }, 1500);
        }

        // From the 16th send in this session on, every send also schedules the fixed call request
        // 1.5 seconds later, on top of the mode's own reply.
        if (sendCount > 15) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                    String reply = "Call me by voice or video";
                    db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(reply) + ",2" + ");");
                    messages.add(new Msggojieshou(peerUid, reply, peer.getName(), peer.getPicUri()));
                    chatAdapter.notifyItemInserted(messages.size() - 1);
                    chatAdapter.notifyItemChanged(messages.size() - 2);
                    chatRecycler.scrollToPosition(messages.size() - 1);
                    db.close();
                }
            }, 1500);
        }
        inputEdit.setText("");
        sendMode = 0;
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the current input or pendingImgPath as members.get(peerUid) with the same steps as
     * sendMessage. Rows use the member's Uid, with Datatype 2 for text, 4 for an image and 7 for
     * an emoji. No reply is scheduled and sendCount is left unchanged.
     */
    private void sendAsPeer() {
        SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
        final Grouppeoplemod peer = (Grouppeoplemod) members.get(peerUid);
        if (sendMode == 0) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(inputEdit.getText().toString()) + ",2" + ");");
            messages.add(new Msggojieshou(peerUid, inputEdit.getText().toString(), peer.getName(), peer.getPicUri()));
        } else if (sendMode == 1) {//img
            db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(pendingImgPath) + ",4" + ");");
            messages.add(new Imgmggpjieshou(peerUid, pendingImgPath, peer.getName(), peer.getPicUri()));
        } else if (sendMode == 3) {
            db.execSQL("INSERT INTO Tbl" + tableId + " (Uid, Msgfasong, Datatype) VALUES(" + peerUid + "," + DatabaseUtils.sqlEscapeString(pendingImgPath) + ",7" + ");");
            messages.add(new JsemotgpMd(peerUid, pendingImgPath, peer.getName(), peer.getPicUri()));
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        ContentValues cv = new ContentValues();
        cv.put("LastMsgDate", sdf.format(new Date()));
        db.update("WhatsChart", cv, "TableID=?", new String[]{String.valueOf(tableId)});
        db.close();
        chatAdapter.notifyItemInserted(messages.size() - 1);
        chatAdapter.notifyItemChanged(messages.size() - 2);
        chatRecycler.scrollToPosition(messages.size() - 1);
        inputEdit.setText("");
        sendMode = 0;
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Adapter over messages. View types are the items' getTypeCode values, and bubble shapes come
     * from the getCategory value (and, for member items, getStatus) of the items directly above
     * and below.
     */
    private class ChatAdapter extends RecyclerView.Adapter {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((MessageHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Removes one item and announces it; positions at or past the end are ignored.
         */
        void removeItem(int position) {
            if (messages.size() > position) {
                try {
                    messages.remove(position);
                    notifyItemRemoved(position);
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position).getTypeCode();
        }

        /**
         * Value compared between neighbours to decide whether items belong to the same run.
         */
        public int getSenderAt(int i) {
            return messages.get(i).getCategory();
        }

        /**
         * Compared with a member item's getIndex to tell members apart within a run.
         */
        public int memberIndexAt(int position) {
            return messages.get(position).getStatus();
        }

        /**
         * Maps each known view type to its layout. Any other type gets the type 1 layout, but
         * MessageHolder looks up views only for the six listed types and bindHolder has no case
         * for it, so such a row is inflated and left unbound.
         */
        @NonNull
        public MessageHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case 1:
                    return new MessageHolder(inflater.inflate(R.layout.msger_fs_gp_item, parent, false), viewType);
                case 2:
                    return new MessageHolder(inflater.inflate(R.layout.msg_js_gp, parent, false), viewType);
                case 3:
                    return new MessageHolder(inflater.inflate(R.layout.img_fs_gp_item, parent, false), viewType);
                case 4:
                    return new MessageHolder(inflater.inflate(R.layout.imgs_receive_z, parent, false), viewType);
                case 6:
                    return new MessageHolder(inflater.inflate(R.layout.bq_fs_gp, parent, false), viewType);
                case 7:
                    return new MessageHolder(inflater.inflate(R.layout.bqs_js_z, parent, false), viewType);
            }
            return new MessageHolder(inflater.inflate(R.layout.msger_fs_gp_item, parent, false), viewType);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void bindHolder(@NonNull MessageHolder holder, int position) {
            // Neighbour categories default to 0 at either end of the list.
            int currUser = getSenderAt(position);
            int prevUser = position > 0 ? getSenderAt(position - 1) : 0;
            int nextUser = position < messages.size() - 1 ? getSenderAt(position + 1) : 0;

            switch (getItemViewType(position)) {
                case 1: {
                    Msggpsend msg = (Msggpsend) messages.get(position);
                    holder.msgView.setText(msg.getContent());
                    holder.msgView.setOnClickListener(new TextMenuListener(holder, msg, new int[]{1}));
                    // For the user's text, a run is a sequence of consecutive items with equal
                    // category. Single and first bubbles get 30 px top padding to separate runs,
                    // last ones get none, and middle ones keep whatever padding they had. Example:
                    // categories 2,1,1,1,2 make the three 1s first, middle and last.
                    if (currUser != prevUser && currUser != nextUser) {
                        holder.msgView.setBackgroundResource(R.drawable.send_msg_single);
                        holder.rowView.setPadding(0, 30, 0, 0);
                    }
                    // start of a multi-message block
                    else if (currUser != prevUser) {
                        holder.msgView.setBackgroundResource(R.drawable.send_msg_first);
                        holder.rowView.setPadding(0, 30, 0, 0);
                    }
                    // same person sending multiple messages
                    else if (currUser == prevUser && currUser == nextUser) {
                        holder.msgView.setBackgroundResource(R.drawable.send_msg_zhijian);
                    }
                    // end of block
                    else {
                        holder.msgView.setBackgroundResource(R.drawable.send_msg_last);
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }
                    break;
                }
                case 2: {
                    Msggojieshou msg = (Msggojieshou) messages.get(position);
                    holder.msgView.setText(msg.getContent());
                    int currUid = msg.getIndex();
                    // Member index of the row above and below, or -1 past either end.
                    int prevUid = position > 0 ? memberIndexAt(position - 1) : -1;
                    int nextUid = position < messages.size() - 1 ? memberIndexAt(position + 1) : -1;
                    holder.msgView.setOnClickListener(new ReceiveMenuListener(holder, msg));
                    // A member bubble belongs to a run when a neighbour matches its category and a
                    // neighbour matches its member index. Inside a run only the first bubble shows
                    // the name and only the last shows the avatar; a single bubble shows both.
                    if ((currUser == prevUser || currUser == nextUser) && (currUid == prevUid || currUid == nextUid)) {
                        if (currUser == prevUser && currUser == nextUser && currUid == prevUid && currUid == nextUid) {
                            holder.msgView.setBackgroundResource(R.drawable.receive_msg_zhjian);
                            holder.nameView.setVisibility(View.GONE);
                            holder.avatarView.setImageDrawable(null);
                        }
                        // same member as the previous message: end of block
                        else if (currUser == prevUser && currUid == prevUid) {
                            holder.msgView.setBackgroundResource(R.drawable.receive_msg_last);
                            Glide.with(FakeChatGroupNew.this).load(msg.getSenderPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatarView);
                            holder.nameView.setVisibility(View.GONE);
                        }
                        // start of block
                        else {
                            holder.msgView.setBackgroundResource(R.drawable.receive_msg_first);
                            holder.nameView.setVisibility(View.VISIBLE);
                            holder.nameView.setText(msg.getSenderName());
                            holder.avatarView.setImageDrawable(null);
                        }
                    } else {
                        holder.msgView.setBackgroundResource(R.drawable.receive_msg_single_back);
                        Glide.with(FakeChatGroupNew.this).load(msg.getSenderPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatarView);
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(msg.getSenderName());
                    }
                    break;
                }
                case 3: {
                    Imgmsggpsend msg = (Imgmsggpsend) messages.get(position);
                    Glide.with(FakeChatGroupNew.this).load(msg.getContent()).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.sendPicView);
                    holder.sendPicView.setOnClickListener(new ImageMenuListener(holder));
                    // Image rows vary only their top padding: 30 when neither neighbour shares
                    // their category, otherwise 0.
                    if (currUser != prevUser && currUser != nextUser) {
                        holder.rowView.setPadding(0, 30, 0, 0);
                    }
                    // start of a multi-message block
                    else if (currUser != prevUser) {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }
                    // same person sending multiple messages
                    else if (currUser == prevUser && currUser == nextUser) {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }
                    // end of block
                    else {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }

                    break;
                }
                case 4: {
                    Imgmggpjieshou msg = (Imgmggpjieshou) messages.get(position);
                    Glide.with(FakeChatGroupNew.this).load(msg.getContent()).apply(requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.sendPicView);
                    int currUid = msg.getIndex();
                    int prevUid = position > 0 ? memberIndexAt(position - 1) : -1;
                    int nextUid = position < messages.size() - 1 ? memberIndexAt(position + 1) : -1;
                    holder.sendPicView.setOnClickListener(new ImageMenuListener(holder));
                    // same person sending multiple messages
                    if (currUser == prevUser && currUid == prevUid) {
                        holder.nameView.setVisibility(View.GONE);
                        if (currUser == nextUser && currUid == nextUid) {
                            holder.avatarView.setImageDrawable(null);
                        } else {
                            Glide.with(FakeChatGroupNew.this).load(msg.getSenderPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatarView);
                        }
                    }
                    // start of a multi-message block
                    else {
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(msg.getSenderName());
                        if (currUser == nextUser && currUid == nextUid) {
                            holder.avatarView.setImageDrawable(null);
                        } else {
                            Glide.with(FakeChatGroupNew.this).load(msg.getSenderPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatarView);
                        }
                    }
                    break;
                }
                case 6: {
                    Emotmggpsend msg = (Emotmggpsend) messages.get(position);
                    showEmot(msg.getContent(), holder);
                    // The user's emoji rows get 30 top padding only when neither neighbour shares
                    // their category.
                    if (currUser != prevUser && currUser != nextUser) {
                        holder.rowView.setPadding(0, 30, 0, 0);
                    }
                    // same person sending multiple messages
                    else if (currUser == prevUser && currUser == nextUser) {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }
                    // start or end of block
                    else {
                        holder.rowView.setPadding(0, 0, 0, 0);
                    }
                    holder.sendPicView.setOnClickListener(new ImageMenuListener(holder));
                    break;
                }
                case 7: {
                    JsemotgpMd msg = (JsemotgpMd) messages.get(position);
                    showEmot(msg.getContent(), holder);
                    int currUid = msg.getIndex();
                    int prevUid = position > 0 ? memberIndexAt(position - 1) : -1;
                    int nextUid = position < messages.size() - 1 ? memberIndexAt(position + 1) : -1;
                    holder.sendPicView.setOnClickListener(new ImageMenuListener(holder));
                    // same person sending multiple messages
                    if (currUser == prevUser && currUid == prevUid) {
                        holder.nameView.setVisibility(View.GONE);
                        if (currUser == nextUser && currUid == nextUid) {
                            holder.avatarView.setImageDrawable(null);
                        } else {
                            Glide.with(FakeChatGroupNew.this).load(msg.getSenderPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatarView);
                        }
                    }
                    // start of a multi-message block
                    else {
                        holder.nameView.setVisibility(View.VISIBLE);
                        holder.nameView.setText(msg.getSenderName());
                        if (currUser == nextUser && currUid == nextUid) {
                            holder.avatarView.setImageDrawable(null);
                        } else {
                            Glide.with(FakeChatGroupNew.this).load(msg.getSenderPic()).apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.avatarView);
                        }
                    }

                    break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Emoji content is a drawable name. Names starting with emot are resolved with
         * getIdentifier in this package and loaded by resource id, and clearColorFilter removes
         * any tint left on a recycled view. Any other content loads an empty path with
         * fallbackOptions.
         */
        private void showEmot(String emojiName, MessageHolder holder) {
            if (emojiName.startsWith("emot")) {
                int resID;
                resID = getResources().getIdentifier(emojiName, "drawable", getPackageName());
                Glide.with(getApplicationContext())
                        .load(Integer.valueOf(resID)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true)).into(holder.sendPicView);
                holder.sendPicView.clearColorFilter();
            } else {
                Glide.with(getApplicationContext()).load("").apply(fallbackOptions).into(holder.sendPicView);
            }

        }

        /**
         * Holds only the views that its layout type uses; fields for other types stay null, so
         * bindHolder must touch only the fields set for that view type.
         */
        class MessageHolder extends RecyclerView.ViewHolder {
            private ImageView sendPicView;

            private ImageView avatarView;
            private TextView nameView;
            private TextView msgView;
            /**
             * The whole row, used by bindHolder to set top padding on the user's text, image and
             * emoji rows.
             */
            private View rowView;

            private MessageHolder(View v, int viewType) {
                super(v);
                if (viewType == 7) {
                    sendPicView = v.findViewById(R.id.SendPicImg);
                    avatarView = v.findViewById(R.id.PrPic);
                    nameView = v.findViewById(R.id.people_name);
                }
                if (viewType == 1) {
                    msgView = v.findViewById(R.id.msgfasong);
                    rowView = v;
                }
                if (viewType == 6) {
                    sendPicView = v.findViewById(R.id.SendPicImg);
                    rowView = v;
                }
                if (viewType == 3) {
                    sendPicView = v.findViewById(R.id.SendPicImg);
                    rowView = v;
                }
                if (viewType == 2) {
                    avatarView = v.findViewById(R.id.PrPic);
                    msgView = v.findViewById(R.id.receiveMsg);
                    nameView = v.findViewById(R.id.people_name);
                }
                if (viewType == 4) {
                    sendPicView = v.findViewById(R.id.SendPicImg);
                    avatarView = v.findViewById(R.id.PrPic);
                    nameView = v.findViewById(R.id.people_name);
                }
            }

        }

        /**
         * Popup for image and emoji items, with the first two menu entries hidden; choosing any
         * remaining entry deletes the item.
         */
        class ImageMenuListener implements View.OnClickListener {
            final MessageHolder holder;

            ImageMenuListener(MessageHolder h) {
                holder = h;
            }

            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_group_item, popup.getMenu());
                popup.getMenu().getItem(0).setVisible(false);
                popup.getMenu().getItem(1).setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                        // Row ids are selected in table order and the cursor is moved to the
                        // adapter position, so the list and the table must hold the same rows in
                        // the same order for the right row to be deleted. A position outside the
                        // cursor deletes nothing from the table.
                        Cursor c = db.rawQuery("Select rowid from Tbl" + tableId, null);
                        if (c.moveToPosition(holder.getAdapterPosition())) {
                            String rowId = c.getString(c.getColumnIndex("rowid"));
                            db.delete("Tbl" + tableId, "rowid=?", new String[]{rowId});
                        }
                        // Remember to close cursor after do not use it
                        c.close();
                        db.close();
                        // The list item is removed after the table row, so the two stay aligned.
                        removeItem(holder.getAdapterPosition());
                        return true;
                    }
                });
                popup.show();

            }
        }

        /**
         * Popup for the user's text items. The menu entries listed in indices are hidden, and
         * bindHolder hides entry 1. Edit and delete are told apart by comparing the item title
         * with the edit and delete strings.
         */
        class TextMenuListener implements View.OnClickListener {
            final MessageHolder holder;
            final Msggpsend msg;
            final int[] indices;

            public TextMenuListener(MessageHolder h, Msggpsend msg, int[] ind) {
                holder = h;
                this.msg = msg;
                indices = ind;
            }

            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_group_item, popup.getMenu());

                for (int i = 0; i < indices.length; i++) {
                    popup.getMenu().getItem(indices[i]).setVisible(false);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals(getString(R.string.edit))) {
                            // The editor gets the current text and position; its result under
                            // request 11 reaches updateMessage with that same position.
                            Intent i = new Intent(FakeChatGroupNew.this, EditMsg.class);
                            i.putExtra("EnterName", msg.getContent());
                            i.putExtra("iD", holder.getAdapterPosition());
                            startActivityForResult(i, 11);
                        } else if (item.getTitle().equals(getString(R.string.delete))) {
                            SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                            Cursor c = db.rawQuery("Select rowid from Tbl" + tableId, null);
                            if (c.moveToPosition(holder.getAdapterPosition())) {
                                String rowId = c.getString(c.getColumnIndex("rowid"));
                                db.delete("Tbl" + tableId, "rowid=?", new String[]{rowId});
                            }
                            // Remember to close cursor after do not use it
                            c.close();
                            db.close();
                            removeItem(holder.getAdapterPosition());
                        }
                        return true;
                    }
                });
                popup.show();

            }
        }

        /**
         * Popup for member text items, with menu entry 1 hidden; edit and delete work as they do
         * for the user's text items.
         */
        class ReceiveMenuListener implements View.OnClickListener {
            final MessageHolder holder;
            final Msggojieshou msg;

            ReceiveMenuListener(MessageHolder h, Msggojieshou msg) {
                holder = h;
                this.msg = msg;
            }

            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(FakeChatGroupNew.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_group_item, popup.getMenu());

                popup.getMenu().getItem(1).setVisible(false);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getTitle().equals(getString(R.string.edit))) {
                            Intent i = new Intent(FakeChatGroupNew.this, EditMsg.class);
                            i.putExtra("EnterName", msg.getContent());
                            i.putExtra("iD", holder.getAdapterPosition());
                            startActivityForResult(i, 11);
                        } else if (item.getTitle().equals(getString(R.string.delete))) {
                            SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
                            Cursor c = db.rawQuery("Select rowid from Tbl" + tableId, null);
                            if (c.moveToPosition(holder.getAdapterPosition())) {
                                String rowId = c.getString(c.getColumnIndex("rowid"));
                                db.delete("Tbl" + tableId, "rowid=?", new String[]{rowId});
                            }
                            // Remember to close cursor after do not use it
                            c.close();
                            db.close();
                            removeItem(holder.getAdapterPosition());
                        }
                        return true;
                    }
                });
                popup.show();
            }
        }
    }

    /**
     * Returns true only when writing to storage is already allowed; otherwise it starts the system
     * request with code 1.
     */
    private Boolean checkStoragePermission() {
        // Below API 23, permissions are granted at install.
        // After a request this returns false, so the user has to tap again once permission is
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                String[] stringArray = new String[1];
                stringArray[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                ActivityCompat.requestPermissions(this, stringArray, 1);
            }
            return false;
        }
    }

    /**
     * Opens the system chooser to share a plain-text link to this app's store page, built from the
     * package name.
     */
    @SuppressLint("RestrictedApi")
    public void chartabout(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String url = ("https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, "fake whats");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, "fake whats"));
    }

    /**
     * Routes results by request and result code, and several flows chain through here. Request 4
     * or 8 opens ExhibitImg under 111. Its result 114 sends as the user, and its result 113 opens
     * Grouppeopleact under 10, whose result sends as that member.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a picture picked earlier, sendMode and pendingImgPath are still set at this point,
        // so sendAsPeer sends the picture; otherwise it sends the typed text.
        if (requestCode == 10 && resultCode == 10) {
            peerUid = data.getIntExtra("Uid", 0);
            sendAsPeer();
        }

        if (requestCode == 3 && resultCode == 3) {
            String path = data.getStringExtra("Tximg");
            updateHeadImage(path);
        }

        // Result 113 sends the picture through member selection before it is sent.
        if (requestCode == 111 && resultCode == 113) {
            pendingImgPath = data.getStringExtra("img");
            Intent g = new Intent(this, Grouppeopleact.class);
            g.putExtra("TblID", tableId);
            startActivityForResult(g, 10);
        }

        // sendMode is set right after ExhibitImg is launched, but it is read only when that screen
        // returns, so the order of these two steps does not matter.
        if (requestCode == 8 && resultCode == 8) {
            Intent ex = new Intent(this, ExhibitImg.class);
            ex.putExtra("img", data.getStringExtra("Emotpath"));
            ex.putExtra("isgroup", "1");
            ex.putExtra("isimg", false);
            startActivityForResult(ex, 111);
            sendMode = 3;
        }

        // Result 114 sends the picture as the user, using the sendMode set when the picker
        // returned.
        if (requestCode == 111 && resultCode == 114) {
            pendingImgPath = data.getStringExtra("img");
            sendMessage();
        }

        // The album returns result 3 for both the avatar (request 3) and the gallery (request 4),
        // so only the request code tells them apart.
        if (requestCode == 4 && resultCode == 3) {
            sendMode = 1;
            Intent ex = new Intent(this, ExhibitImg.class);
            ex.putExtra("img", data.getStringExtra("Tximg"));
            ex.putExtra("isgroup", "1");
            ex.putExtra("isimg", true);
            startActivityForResult(ex, 111);
        }

        // A date row is stored with Uid -1 and Datatype 5 and appended as an AllmDate item, which
        // keeps the table and the list in step.
        if (requestCode == 6 && resultCode == 6) {
            String dateText = data.getStringExtra("GetDate");
            SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            ContentValues cv = new ContentValues();
            cv.put("Uid", -1);
            cv.put("Msgfasong", dateText);
            cv.put("Datatype", 5);
            db.insert("Tbl" + tableId, null, cv);
            db.close();
            messages.add(new AllmDate(dateText));
            chatAdapter.notifyItemInserted(messages.size() - 1);
            chatAdapter.notifyItemChanged(messages.size() - 2);
            chatRecycler.scrollToPosition(messages.size() - 1);
        }

        // Passes the edited text and the position captured when the editor opened.
        if (requestCode == 11 && resultCode == 11) {
            updateMessage(data.getStringExtra("Usernm"), data.getIntExtra("iD", 0));
        }
    }

    /**
     * Writes the edited text to the row at the same cursor position, then replaces the list item
     * with a new one of the same type so the adapter rebinds the new text. Only type codes 1 and 2
     * are rebuilt; for other codes the stored row changes while the list item keeps its old
     * content until the chat is loaded again.
     */
    private void updateMessage(String newMsg, int position) {
        SQLiteDatabase db = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);

        Cursor c = db.rawQuery("Select rowid from Tbl" + tableId, null);
        // position is the adapter position captured when the edit screen opened. It is matched
        // against the cursor in the same way as a delete.
        if (c.moveToPosition(position)) {
            String rowId = c.getString(c.getColumnIndex("rowid"));
            ContentValues cv = new ContentValues();
            cv.put("Msgfasong", newMsg);
            db.update("Tbl" + tableId, cv, "rowid=?", new String[]{rowId});
            int typeCode = messages.get(position).getTypeCode();
            if (typeCode == 1) {
                messages.set(position, new Msggpsend(newMsg));
            } else if (typeCode == 2) {
                Msggojieshou oldMsg = (Msggojieshou) messages.get(position);
                messages.set(position, new Msggojieshou(oldMsg.getIndex(), newMsg, oldMsg.getSenderName(), oldMsg.getSenderPic()));
            }
            chatAdapter.notifyItemChanged(position);
        }
        c.close();
        db.close();
    }

    @Override
    public void onLowMemory() {
        // Calls onTrimMemory with the strongest level before the normal low-memory handling.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
        super.onLowMemory();
    }

    /**
     * Shows a banner when either Opratutil check allows ads. Any earlier banner is destroyed
     * first, then a new one becomes the only child of banners_fb_one and starts loading.
     */
    private void initAd() {
        if (Opratutil.isAdEnabled(getApplicationContext()) || Opratutil.isAdAllowed(this)) {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            adContainer = findViewById(R.id.banners_fb_one);
            adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.loadAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call in onPause, so each visible period of the
        // screen is reported.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }
}
