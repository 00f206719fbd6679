/*
 * Hosts a three-page tab screen with ChartFragment, HistoryFragment and HistoryCallFragment, and
 * seeds the shared SQLite database on first launch. onCreate colours the status bar, sets the
 * layout, requests a banner, runs the one-time seeding guarded by the "isfirstlogein" preference,
 * then builds the pager and tabs. Selecting a tab rewrites the header texts, icons and the
 * visibility of two header rows. Seeding writes to Professionfkmgchart.db a WhatsChart row for a
 * single chat with its message table, a group row with its message and member tables, and one row
 * each in History and Historyvideo pointing at the single chat.
 */
package com.obvotra.Professionfkmgchart;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.obvotra.Professionfkmgchart.utl.Opratutil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Mesghome_act extends FragmentActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String resourceUriPrefix;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ImageView img1,img2,headImg;
    private LinearLayout ll1,ll2;
    private TextView headTxt,headTxt2,headTxt3;
    private AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White status bar with dark icons, set before the layout is inflated.
        setStatusBarColor(Mesghome_act.this,R.color.white);
        resourceUriPrefix="android.resource://"+getPackageName()+"/";
        setContentView(R.layout.act_mesghome);
        loadBannerAd();
        preferences= PreferenceManager.getDefaultSharedPreferences(Mesghome_act.this);
        editor=preferences.edit();
        // Seeding depends on resourceUriPrefix and the preferences assigned above, so it must stay after them.
        initDatabaseOnFirstLogin();

        fragmentManager =getSupportFragmentManager();
        fragmentTransaction =fragmentManager.beginTransaction();

        initViews();
    }

    private void initViews() {
        headImg=findViewById(R.id.mesg_home_head);
        Glide.with(this).load(resourceUriPrefix+R.drawable.ic_launch_mesg).
                apply(RequestOptions.circleCropTransform()).into(headImg);
        headTxt=findViewById(R.id.mesghome_txt1);
        headTxt2=findViewById(R.id.mesghome_txt2);
        headTxt3=findViewById(R.id.mesghome_txt3);
        ll1=findViewById(R.id.mesg_store_ll);
        ll2=findViewById(R.id.right_ll);

        img1=findViewById(R.id.mesg_img1);
        img2=findViewById(R.id.mesg_img2);

        tabLayout=findViewById(R.id.fake_tab_lite);
        viewPager=findViewById(R.id.mesg_fragment);
        // FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs
        // only when no fragment exists yet for a position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Empty titles let setupWithViewPager create the tabs without text, leaving only the
            // icons set below.
            private String[] items={"","",""};
            @Override
            public Fragment getItem(int position) {
                // Position 0 is ChartFragment, 1 is HistoryFragment, and any other position, here
                // only 2, is HistoryCallFragment.
                if (position==0) return new ChartFragment();
                else if(position==1) return new HistoryFragment();
                else return new HistoryCallFragment();
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return items[position];
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        // setupWithViewPager rebuilds the tabs from the adapter, one per page, so icons must be
        // set after it; the loop sees three tabs.
        tabLayout.setupWithViewPager(viewPager);
        for(int i=0;i<tabLayout.getTabCount();i++){
            TabLayout.Tab tab=tabLayout.getTabAt(i);
            Drawable drawable=null;
            switch (i){
                case 0:
                    drawable=getResources().getDrawable(R.drawable.mesg_tab_item1);
                    break;
                case 1:
                    drawable=getResources().getDrawable(R.drawable.mesg_tab_item2);
                    break;
                case 2:
                    drawable=getResources().getDrawable(R.drawable.mesg_tab_item3);
                    break;
            }
            tab.setIcon(drawable);
        }
        // Only a change of selection updates the header; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int item=tab.getPosition();
                switch (item){
                    case 0:
                        showChatsTab();
                        break;
                    case 1:
                        showPeopleTab();
                        break;
                    case 2:
                        showDiscoverTab();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tab 0 starts selected without firing onTabSelected on the listener just added, so its
        // header is applied directly.
        showChatsTab();
    }

    private void showChatsTab() {
        headTxt.setText("Chats");
        headTxt2.setText("Your Story");
        headTxt3.setText("Add to your story");

        img1.setImageResource(R.drawable.ic_msghome_madrea);
        img2.setImageResource(R.drawable.ic_pen);
        ll1.setVisibility(View.VISIBLE);
        ll2.setVisibility(View.VISIBLE);
    }

    private void showPeopleTab() {
        headTxt.setText("People");
        headTxt2.setText("Add to your story");
        headTxt3.setText("Share to your story");

        img1.setImageResource(R.drawable.ic_msghome_pic);
        img2.setImageResource(R.drawable.ic_msghome_peopl);
        ll1.setVisibility(View.VISIBLE);
        ll2.setVisibility(View.VISIBLE);
    }

    /**
     * Only the title changes; both rows are hidden, and switching to either other tab sets them
     * VISIBLE again along with their texts and icons.
     */
    private void showDiscoverTab() {
        headTxt.setText("Discover");
        ll1.setVisibility(View.GONE);
        ll2.setVisibility(View.GONE);
    }

    // Seeds a sample chat, a sample group and sample call history on first launch
    private void initDatabaseOnFirstLogin(){
        // Defaults to true, so seeding runs on a fresh install or after app data is cleared; the
        // flag turns false only at the end of this block.
        boolean init=preferences.getBoolean("isfirstlogein",true);
        if(init) {
            SQLiteDatabase DB=openOrCreateDatabase("Professionfkmgchart.db", MODE_PRIVATE,null);
            // unique(TableID) rejects a second row with an existing TableID, so every chat row
            // owns a distinct message table number.
            DB.execSQL("CREATE TABLE IF NOT EXISTS WhatsChart(MsgName String,TableID INT,MsgPic String," +
                    "ActiveAgo String,isGroup INT,ChatColor String,LastMsgDate String,Status String,LastSeen String," +
                    "unique(TableID));");
            // The next id is the last row's TableID plus one; e.g. rows 1 and 2 give co = 3, and
            // an empty table gives 1. The query has no ORDER BY, so the last row is the last in
            // SQLite's scan order.
            Cursor cursor=DB.rawQuery("Select TableID from WhatsChart",null);
            cursor.moveToLast();
            int co=0;
            if(cursor.getCount()>0) co=cursor.getInt(0)+1;
            else co=1;

            // The single chat's messages go into a table named after its id, e.g. Tbl1 when co is
            // 1.
            DB.execSQL("CREATE TABLE IF NOT EXISTS Tbl"+co+"(Msgfasong String,RecvMsgs String,PicMsgs INT);");
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            ContentValues contentValues=new ContentValues();
                contentValues.put("MsgName", "WhatsBody");
                contentValues.put("TableID",co);
                contentValues.put("MsgPic", resourceUriPrefix + R.drawable.ic_launch_mesg);
                contentValues.put("ActiveAgo", "Active now");
                // isGroup 0 marks a one-to-one chat; the group row below stores 1.
                contentValues.put("isGroup", 0);
                contentValues.put("ChatColor", "c" + 0);
                Date temdate = new Date();

                contentValues.put("LastMsgDate", simpleDateFormat.format(temdate));
                contentValues.put("Status", "no");
                contentValues.put("LastSeen", "seen");
                DB.insert("WhatsChart", null, contentValues);

            cursor.close();
            DB.close();

            // The table is queried again after the chat row is inserted, so x follows co; on a
            // fresh install co is 1 and x is 2.
            SQLiteDatabase DBB=openOrCreateDatabase("Professionfkmgchart.db", MODE_PRIVATE,null);
            Cursor cursorsb=DBB.rawQuery("Select TableID from WhatsChart",null);
            int x=1;

            cursorsb.moveToLast();
            if(cursorsb.getCount()>0) x=cursorsb.getInt(0)+1;
            else x=1;
            // A group gets a message table Tbl<x> with a Uid column per message and a member table
            // UTbl<x>; IF NOT EXISTS keeps any table of the same name as it is.
            DBB.execSQL("CREATE TABLE IF NOT EXISTS Tbl"+x+"(Uid INT,Msgfasong String,Datatype INT);");
            // Uid is AUTOINCREMENT, so the first member inserted into a new UTbl gets Uid 1.
            DBB.execSQL("CREATE TABLE IF NOT EXISTS UTbl" + x + "(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String," +
                    "isDel INT,unique(Uid));");

            // Any SQLException here is shown as a short toast and the remaining seeding still
            // runs.
            try {
                ContentValues sda = new ContentValues();
                sda.put("Uname", "GroupBody");
                sda.put("PicUri", resourceUriPrefix + R.drawable.ic_launch_mesg);
                DBB.insert("UTbl" + x, null, sda);
            }catch (SQLException ex){Toast.makeText(Mesghome_act.this,ex.getMessage(),Toast.LENGTH_SHORT).show();}

            SimpleDateFormat simpleDateFor=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("MsgName", "Whatsgroup");
                    // TableID x ties this group row to Tbl<x> and UTbl<x>.
                    contentValue.put("TableID", x);
                    contentValue.put("MsgPic", resourceUriPrefix + R.drawable.ic_launch_mesg);
                    contentValue.put("ActiveAgo", "Active now");
                    contentValue.put("isGroup", 1);
                    contentValue.put("ChatColor", "c" + 0);
                    Date temde = new Date();
                    contentValue.put("LastMsgDate", simpleDateFor.format(temde));
                    contentValue.put("Status", "no");
                    contentValue.put("LastSeen", "seen");
                    DBB.insert("WhatsChart", null, contentValue);
                }catch (SQLException ex){Toast.makeText(Mesghome_act.this,ex.getMessage(),Toast.LENGTH_SHORT).show();}
            cursorsb.close();
            DBB.close();

            SQLiteDatabase DC=openOrCreateDatabase("Professionfkmgchart.db", MODE_PRIVATE,null);
            DC.execSQL("CREATE TABLE IF NOT EXISTS History (Callid INT,PicUri String,Uname String,Calltime String,"
                    + "Callstate INT,TableId INT,unique(Callid));");
            // Same last-plus-one rule as the chat ids: an empty History gives Callid 1.
            Cursor cursor1=DC.rawQuery("Select Callid from History",null);
            int it=1;
            cursor1.moveToLast();
            if(cursor1.getCount()>0) it=cursor1.getInt(0)+1;
            else it=1;
            cursor1.close();

            ContentValues val=new ContentValues();
            val.put("Callid",it);
            val.put("PicUri",resourceUriPrefix+R.drawable.ic_launch_mesg);
            val.put("Uname","WhatsBody");
            Date date=new Date();
            // Both formatters use the yyyy-MM-dd HH:mm:ss pattern, so call times and chat dates
            // are stored in one text form.
            val.put("Calltime",simpleDateFor.format(date));
            val.put("Callstate",1);
            // TableId co links this call entry to the single chat seeded first, not to the group.
            val.put("TableId",co);
            DC.insert("History",null,val);

            DC.close();

            SQLiteDatabase ESD=openOrCreateDatabase("Professionfkmgchart.db", MODE_PRIVATE,null);
            ESD.execSQL("CREATE TABLE IF NOT EXISTS Historyvideo (Cvideoid INT,PicUri String,"
                    + "VideoUri String,Uname String,Calltime String,"
                    + "Callstate INT,TableId INT,unique(Cvideoid));");
            // Video call ids follow the same rule in their own sequence; an empty Historyvideo
            // gives 1.
            Cursor cursor2=ESD.rawQuery("Select Cvideoid from Historyvideo",null);
            int videoCallId=1;
            cursor2.moveToLast();
            if(cursor2.getCount()>0) videoCallId=cursor2.getInt(0)+1;
            else videoCallId=1;
            cursor2.close();

            ContentValues valf=new ContentValues();
            valf.put("Cvideoid",videoCallId);
            valf.put("PicUri",resourceUriPrefix+R.drawable.ic_launch_mesg);
            // The seeded video call stores an empty VideoUri.
            valf.put("VideoUri","");
            valf.put("Uname","WhatsBody");
            Date dat=new Date();
            valf.put("Calltime",simpleDateFormat.format(dat));
            valf.put("Callstate",1);
            // Also linked to the single chat through co, like the History row.
            valf.put("TableId",co);
            ESD.insert("Historyvideo",null,valf);

            ESD.close();


            // apply writes to disk in the background but updates the in-memory value at once, so a
            // later onCreate in this process skips seeding.
            editor.putBoolean("isfirstlogein",false);
            editor.apply();
        }
    }

    /**
     * Static and taking the target activity; on API levels below 21 it changes nothing.
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status is cleared and system-bar backgrounds enabled so that the colour
            // set next is actually drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorId));
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and LIGHT_STATUS_BAR
            // draws its icons dark so they show on a light colour.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    /**
     * Requested when either Opratutil check passes; an earlier AdView is destroyed first and the
     * container emptied before the new view is added.
     */
    private void loadBannerAd() {
        if (Opratutil.isAdEnabled(getApplicationContext()) || Opratutil.isAdAllowed(getApplicationContext())) {

            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            RelativeLayout adContainer = findViewById(R.id.banners_fb_one);
            // Request an ad
            adView=new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            // The callbacks are empty, so a failed or loaded banner leaves the screen unchanged.
            adView.setAdListener(new AdListener() {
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
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adView.loadAd();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView is null when no banner was requested; otherwise it is destroyed with the
        // activity.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
