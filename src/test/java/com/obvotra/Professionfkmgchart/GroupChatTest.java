/*
 * Drives the group chat screen against a seeded group with table id 5 and checks the rows it
 * stores in Tbl5, how each row is shown, and the member replies it posts on timers. open() seeds
 * and then starts the screen. Tests that need preset messages create Tbl5 first, and seed's IF NOT
 * EXISTS leaves that table as it is. The main looper clock is moved with idleFor to release the
 * delayed replies. Picker and preview screens are never run: the test checks the intents they were
 * started with and delivers canned results.
 */
package com.obvotra.Professionfkmgchart;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotra.Professionfkmgchart.act.Albumact;
import com.obvotra.Professionfkmgchart.act.Emoicnact;
import com.obvotra.Professionfkmgchart.act.FakeChatGroupNew;
import com.obvotra.Professionfkmgchart.act.Grouppeopleact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvotra.Professionfkmgchart.Db.exec;
import static com.obvotra.Professionfkmgchart.Db.query;
import static com.obvotra.Professionfkmgchart.Pictures.list;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier runs every test on a screen 2000dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class GroupChatTest {

    @Before
    public void loadPicturesInline() {
        Pictures.loadInline();
    }

    private static final String PIC = "android.resource://com.obvotra.Professionfkmgchart/2131230814";
    private static final String IMG = "android.resource://com.obvotra.Professionfkmgchart/2131230955";

    /**
     * Flattens Tbl5 to "Uid|text|Datatype" rows joined by ';' in table order. Uid -1 marks the
     * user's own messages and 0, 1 the members by position. Going by the data in the first test,
     * Datatype 1, 3 and 6 are sent text, picture and emoji, and 2, 4 and 7 are their received
     * forms.
     */
    private static String rows() {
        return query("SELECT group_concat(Uid||'|'||Msgfasong||'|'||Datatype, ';') FROM Tbl5");
    }

    /**
     * Advances the main looper clock by s seconds and runs any posted work that falls due by then.
     */
    private static void idle(int s) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /**
     * Seeds group "Team" with TableID 5, members Ann then Bob (both with PIC) in UTbl5, and an
     * empty Tbl5 unless a test already made one.
     */
    private static void seed() {
        exec("CREATE TABLE WhatsChart(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,LastMsgDate String,Status String,LastSeen String,unique(TableID))");
        exec("INSERT INTO WhatsChart VALUES('Team',5,'" + PIC + "','Active now',1,'c0','2020-01-01 10:00:00','no','seen')");
        exec("CREATE TABLE UTbl5(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid))");
        exec("INSERT INTO UTbl5(Uname,PicUri) VALUES('Ann','" + PIC + "'),('Bob','" + PIC + "')");
        exec("CREATE TABLE IF NOT EXISTS Tbl5(Uid INT,Msgfasong String,Datatype INT)");
    }

    private static FakeChatGroupNew open() {
        seed();
        return Robolectric.buildActivity(FakeChatGroupNew.class, new Intent().putExtra("TableId", 5)).setup().get();
    }

    private static View row(RecyclerView rv, int p) {
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    /** The member name where shown, and "pic" where the avatar is shown, of a received row. */
    private static String who(RecyclerView rv, int p) {
        TextView name = row(rv, p).findViewById(R.id.people_name);
        ImageView avatar = row(rv, p).findViewById(R.id.PrPic);
        return (name.getVisibility() == View.VISIBLE ? name.getText() : "") + "|" + (avatar.getDrawable() != null ? "pic" : "");
    }

    private static Object emoji(RecyclerView rv, int p) {
        return Pictures.shown((ImageView) row(rv, p).findViewById(R.id.SendPicImg));
    }

    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.sendText)).setText(text);
    }

    private static IntentForResult started(Activity a, Class<?> cls, int request) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        assertEquals(request, r.requestCode);
        return r;
    }

    @Test
    public void openGroupChatShowsMembersAndMessagesWithNamesAndAvatarsByRun() {
        // Creates Tbl5 before open() so these rows are in place when the screen first loads.
        exec("CREATE TABLE Tbl5(Uid INT,Msgfasong String,Datatype INT)");
        exec("INSERT INTO Tbl5 VALUES(-1,'hi',1),(-1,'" + IMG + "',3),(-1,'emot2',6),(0,'a1',2),(0,'a2',2),"
                + "(1,'b1',2),(1,'" + IMG + "',4),(1,'b2',2),(-1,'me2',1),(0,'emot3',7)");
        FakeChatGroupNew a = open();
        assertEquals("Team", ((TextView) a.findViewById(R.id.NameTxt)).getText().toString());
        assertNotNull(((ImageView) a.findViewById(R.id.myImg)).getDrawable());
        RecyclerView rv = list(a, R.id.FakeChatRecyclerView);
        // Each row's view type equals its stored Datatype.
        int[] types = {1, 3, 6, 2, 2, 2, 4, 2, 1, 7};
        assertEquals(types.length, rv.getAdapter().getItemCount());
        for (int p = 0; p < types.length; p++) assertEquals(types[p], rv.getAdapter().getItemViewType(p));
        assertEquals("hi", ((TextView) row(rv, 0).findViewById(R.id.msgfasong)).getText().toString());
        assertNotNull(((ImageView) row(rv, 1).findViewById(R.id.SendPicImg)).getDrawable());
        assertEquals(R.drawable.emot2, emoji(rv, 2));
        assertEquals("b1", ((TextView) row(rv, 5).findViewById(R.id.receiveMsg)).getText().toString());
        // Within a run of received rows from one member, the name shows on the first row and the
        // avatar on the last. Bob's run at 5 to 7 gives "Bob|", "|" and "|pic", and Ann's lone row
        // at 9 gives both.
        assertEquals("Ann|", who(rv, 3));
        assertEquals("|pic", who(rv, 4));
        assertEquals("Bob|", who(rv, 5));
        assertEquals("|", who(rv, 6));
        assertNotNull(((ImageView) row(rv, 6).findViewById(R.id.SendPicImg)).getDrawable());
        assertEquals("|pic", who(rv, 7));
        assertEquals("Ann|pic", who(rv, 9));
        assertEquals(R.drawable.emot3, emoji(rv, 9));
    }

    /**
     * A send stores the row at once and clears the field. A reply from member 0, with text drawn
     * from the revitxts array, is absent after one second and present by two.
     */
    @Test
    public void sendAsMeStoresRowAndFirstMemberRepliesAfterTwoSeconds() {
        FakeChatGroupNew a = open();
        type(a, "hello");
        a.findViewById(R.id.sendBtn).performClick();
        assertEquals("-1|hello|1", rows());
        assertEquals("", ((EditText) a.findViewById(R.id.sendText)).getText().toString());
        idle(1);
        assertEquals("-1|hello|1", rows());
        idle(1);
        String[] reply = rows().split(";")[1].split("\\|");
        assertEquals("0", reply[0]);
        assertTrue(Arrays.asList(a.getResources().getStringArray(R.array.revitxts)).contains(reply[1]));
        assertEquals("2", reply[2]);
        RecyclerView rv = list(a, R.id.FakeChatRecyclerView);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(reply[1], ((TextView) row(rv, 1).findViewById(R.id.receiveMsg)).getText().toString());
    }

    @Test
    public void repliesAddCycledPictureOnSends3And9And15AndCallPromptFrom16th() {
        // Presets the stored picture index to 3; the test checks which pictures follow from there
        // and that the index ends at 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("reimg", 0).edit().putInt("gpreimg", 3).commit();
        FakeChatGroupNew a = open();
        // Notified checks that every row added during the sends was announced to the adapter, not
        // only stored.
        Notified shown = new Notified(list(a, R.id.FakeChatRecyclerView).getAdapter());
        StringBuilder kinds = new StringBuilder();
        for (int n = 1; n <= 16; n++) {
            type(a, "m" + n);
            a.findViewById(R.id.sendBtn).performClick();
            idle(2);
            // Sends 3, 9 and 15 (n % 6 == 3) also get a received picture, giving "142" instead of
            // "12"; from send 16 a call prompt text is added. For example, n=3 adds "142" and n=16
            // adds "122".
            kinds.append(n % 6 == 3 ? "142" : "12").append(n > 15 ? "2" : "");
        }
        shown.check();
        assertEquals(kinds.toString(), query("SELECT group_concat(Datatype, '') FROM Tbl5"));
        String base = "android.resource://com.obvotra.Professionfkmgchart/";
        // The three received pictures come in exactly this order when starting from index 3.
        assertEquals(base + "2131230958," + base + "2131230955," + base + "2131230956",
                query("SELECT group_concat(Msgfasong) FROM Tbl5 WHERE Datatype = 4 AND Uid = 0"));
        assertEquals(2, a.getSharedPreferences("reimg", 0).getInt("gpreimg", -1));
        assertEquals("1", query("SELECT count(*) FROM Tbl5 WHERE Msgfasong = 'Call me by voice or video' AND Uid = 0"));
    }

    /**
     * The left send button first asks which member is speaking; the message is stored under the
     * returned position (Bob, 1) as received text. Later replies come from that member too, as the
     * third row shows.
     */
    @Test
    public void sendAsPickedMemberStoresItUnderThatIndexAndLaterRepliesComeFromThem() {
        FakeChatGroupNew a = open();
        type(a, "yo");
        a.findViewById(R.id.sendleftBtn).performClick();
        IntentForResult pick = started(a, Grouppeopleact.class, 10);
        assertEquals(5, pick.intent.getIntExtra("TblID", 0));
        shadowOf(a).receiveResult(pick.intent, 10, new Intent().putExtra("Uid", 1));
        idle(3);
        assertEquals("1|yo|2", rows());
        RecyclerView rv = list(a, R.id.FakeChatRecyclerView);
        assertEquals("Bob|pic", who(rv, 0));
        type(a, "hi");
        a.findViewById(R.id.sendBtn).performClick();
        idle(2);
        assertTrue(rows().split(";")[2].startsWith("1|"));
    }

    /**
     * An emoji from the picker goes to a preview; code 113 (receive) then asks for a member and
     * stores the emoji as that member's Datatype 7. An album picture previewed and returned with
     * 114 (send) is stored as the user's Datatype 3. Only after that send does a member reply, and
     * no further screen is started.
     */
    @Test
    public void emojiReceivedFromPreviewIsStoredAsPickedMemberAndAlbumPictureSentAsMe() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FakeChatGroupNew a = open();
        Notified shown = new Notified(list(a, R.id.FakeChatRecyclerView).getAdapter());
        a.findViewById(R.id.sendEmojiBtn).performClick();
        shadowOf(a).receiveResult(started(a, Emoicnact.class, 8).intent, 8, new Intent().putExtra("Emotpath", "emot4"));
        IntentForResult preview = started(a, ExhibitImg.class, 111);
        assertEquals("emot4", preview.intent.getStringExtra("img"));
        assertEquals(false, preview.intent.getBooleanExtra("isimg", true));
        shadowOf(a).receiveResult(preview.intent, 113, new Intent().putExtra("img", "emot4"));
        shadowOf(a).receiveResult(started(a, Grouppeopleact.class, 10).intent, 10, new Intent().putExtra("Uid", 0));
        assertEquals("0|emot4|7", rows());
        a.findViewById(R.id.galleryBtn).performClick();
        shadowOf(a).receiveResult(started(a, Albumact.class, 4).intent, 3, new Intent().putExtra("Tximg", IMG));
        preview = started(a, ExhibitImg.class, 111);
        assertEquals(IMG, preview.intent.getStringExtra("img"));
        shadowOf(a).receiveResult(preview.intent, 114, new Intent().putExtra("img", IMG));
        assertEquals("0|emot4|7;-1|" + IMG + "|3", rows());
        idle(2);
        assertTrue(rows().matches(".*;0\\|[^;|]+\\|2"));
        shown.check();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /**
     * An empty member table shows the empty text. Tapping a row returns its list position under
     * "Uid": Bob's row returns 1, although his AUTOINCREMENT Uid column holds 2.
     */
    @Test
    public void memberPickerListsMembersShowsEmptyTextWhenNoneAndReturnsTappedIndex() {
        // UTbl9 is created empty and without WhatsChart, since the picker reads only the member
        // table.
        exec("CREATE TABLE UTbl9(Uid INTEGER PRIMARY KEY AUTOINCREMENT,Uname String,PicUri String,isDel INT,unique(Uid))");
        Grouppeopleact none = Robolectric.buildActivity(Grouppeopleact.class, new Intent().putExtra("TblID", 9)).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.EmptyText).getVisibility());
        seed();
        Grouppeopleact a = Robolectric.buildActivity(Grouppeopleact.class, new Intent().putExtra("TblID", 5)).setup().get();
        assertEquals(View.GONE, a.findViewById(R.id.EmptyText).getVisibility());
        RecyclerView rv = list(a, R.id.select_list_view);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Bob", ((TextView) row(rv, 1).findViewById(R.id.people_name)).getText().toString());
        assertNotNull(((ImageView) row(rv, 1).findViewById(R.id.people_image)).getDrawable());
        row(rv, 1).performClick();
        assertTrue(a.isFinishing());
        assertEquals(10, shadowOf(a).getResultCode());
        assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("Uid", -1));
    }
}
