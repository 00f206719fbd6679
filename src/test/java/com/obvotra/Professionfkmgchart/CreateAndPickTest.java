/*
 * Drives the app's create, edit and picker screens under Robolectric and checks both the result
 * each finishing screen hands back and the rows and tables it leaves in the app's SQLite database.
 * Each test opens a screen with an Intent, fills EditText fields, clicks buttons found by their
 * visible text, then reads the result code and result Intent. Screens that take a picture get a
 * canned album result instead of running the album screen. Tests whose screens save chat rows
 * first create the WhatsChart table and grant storage-write permission.
 */
package com.obvotra.Professionfkmgchart;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotra.Professionfkmgchart.act.Addfriendchart;
import com.obvotra.Professionfkmgchart.act.Addgroupfriend;
import com.obvotra.Professionfkmgchart.act.Albumact;
import com.obvotra.Professionfkmgchart.act.Creategroupact;
import com.obvotra.Professionfkmgchart.act.EditMsg;
import com.obvotra.Professionfkmgchart.act.EditUname;
import com.obvotra.Professionfkmgchart.act.Emoicnact;
import com.obvotra.Professionfkmgchart.act.VoiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.obvotra.Professionfkmgchart.Db.exec;
import static com.obvotra.Professionfkmgchart.Db.query;
import static com.obvotra.Professionfkmgchart.Pictures.list;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAndPickTest {

    /**
     * Runs before every test so Glide loads pictures on the calling thread; the drawable checks
     * then see a loaded picture after one idle of the main looper.
     */
    @Before
    public void loadPicturesInline() {
        Pictures.loadInline();
    }

    /**
     * PIC is the picture stored when none was picked, as for Bob below and for a new group member;
     * IMG is what the simulated album returns. Both are compared as exact strings against stored
     * columns.
     */
    private static final String PIC = "android.resource://com.obvotra.Professionfkmgchart/2131230814";
    private static final String IMG = "android.resource://com.obvotra.Professionfkmgchart/2131230955";

    /**
     * Creates the chat list table with the columns the screens insert into, unique on TableID.
     * Call it before opening a screen that saves a chat row; the empty-input test also counts its
     * rows.
     */
    private static void whatsChart() {
        exec("CREATE TABLE WhatsChart(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,LastMsgDate String,Status String,LastSeen String,unique(TableID))");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist when this returns.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * findViewsWithText matches views whose text contains the word, ignoring case, and this clicks
     * the first one; if nothing matches, get(0) throws and the test fails.
     */
    private static void tap(Activity a, String word) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * The row must already be laid out, which is why callers pass a list from Pictures.list; an
     * unbound position makes findViewHolderForAdapterPosition return null.
     */
    private static View cell(RecyclerView rv, int p, int id) {
        return rv.findViewHolderForAdapterPosition(p).itemView.findViewById(id);
    }

    /**
     * Checks that the screen called finish with this result code, and returns its result Intent so
     * the caller can read the extras.
     */
    private static Intent result(Activity a, int code) {
        assertTrue(a.isFinishing());
        assertEquals(code, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /**
     * Plays the album round trip: the click must start Albumact for result with request code 4,
     * the result code 3 with IMG under "Tximg" is delivered back, and idling the looper lets the
     * picture load into the view.
     */
    private static void pictureFromAlbum(Activity a, int imageView) {
        a.findViewById(imageView).performClick();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Albumact.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(4, r.requestCode);
        shadowOf(a).receiveResult(r.intent, 3, new Intent().putExtra("Tximg", IMG));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) a.findViewById(imageView)).getDrawable());
    }

    /**
     * Two friends saved in a row get TableIDs 1 and 2, isGroup 0, and one message table each named
     * Tbl plus the TableID.
     */
    @Test
    public void addFriendStoresChatRowWithNextTableIdAndPickedPicture() {
        whatsChart();
        Addfriendchart a = open(Addfriendchart.class, new Intent());
        pictureFromAlbum(a, R.id.set_touxiang);
        type(a, R.id.set_new_people, "Ann");
        tap(a, "Save");
        result(a, 1);
        // Bob skips the album, so his row stores the default PIC rather than IMG.
        Addfriendchart b = open(Addfriendchart.class, new Intent());
        type(b, R.id.set_new_people, "Bob");
        tap(b, "Save");
        result(b, 1);
        assertEquals("Ann|1|" + IMG + "|0;Bob|2|" + PIC + "|0",
                query("SELECT group_concat(MsgName||'|'||TableID||'|'||MsgPic||'|'||isGroup, ';') FROM WhatsChart"));
        assertEquals("Tbl1,Tbl2", query("SELECT group_concat(name) FROM sqlite_master WHERE name LIKE 'Tbl%'"));
    }

    /**
     * The group id comes from the "tabid" extra (7 here) and is passed on to the member screen as
     * "TblID"; saving stores a row with isGroup 1 and creates both the message table and the
     * member table.
     */
    @Test
    public void createGroupListsAddedMembersAndStoresGroupRowWithTables() {
        whatsChart();
        Creategroupact a = open(Creategroupact.class, new Intent().putExtra("tabid", 7));
        tap(a, "Add member");
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Addgroupfriend.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1, r.requestCode);
        assertEquals(7, r.intent.getIntExtra("TblID", 0));
        // This canned result has the same shape as the one Addgroupfriend returns, as the next
        // test checks: name under "Usernm", picture under "PicUri".
        shadowOf(a).receiveResult(r.intent, 1, new Intent().putExtra("Usernm", "Ann").putExtra("PicUri", PIC));
        RecyclerView rv = list(a, R.id.people_list);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) cell(rv, 0, R.id.people_name)).getText().toString());
        assertNotNull(((ImageView) cell(rv, 0, R.id.people_image)).getDrawable());
        pictureFromAlbum(a, R.id.gPic);
        type(a, R.id.enterName, "Team");
        tap(a, "Save");
        result(a, 1);
        assertEquals("Team|7|" + IMG + "|1", query("SELECT MsgName||'|'||TableID||'|'||MsgPic||'|'||isGroup FROM WhatsChart"));
        // The inner ORDER BY fixes the order group_concat joins in, so the string compares
        // exactly.
        assertEquals("Tbl7,UTbl7", query("SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE name LIKE '%Tbl7' ORDER BY name)"));
    }

    /**
     * Runs without WhatsChart: this screen writes only to the member table named by "TblID". The
     * first member gets Uid 1, and with no picture picked PicUri is PIC.
     */
    @Test
    public void addGroupMemberStoresUTblRowAndReturnsNameAndPicture() {
        Addgroupfriend a = open(Addgroupfriend.class, new Intent().putExtra("TblID", 7));
        type(a, R.id.set_new_people, "Ann");
        tap(a, "Save");
        Intent back = result(a, 1);
        assertEquals("Ann", back.getStringExtra("Usernm"));
        assertEquals(PIC, back.getStringExtra("PicUri"));
        assertEquals("1|Ann|" + PIC, query("SELECT Uid||'|'||Uname||'|'||PicUri FROM UTbl7"));
    }

    /**
     * The two images are inserted old first, and the list shows the newest at position 0. Opened
     * plainly, the album answers with result code 3 and the path under "Tximg".
     */
    @Test
    public void albumListsDeviceImagesNewestFirstAndReturnsTappedPath() {
        for (String name : new String[]{"old.png", "new.png"}) {
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        Albumact a = open(Albumact.class, new Intent());
        RecyclerView rv = list(a, R.id.select_list_view);
        assertEquals(2, rv.getAdapter().getItemCount());
        cell(rv, 0, R.id.imageView).performClick();
        assertTrue(result(a, 3).getStringExtra("Tximg").contains("/new"));
        // Opened with "EnterName" and "iD" extras, the same screen answers with result code 11,
        // puts the path under "Uname" and echoes "iD"; position 1 holds the older image.
        Albumact b = open(Albumact.class, new Intent().putExtra("EnterName", "x").putExtra("iD", 4));
        cell(list(b, R.id.select_list_view), 1, R.id.imageView).performClick();
        Intent back = result(b, 11);
        assertTrue(back.getStringExtra("Uname").contains("/old"));
        assertEquals(4, back.getIntExtra("iD", 0));
    }

    /**
     * With "isimg" true the "img" extra is shown as a picture URI; with false it is taken as a
     * drawable name, so "emot5" shows R.drawable.emot5. Receive finishes with 113 and Send with
     * 114, and each returns the same "img".
     */
    @Test
    public void previewShowsImageOrEmojiAndReturns113OnReceiveAnd114OnSend() {
        ExhibitImg a = open(ExhibitImg.class, new Intent().putExtra("img", IMG).putExtra("isgroup", "1").putExtra("isimg", true));
        assertNotNull(((ImageView) a.findViewById(R.id.img_exhibit)).getDrawable());
        tap(a, "Receive");
        assertEquals(IMG, result(a, 113).getStringExtra("img"));
        ExhibitImg b = open(ExhibitImg.class, new Intent().putExtra("img", "emot5").putExtra("isgroup", "1").putExtra("isimg", false));
        assertEquals(R.drawable.emot5, Pictures.shown((ImageView) b.findViewById(R.id.img_exhibit)));
        tap(b, "Send");
        assertEquals("emot5", result(b, 114).getStringExtra("img"));
    }

    /**
     * The name field starts with the "EnterName" extra, and saving returns the edited text under
     * "Uname".
     */
    @Test
    public void editNameReturnsEditedNameWithResult5() {
        EditUname a = open(EditUname.class, new Intent().putExtra("EnterName", "Bob"));
        assertEquals("Bob", ((EditText) a.findViewById(R.id.set_newmessage)).getText().toString());
        type(a, R.id.set_newmessage, "Rob");
        a.findViewById(R.id.save_message_bt).performClick();
        assertEquals("Rob", result(a, 5).getStringExtra("Uname"));
    }

    /**
     * Emoticon names are one-based: position 11 shows emot12, and tapping position 2 returns
     * "emot3". A plain open answers with code 8 under "Emotpath"; with "EnterName" and "iD" it
     * answers with 11, puts the name under "Uname" and echoes "iD".
     */
    @Test
    public void emoticonPickerOffersTwelveAndReturnsChosenName() {
        Emoicnact a = open(Emoicnact.class, new Intent());
        RecyclerView rv = list(a, R.id.emoticon_list);
        assertEquals(12, rv.getAdapter().getItemCount());
        assertEquals(R.drawable.emot12, Pictures.shown((ImageView) cell(rv, 11, R.id.imageView)));
        cell(rv, 2, R.id.imageView).performClick();
        assertEquals("emot3", result(a, 8).getStringExtra("Emotpath"));
        Emoicnact b = open(Emoicnact.class, new Intent().putExtra("EnterName", "x").putExtra("iD", 6));
        cell(list(b, R.id.emoticon_list), 2, R.id.imageView).performClick();
        Intent back = result(b, 11);
        assertEquals("emot3", back.getStringExtra("Uname"));
        assertEquals(6, back.getIntExtra("iD", 0));
    }

    /**
     * ShadowToast counts every toast since the test began, so after the k-th screen the count must
     * be k+1. That proves each screen shows exactly one toast for an empty Save, and isFinishing
     * being false proves it stays open.
     */
    @Test
    public void emptyInputShowsToastKeepsScreenOpenAndStoresNothing() {
        whatsChart();
        Object[][] screens = {{EditMsg.class, "Please enter message."}, {EditUname.class, "Plz Enter a Name."},
                {VoiceActivity.class, "Please enter time."}, {Addfriendchart.class, "Please Enter a Friend's Name."},
                {Addgroupfriend.class, "Please Enter a Friend's Name."}, {Creategroupact.class, "Please Enter a Group'name."}};
        for (int k = 0; k < screens.length; k++) {
            Activity a = open((Class<? extends Activity>) screens[k][0], new Intent());
            tap(a, "Save");
            assertEquals(k + 1, ShadowToast.shownToastCount());
            assertEquals(screens[k][1], ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        assertEquals("0", query("SELECT count(*) FROM WhatsChart"));
        // The pattern '%Tbl%' catches both message tables and member tables, while WhatsChart does
        // not match it.
        assertEquals("0", query("SELECT count(*) FROM sqlite_master WHERE name LIKE '%Tbl%'"));
    }

    /**
     * The time is returned under "VoiveT" with result code 10, and "Datatype" gives the direction:
     * 0 for the receive option, 1 for the send option.
     */
    @Test
    public void voiceTimeReturnsTimeAndDirectionByRadioChoice() {
        VoiceActivity a = open(VoiceActivity.class, new Intent());
        type(a, R.id.time_edit_view, "0:12");
        a.findViewById(R.id.time_revevice_id).performClick();
        tap(a, "Save");
        Intent back = result(a, 10);
        assertEquals("0:12", back.getStringExtra("VoiveT"));
        assertEquals(0, back.getIntExtra("Datatype", -1));
        VoiceActivity b = open(VoiceActivity.class, new Intent());
        type(b, R.id.time_edit_view, "1:05");
        b.findViewById(R.id.time_revevice_id).performClick();
        // The later click on the send option decides the direction, so Datatype is 1 even though
        // receive was clicked first.
        b.findViewById(R.id.timesend_id).performClick();
        tap(b, "Save");
        assertEquals(1, result(b, 10).getIntExtra("Datatype", -1));
    }
}
