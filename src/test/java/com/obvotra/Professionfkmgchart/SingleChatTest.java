/*
 * Robolectric tests that drive the single-chat screen against the real SQLite database file and
 * read the stored rows back as pipe-joined strings. open() seeds a WhatsChart row and a Tbl5 table
 * for chat 5 and builds the activity, so each test calls it once before any helper that touches
 * the activity. Helpers stand in for the album, emoji, edit screens by handing results back, or
 * run the real preview and voice screens and forward their answers. Tests advance the main looper
 * with idle() so the chat's delayed greeting and replies land before rows are checked.
 */
package com.obvotra.Professionfkmgchart;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvotra.Professionfkmgchart.act.Albumact;
import com.obvotra.Professionfkmgchart.act.EditMsg;
import com.obvotra.Professionfkmgchart.act.Emoicnact;
import com.obvotra.Professionfkmgchart.act.Fdsingchart_act;
import com.obvotra.Professionfkmgchart.act.VoiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvotra.Professionfkmgchart.Db.exec;
import static com.obvotra.Professionfkmgchart.Db.query;
import static org.robolectric.Shadows.shadowOf;

/**
 * open() creates Tbl5 without IF NOT EXISTS, so it can run only once per test.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleChatTest {

    @Before
    public void loadPicturesInline() {
        // Runs before each test, so it always precedes the activity built in open().
        Pictures.loadInline();
    }

    /**
     * Tests append two digits to make distinct picture URIs; PIC + "55" is the contact picture
     * seeded by open().
     */
    private static final String PIC = "android.resource://com.obvotra.Professionfkmgchart/21312309";
    /**
     * The texts a picture or emoji send may get back as a reply, matched with from().
     */
    private static final String[] QUICK = {"It's nice picture!", "Would you like to send another one?",
            "I'm already fascinated.", "How can you be so naughty?"};
    /**
     * Its database file and "reimg" shared preferences are what the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until open() builds the activity.
     */
    private Fdsingchart_act a;

    /**
     * Opens the database by name for each call and joins each row's columns with "|". A SQL NULL
     * in a column turns into the text "null", so the row (NULL, 'yo', 0) reads as "null|yo|0".
     */
    private List<String> q(String query) {
        SQLiteDatabase d = app.openOrCreateDatabase("Professionfkmgchart.db", 0, null);
        Cursor c = d.rawQuery(query, null);
        List<String> l = new ArrayList<>();
        while (c.moveToNext()) {
            String s = c.getString(0);
            for (int i = 1; i < c.getColumnCount(); i++) s += "|" + c.getString(i);
            l.add(s);
        }
        c.close();
        d.close();
        return l;
    }

    private List<String> rows() {
        // Tests compare this with the order the rows were inserted.
        return q("SELECT * FROM Tbl5");
    }

    /** Opens chat 5 "Ann" whose Tbl5 holds the given Msgfasong, RecvMsgs, PicMsgs triples. */
    private void open(Object... rows) {
        // Arguments are flat triples (Msgfasong, RecvMsgs, PicMsgs). The permission is granted
        // before the activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        exec("CREATE TABLE IF NOT EXISTS WhatsChart(MsgName String,TableID INT,MsgPic String,ActiveAgo String,isGroup INT,ChatColor String,LastMsgDate String,Status String,LastSeen String,unique(TableID));");
        // TableID 5 must match the "TableId" extra passed below.
        exec("INSERT INTO WhatsChart(MsgName,TableID,MsgPic,isGroup) VALUES(?,?,?,?)", "Ann", 5, PIC + "55", 0);
        // Seeded rows fill Msgfasong for my side or RecvMsgs for the contact side. PicMsgs is the
        // kind: 0 text, 1 picture, 3 emoji, 4 voice.
        exec("CREATE TABLE Tbl5(Msgfasong String,RecvMsgs String,PicMsgs INT)");
        // open("hi", null, 0) inserts one row; an argument count that is not a multiple of 3
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < rows.length; i += 3) exec("INSERT INTO Tbl5 VALUES(?,?,?)", rows[i], rows[i + 1], rows[i + 2]);
        a = Robolectric.buildActivity(Fdsingchart_act.class, new Intent(app, Fdsingchart_act.class).putExtra("TableId", 5)).setup().get();
    }

    private void idle(long ms) {
        // Moves the looper clock forward so posts delayed up to ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private RecyclerView rv() {
        RecyclerView r = a.findViewById(R.id.FakeChatRecyclerView);
        r.requestLayout();
        // Exact 1080x20000 layout lets every row fit without scrolling, so
        // findViewHolderForAdapterPosition finds a holder at each position.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 20000);
        // Ends pending item animations so holders show their final state.
        r.getItemAnimator().endAnimations();
        return r;
    }

    private View row(int p, int id) {
        // Throws NullPointerException if no holder is bound at p.
        return rv().findViewHolderForAdapterPosition(p).itemView.findViewById(id);
    }

    private String text(int p, int id) {
        return ((TextView) row(p, id)).getText().toString();
    }

    /**
     * Position 0 always has type 8, so a Tbl5 row at index r sits at adapter position r + 1. Seen
     * mapping: 1/2 text, 3/4 picture, 6/7 emoji, 14/15 voice, my side then the contact's.
     */
    private void types(Integer... expected) {
        RecyclerView.Adapter ad = rv().getAdapter();
        List<Integer> l = new ArrayList<>();
        for (int p = 0; p < ad.getItemCount(); p++) l.add(ad.getItemViewType(p));
        assertEquals(Arrays.asList(expected), l);
    }

    /**
     * sendBtn stores the text on my side ("hi|null|0"), and sendleftBtn stores it on the contact
     * side ("null|yo|0").
     */
    private void send(int button, String text) {
        ((EditText) a.findViewById(R.id.sendText)).setText(text);
        a.findViewById(button).performClick();
    }

    private IntentForResult next(Class<?> c, int request) {
        // Fails with a NullPointerException if the chat started no screen for a result.
        IntentForResult s = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(c.getName(), s.intent.getComponent().getClassName());
        assertEquals(request, s.requestCode);
        return s;
    }

    private void feed(Class<?> c, int request, int code, Intent data) {
        // Answers the screen just started as if it had finished with this code and data.
        shadowOf(a).receiveResult(next(c, request).intent, code, data);
    }

    /** Runs the real preview screen started by the chat and hands its answer back. */
    private void exhibit(boolean send) {
        // 112 is the request code of the preview screen. Its send or recerve answer picks the
        // side, and the answer goes back unchanged.
        IntentForResult s = next(ExhibitImg.class, 112);
        ExhibitImg x = Robolectric.buildActivity(ExhibitImg.class, s.intent).setup().get();
        if (send) x.send(null);
        else x.recerve(null);
        shadowOf(a).receiveResult(s.intent, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
    }

    private void pic(String path, boolean send) {
        // A message picture goes through Albumact with request 4 and result code 3 carrying
        // "Tximg", then through the preview.
        a.findViewById(R.id.galleryBtn).performClick();
        feed(Albumact.class, 4, 3, new Intent().putExtra("Tximg", path));
        exhibit(send);
    }

    private void emoji(String name, boolean send) {
        // Emoji go through request 8 with result code 8 carrying "Emotpath", and are stored with
        // kind 3.
        a.findViewById(R.id.sendEmojiBtn).performClick();
        feed(Emoicnact.class, 8, 8, new Intent().putExtra("Emotpath", name));
        exhibit(send);
    }

    private PopupMenu tap(int p, int id) {
        row(p, id).performClick();
        // Returns the last popup recorded, which may be one shown earlier if this click showed
        // none.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Taps Edit on row p and answers from screen c the way it does, with the iD it was given. */
    private void edit(int p, int id, Class<?> c, String key, String value) {
        // Item 0 is Edit and item 1 Delete, as the delete step in
        // editOrDeleteTappedMessageChangesItsOwnRow uses.
        PopupMenu m = tap(p, id);
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(0));
        IntentForResult s = next(c, 11);
        // Echoes the "iD" the chat sent, so the chat knows which row to update. Text edits answer
        // with "Usernm", picture and emoji edits with "Uname".
        shadowOf(a).receiveResult(s.intent, 11, new Intent().putExtra(key, value).putExtra("iD", s.intent.getIntExtra("iD", -1)));
    }

    private static boolean from(String[] texts, String row) {
        // True for a contact text row whose text is in the list; substring drops the 5 chars
        // "null|" and the 2 chars "|0", so "null|abc|0" gives "abc".
        return row.matches("null\\|.*\\|0") && Arrays.asList(texts).contains(row.substring(5, row.length() - 2));
    }

    private String[] replies() {
        // Pool of automatic text replies.
        return app.getResources().getStringArray(R.array.revitxts);
    }

    private String stamp() {
        String s = q("SELECT LastMsgDate FROM WhatsChart WHERE TableID=5").get(0);
        // Clears the date so the next stamp() sees only the next send's write.
        exec("UPDATE WhatsChart SET LastMsgDate=NULL");
        return s;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void openChatShowsHeaderAndEveryStoredKindThenGreets() {
        // One of each stored kind on each side, which gives the type list checked below.
        open("hi", null, 0, null, "yo", 0, PIC + "56", null, 1, null, PIC + "57", 1,
                "emot1", null, 3, null, "emot2", 3, "5", null, 4, null, "7", 4);
        assertEquals("Ann", ((TextView) a.findViewById(R.id.NameTxt)).getText().toString());
        // Runs the pending layout so NameTxt gets measured.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.NameTxt).getWidth() > 0);
        assertNotNull(((ImageView) a.findViewById(R.id.myImg)).getDrawable());
        types(8, 1, 2, 3, 4, 6, 7, 14, 15);
        assertEquals("hi", text(1, R.id.msgfasong));
        assertEquals("yo", text(2, R.id.msgfasong));
        // Picture and emoji rows both draw into SendPicImg.
        for (int p = 3; p < 7; p++) assertNotNull(((ImageView) row(p, R.id.SendPicImg)).getDrawable());
        // Voice rows show the stored seconds followed by a double-quote mark.
        assertEquals("5\"", text(7, R.id.time_edit_view));
        assertEquals("7\"", text(8, R.id.time_edit_view));
        // The greeting arrives between 1.5 s and 2 s after opening, as row 8 and adapter position
        // 9.
        idle(1500);
        assertEquals(8, rows().size());
        idle(500);
        assertEquals("null|Hello,Dear friend|0", rows().get(8));
        assertEquals("Hello,Dear friend", text(9, R.id.msgfasong));
    }

    @Test
    public void sendAsMeAndAsContactStoresShowsStampsAndReplies() {
        open();
        // Lets the greeting land first so it is row 0.
        idle(2000);
        send(R.id.sendBtn, "hi");
        // Date and time stamp, in the form year-month-day hours:minutes:seconds.
        assertTrue(stamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(View.GONE, a.findViewById(R.id.sendBtn).getVisibility());
        ((EditText) a.findViewById(R.id.sendText)).setText("yo");
        assertEquals(View.VISIBLE, a.findViewById(R.id.sendleftBtn).getVisibility());
        a.findViewById(R.id.sendleftBtn).performClick();
        assertNotNull(stamp());
        assertEquals(Arrays.asList("null|Hello,Dear friend|0", "hi|null|0", "null|yo|0"), rows());
        assertEquals("hi", text(2, R.id.msgfasong));
        assertEquals("yo", text(3, R.id.msgfasong));
        types(8, 2, 1, 2);
        // After 2 s the two sends have produced exactly one reply, taken from the pool.
        idle(2000);
        assertEquals(4, rows().size());
        assertTrue(from(replies(), rows().get(3)));
        types(8, 2, 1, 2, 2);
        assertTrue(Arrays.asList(replies()).contains(text(4, R.id.msgfasong)));
    }

    @Test
    public void sendPictureOrEmojiThroughPreviewAsMeOrAsContact() {
        open();
        // Pictures and emoji land on the side chosen in the preview. Without an idle the greeting
        // has not arrived, so these are the only rows.
        pic(PIC + "57", true);
        pic(PIC + "58", false);
        emoji("emot3", true);
        emoji("emot4", false);
        assertEquals(Arrays.asList(PIC + "57|null|1", "null|" + PIC + "58|1", "emot3|null|3", "null|emot4|3"), rows());
        types(8, 3, 4, 6, 7);
    }

    /** Runs the real voice screen started by the chat: time typed, side picked, Save, answer handed back. */
    private void voice(String time, int side) {
        // Opens the voice screen with request 10. timesend_id picks my side and time_revevice_id
        // the contact side.
        a.maikeClic(null);
        IntentForResult s = next(VoiceActivity.class, 10);
        VoiceActivity v = Robolectric.buildActivity(VoiceActivity.class, s.intent).setup().get();
        ((EditText) v.findViewById(R.id.time_edit_view)).setText(time);
        v.findViewById(side).performClick();
        v.Savetime(null);
        shadowOf(a).receiveResult(s.intent, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
    }

    @Test
    public void voiceMessageStoredAndShownOnTheSidePickedInVoiceScreen() {
        open();
        voice("12", R.id.timesend_id);
        voice("9", R.id.time_revevice_id);
        assertEquals(Arrays.asList("12|null|4", "null|9|4"), rows());
        types(8, 14, 15);
        assertEquals("12\"", text(1, R.id.time_edit_view));
        assertEquals("9\"", text(2, R.id.time_edit_view));
    }

    @Test
    public void editOrDeleteTappedMessageChangesItsOwnRow() {
        open("a", null, 0, null, "b", 0, PIC + "55", null, 1, null, "emot1", 3, "c", null, 0);
        // Each edit changes only the tapped row and keeps its side and kind. The own picture is
        // edited through Albumact and the contact emoji through Emoicnact.
        edit(1, R.id.msgfasong, EditMsg.class, "Usernm", "A");
        edit(5, R.id.msgfasong, EditMsg.class, "Usernm", "C");
        edit(3, R.id.SendPicImg, Albumact.class, "Uname", PIC + "56");
        edit(4, R.id.SendPicImg, Emoicnact.class, "Uname", "emot6");
        assertEquals(Arrays.asList("A|null|0", "null|b|0", PIC + "56|null|1", "null|emot6|3", "C|null|0"), rows());
        assertEquals("A", text(1, R.id.msgfasong));
        assertEquals("C", text(5, R.id.msgfasong));
        // Position 2 is "null|b|0", which the Delete item removes.
        PopupMenu m = tap(2, R.id.msgfasong);
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(1));
        assertEquals(Arrays.asList("A|null|0", PIC + "56|null|1", "null|emot6|3", "C|null|0"), rows());
        types(8, 1, 3, 7, 1);
    }

    @Test
    public void changeContactPictureUpdatesChatAndItsCallHistory() {
        exec("CREATE TABLE History (Callid INT,PicUri String,Uname String,Calltime String,Callstate INT,TableId INT,unique(Callid));");
        exec("CREATE TABLE Historyvideo (Cvideoid INT,PicUri String,VideoUri String,Uname String,Calltime String,Callstate INT,TableId INT,unique(Cvideoid));");
        for (int i = 1; i < 3; i++) {
            // Callid 1 belongs to chat 5 and Callid 2 to chat 6, so only the first row of each
            // table should change.
            exec("INSERT INTO History(Callid,PicUri,TableId) VALUES(?,?,?)", i, "old", i + 4);
            exec("INSERT INTO Historyvideo(Cvideoid,PicUri,TableId) VALUES(?,?,?)", i, "old", i + 4);
        }
        open();
        // The contact picture goes through Albumact with request 3, unlike request 4 for message
        // pictures.
        a.findViewById(R.id.myImg).performClick();
        feed(Albumact.class, 3, 3, new Intent().putExtra("Tximg", PIC + "58"));
        assertEquals(PIC + "58", q("SELECT MsgPic FROM WhatsChart WHERE TableID=5").get(0));
        assertEquals(Arrays.asList(PIC + "58", "old"), q("SELECT PicUri FROM History ORDER BY Callid"));
        assertEquals(Arrays.asList(PIC + "58", "old"), q("SELECT PicUri FROM Historyvideo ORDER BY Cvideoid"));
    }

    @Test
    public void shareOpensChooserWithStoreLink() {
        open();
        // Starts a chooser wrapping an ACTION_SEND whose text ends with this app's package name.
        a.chartabouts(null);
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, s.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), s.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void textSendsGetReplyImageWhenCountMod6Is3AndCallPromptFrom16th() {
        // The "reimg" count starts at 3 and is 2 after three image replies.
        app.getSharedPreferences("reimg", 0).edit().putInt("reimg", 3).commit();
        open();
        idle(2000);
        Notified shown = new Notified(rv().getAdapter());
        // Waiting 2 s after each send lets its replies land before the next send.
        for (int k = 1; k <= 16; k++) {
            send(R.id.sendBtn, "m" + k);
            idle(2000);
        }
        shown.check();
        List<String> l = rows();
        String[] images = {"58", "55", "56"};
        // i starts at 1 to skip the greeting, and n counts the image replies.
        int i = 1, n = 0;
        for (int k = 1; k <= 16; k++) {
            assertEquals("m" + k + "|null|0", l.get(i++));
            // Sends 3, 9 and 15 get a contact picture right after them, before the text reply.
            if (k % 6 == 3) assertEquals("null|" + PIC + images[n++] + "|1", l.get(i++));
            // The 16th send also gets the call prompt before its reply.
            if (k == 16) assertEquals("null|Call me by voice or video|0", l.get(i++));
            assertTrue(from(replies(), l.get(i++)));
        }
        // No rows beyond those the loop accounts for.
        assertEquals(i, l.size());
        assertEquals(2, app.getSharedPreferences("reimg", 0).getInt("reimg", -1));
    }

    @Test
    public void pictureSendsGetQuickReplyOrImageWhenCountMod5Is4AndEmojiQuickReply() {
        open();
        idle(2000);
        Notified shown = new Notified(rv().getAdapter());
        for (int k = 1; k <= 4; k++) {
            pic(PIC + "57", true);
            idle(1500);
        }
        emoji("emot1", true);
        idle(1500);
        shown.check();
        List<String> l = rows();
        // The greeting plus five sends, each followed by one reply, gives 11 rows.
        assertEquals(11, l.size());
        // Odd rows are my sends; row 9 is the emoji.
        for (int i = 1; i < 11; i += 2) assertTrue(l.get(i).startsWith(i == 9 ? "emot1|" : PIC + "57|"));
        // Rows 2, 4, 6 and 10 are quick replies; row 8, after the 4th picture, is a picture reply
        // instead.
        for (int i : new int[]{2, 4, 6, 10}) assertTrue(from(QUICK, l.get(i)));
        assertEquals("null|" + PIC + "55|1", l.get(8));
        assertEquals(1, app.getSharedPreferences("reimg", 0).getInt("reimg", -1));
    }

    @Test
    public void bubblesFollowNeighboursStickerFailsAndVoiceCannotBeEdited() {
        // Seeds an own run of three, a contact run of two, a lone own message, a lone contact
        // message, an own sticker and an own voice message.
        open("s1", null, 0, "s2", null, 0, "s3", null, 0, null, "r1", 0, null, "r2", 0, "s4", null, 0,
                null, "r3", 0, "smile", null, 3, "3", null, 4);
        // Background expected at positions 1 to 7: first, middle and last of the own run; first
        // and last of the contact run; then the single own and single contact shapes.
        int[] shapes = {R.drawable.send_msg_first, R.drawable.send_msg_zhijian, R.drawable.send_msg_last,
                R.drawable.receive_msg_first, R.drawable.receive_msg_last, R.drawable.send_msg_single,
                R.drawable.receive_msg_single_back};
        for (int p = 1; p < 8; p++) {
            assertEquals(shapes[p - 1], shadowOf(row(p, R.id.msgfasong).getBackground()).getCreatedFromResId());
        }
        // The first row of the contact run is padded on top and has no avatar, and the second has
        // no padding and shows one.
        assertEquals(24, rv().findViewHolderForAdapterPosition(4).itemView.getPaddingTop());
        assertEquals(0, rv().findViewHolderForAdapterPosition(5).itemView.getPaddingTop());
        assertNull(((ImageView) row(4, R.id.PrPic)).getDrawable());
        assertNotNull(((ImageView) row(5, R.id.PrPic)).getDrawable());
        assertNull(((ImageView) row(8, R.id.PrPic)).getDrawable());
        assertNotNull(((ImageView) row(9, R.id.PrPic)).getDrawable());
        // The sticker name "smile" shows the load_fail drawable.
        assertEquals(R.drawable.load_fail, shadowOf(((ImageView) row(8, R.id.SendPicImg)).getDrawable()).getCreatedFromResId());
        PopupMenu m = tap(9, R.id.voiceBg);
        // The voice row's popup hides Edit and keeps Delete.
        assertFalse(m.getMenu().getItem(0).isVisible());
        assertTrue(m.getMenu().getItem(1).isVisible());
    }
}
