/*
 * Sets up the main screen: three tabs (CHATS, STATUS, CALLS) in a ViewPager backed by a
 * FragmentPagerAdapter, an optional banner ad, a popup menu with a policy link and sharing, and
 * analytics on resume and pause. On first launch, seedDatabase fills the local SQLite database
 * with one chat, one group, one call record and one video call record. It uses a shared-preference
 * flag so this runs only once. Every seeded id is computed as the last row's id + 1, and the group
 * is inserted after the chat, so the two get consecutive table ids. Seeding runs in onCreate
 * before the pager and its fragments are set up.
 */
package com.obvotra.Professionfkmgchart;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.obvotra.Professionfkmgchart.utl.Opratutil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Main activity with chat, status and call tabs
 */

public class Welco_act extends AppCompatActivity {

    /**
     * This is set to the current activity in every onCreate and can be read statically without a
     * Context argument.
     */
    public static Context appContext;

    /**
     * The number of titles drives getCount, so this list and chartFragments must stay the same
     * length and order.
     */
    private List chartTitles = new ArrayList();
    private List<Fragment> chartFragments = new ArrayList<>();
    private com.facebook.ads.AdView bannerAd;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();
        // Seeding happens before the fragments are created, so the tables they query exist.
        seedDatabase();
        setContentView(R.layout.activity_charthomes);
        loadBannerAd();

        viewPager = findViewById(R.id.chart_viewpages);
        tabLayout = findViewById(R.id.chart_tablyouts);

        chartTitles.add("CHATS");
        chartTitles.add("STATUS");
        chartTitles.add("CALLS");

        chartFragments.add(new ChartFragment());
        // The STATUS tab shows the video call history, and the CALLS tab shows
        // HistoryCallFragment.
        chartFragments.add(new com.obvotra.Professionfkmgchart.HistoryFragment());
        chartFragments.add(new HistoryCallFragment());

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),
                chartFragments, chartTitles);

        viewPager.setAdapter(mainPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @SuppressLint("RestrictedApi")
    public void about(View view) {
        PopupMenu popup = new PopupMenu(this, view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main_about_item_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.policy:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy"));
                        startActivity(intent);
                        break;
                    case R.id.share:
                        share();
                        break;
                }
                // Returning true marks every click as handled, including ids that are not in the
                // switch.
                return true;
            }
        });
        // PopupMenu hides item icons by default. Its private mPopup helper is read by reflection
        // to force them on. If the field is missing or not accessible, the stack trace is printed
        // and the menu shows without icons.
        try {
            Field popupField = popup.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            MenuPopupHelper popupHelper = (MenuPopupHelper) popupField.get(popup);
            popupHelper.setForceShowIcon(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        popup.show();
    }


    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is a store link built from the running package name.
        String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
        String name = "fake whats";
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, name));
    }

    private void seedDatabase() {
        // The flag defaults to true and is cleared only at the end of this block. If seeding
        // throws before that point, it runs again on the next launch.
        if (preferences.getBoolean("isfirstlogein", true)) {
            // An android.resource URI that points at the bundled default head drawable. It is used
            // as the picture for every seeded row.
            String picuri = "android.resource://" + getPackageName() + "/" + R.drawable.head_default;
            SQLiteDatabase sqLiteDatabase = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS WhatsChart" +
                    "(MsgName String," +//联系人名字
                    "TableID INT," +//表ID
                    "MsgPic String," +//联系人图标
                    "ActiveAgo String," +//正在输入或在线状态
                    "isGroup INT," +//是否为群组 0为否 1为是
                    "ChatColor String," +//自己所发送的信息的颜色
                    "LastMsgDate String," +//最后一条聊天的日期
                    "Status String," +//当前发布的状态
                    "LastSeen String," +//上次在线的时间
                    "unique(TableID));");

            // The next chat id is the TableID of the last returned row + 1. For example, if that
            // row has 3, the chat uses Tbl4. With no rows, it starts at 1.
            Cursor cursor = sqLiteDatabase.rawQuery("Select TableID from WhatsChart", null);
            cursor.moveToLast();

            int chatTableId;
            if (cursor.getCount() > 0) {
                int id = cursor.getInt(0);
                chatTableId = id + 1;
            } else {
                chatTableId = 1;
            }

            //创建表
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + chatTableId +
                    "(Msgfasong String,RecvMsgs String,PicMsgs INT);");//发送或接收的信息内容

            //插入单人
            SimpleDateFormat str = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing. The
            // outcome of this insert is not checked.
            ContentValues contentValues = new ContentValues();
            contentValues.put("MsgName", "WhatsBody");
            contentValues.put("TableID", chatTableId);
            contentValues.put("MsgPic", picuri);
            contentValues.put("ActiveAgo", "Active now");
            contentValues.put("isGroup", 0);
            contentValues.put("ChatColor", "c0");
            contentValues.put("LastMsgDate", str.format(new Date()));
            contentValues.put("Status", "no");
            contentValues.put("LastSeen", "seen");
            sqLiteDatabase.insert("WhatsChart", null, contentValues);
            cursor.close();
            sqLiteDatabase.close();

            //插入群组
            SQLiteDatabase sqLiteDatabase1 = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            Cursor rawQuery = sqLiteDatabase1.rawQuery("Select TableID from WhatsChart", null);
            rawQuery.moveToLast();

            int groupid;
            if (rawQuery.getCount() > 0) {
                int id = rawQuery.getInt(0);
                groupid = id + 1;
            } else {
                groupid = 1;
            }

            // The group's message table adds a Uid column that records which member a message
            // belongs to.
            sqLiteDatabase1.execSQL("CREATE TABLE IF NOT EXISTS Tbl" + groupid +
                    "(Uid INT," +
                    "Msgfasong String," +//发送或接收的信息内容
                    "Datatype INT);");

            // Group members live in their own UTbl table. Uid is generated by AUTOINCREMENT, so
            // the insert below omits it.
            sqLiteDatabase1.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + groupid +
                    "(Uid INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "Uname String," +//联系人
                    "PicUri String," +//图标
                    "isDel INT,unique(Uid));");

            try {
                ContentValues groupBody = new ContentValues();
                groupBody.put("Uname", "GroupBody");
                groupBody.put("PicUri", picuri);
                sqLiteDatabase1.insert("UTbl" + groupid, null, groupBody);
            } catch (SQLException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            //插入 WhatsChart表中

            SimpleDateFormat str1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                ContentValues GroupTable = new ContentValues();
                GroupTable.put("MsgName", "Whatsgroup");
                GroupTable.put("TableID", groupid);
                GroupTable.put("MsgPic", picuri);
                GroupTable.put("ActiveAgo", "Active now");
                GroupTable.put("isGroup", 1);
                GroupTable.put("ChatColor", "c0");
                GroupTable.put("LastMsgDate", str1.format(new Date()));
                GroupTable.put("Status", "no");
                GroupTable.put("LastSeen", "seen");
                sqLiteDatabase1.insert("WhatsChart", null, GroupTable);
            } catch (SQLException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            rawQuery.close();
            sqLiteDatabase1.close();

            //在History中插入数据
            SQLiteDatabase sqLiteDatabase2 = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            sqLiteDatabase2.execSQL("CREATE TABLE IF NOT EXISTS History " +
                    "(Callid INT," +
                    "PicUri String," +
                    "Uname String," +
                    "Calltime String," +
                    "Callstate INT," +
                    "TableId INT,unique(Callid));");

            // The call id follows the same rule of last row + 1, or 1 when the table is empty.
            Cursor callhy = sqLiteDatabase2.rawQuery("Select Callid from History", null);
            callhy.moveToLast();
            int cid;
            if (callhy.getCount() > 0) {
                int id = callhy.getInt(0);
                cid = id + 1;
            } else {
                cid = 1;
            }
            callhy.close();

            ContentValues callhistory = new ContentValues();
            callhistory.put("Callid", cid);
            callhistory.put("PicUri", picuri);
            callhistory.put("Uname", "WhatsBody");
            callhistory.put("Calltime", str1.format(new Date()));
            callhistory.put("Callstate", 1);
            // The call record points at the single chat's table id, not the group's.
            callhistory.put("TableId", chatTableId);
            sqLiteDatabase2.insert("History", null, callhistory);
            sqLiteDatabase2.close();

            //在Historyvideo中插入数据
            SQLiteDatabase sqLiteDatabase3 = openOrCreateDatabase("Professionfkmgchart.db", Context.MODE_PRIVATE, null);
            // This is the same schema that HistoryFragment creates. Whichever runs first creates
            // the table, and the other leaves it unchanged.
            sqLiteDatabase3.execSQL("CREATE TABLE IF NOT EXISTS Historyvideo " +
                    "(Cvideoid INT," +
                    "PicUri String," +
                    "VideoUri String," +
                    "Uname String," +
                    "Calltime String," +
                    "Callstate INT," +
                    "TableId INT,unique(Cvideoid));");

            Cursor cursor1 = sqLiteDatabase3.rawQuery("Select Cvideoid from Historyvideo", null);
            cursor1.moveToLast();
            int cvid;
            if (cursor1.getCount() > 0) {
                int id = cursor1.getInt(0);
                cvid = id + 1;
            } else {
                cvid = 1;
            }
            cursor1.close();

            ContentValues callvid = new ContentValues();
            callvid.put("Cvideoid", cvid);
            callvid.put("PicUri", picuri);
            callvid.put("VideoUri", "");
            callvid.put("Uname", "WhatsBody");
            callvid.put("Calltime", str.format(new Date()));
            // Callstate 1 makes HistoryFragment show the incoming icon for this record.
            callvid.put("Callstate", 1);
            callvid.put("TableId", chatTableId);
            sqLiteDatabase3.insert("Historyvideo", null, callvid);
            sqLiteDatabase3.close();

            // apply writes asynchronously. The in-memory preferences already read false, so a
            // second seed in the same process is skipped.
            preferencesEditor.putBoolean("isfirstlogein", false);
            preferencesEditor.apply();
        }
    }

    /**
     * Every page is a fragment instance created up front in onCreate and returned by index.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        private List titles = new ArrayList();
        List<Fragment> fragments = new ArrayList<>();

        public MainPagerAdapter(FragmentManager manager, List<Fragment> fragments, List titles) {
            super(manager);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).toString();
        }

        @Override
        public int getCount() {
            // The count comes from titles, while getItem indexes fragments. A shorter fragment
            // list would throw for the extra positions.
            return titles.size();
        }
    }

    private void loadBannerAd() {
        // Either check returning true is enough to show the banner.
        if (Opratutil.isAdEnabled(getApplicationContext()) || Opratutil.isAdAllowed(getApplicationContext())) {

            // Any earlier banner is destroyed before a new one is made, so at most one AdView is
            // live per activity.
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }

            RelativeLayout adContainer = findViewById(R.id.banners_fb_one);
            // BANNER_HEIGHT_50 requests a banner that is 50 dp high.
            bannerAd = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            // Every callback is empty, so load errors, loads, clicks and impressions have no
            // effect here.
            com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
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
            };

            bannerAd.setAdListener(adListener);

            // The container is emptied first, so the new banner is its only child.
            adContainer.removeAllViews();
            adContainer.addView(bannerAd);
            bannerAd.loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is destroyed with the activity and the reference cleared, so a later
        // loadBannerAd does not destroy it twice.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is started here and ended in onPause, which keeps the two calls
        // paired per visible period.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
