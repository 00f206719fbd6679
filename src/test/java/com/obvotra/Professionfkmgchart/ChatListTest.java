/*
 * Checks the chat list on the first home page: its order by last-message date, the preview and
 * date text, the online marks, the create menu's animation and targets, and the next group id.
 * Tests write WhatsChart rows and per-chat Tbl tables through Db. They then rebuild the home
 * screen or re-lay the list so the fragment reads those rows again. start keeps home and chats in
 * fields for the other helpers.
 */
package com.obvotra.Professionfkmgchart;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvotra.Professionfkmgchart.act.Addfriendchart;
import com.obvotra.Professionfkmgchart.act.Creategroupact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvotra.Professionfkmgchart.Db.exec;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    /**
     * Set by start and replaced on each rebuild, so later lookups use the newest screen.
     */
    private Welco_act home;
    private ChartFragment chats;

    private RecyclerView open() {
        start();
        return list();
    }

    /**
     * The first fragment in the support manager is taken as the chat list. Idling first lets work
     * posted during setup finish.
     */
    private void start() {
        home = Robolectric.buildActivity(Welco_act.class).setup().get();
        shadowOf(getMainLooper()).idle();
        chats = (ChartFragment) home.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Measures and lays out at a fixed 1080 x 5000 px so the RecyclerView binds every row without
     * a window.
     */
    private RecyclerView list() {
        RecyclerView rv = chats.getView().findViewById(R.id.my_recycleview);
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(5000, EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private static View row(RecyclerView rv, int p) {
        return rv.findViewHolderForAdapterPosition(p).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Collects one text per adapter position, from top to bottom, read from the bound rows.
     */
    private static List<String> column(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++) l.add(text(row(rv, p), id));
        return l;
    }

    /**
     * Adds a WhatsChart entry and creates its message table Tbl<id> with three columns. When msg
     * is given it must hold exactly three values, which form one message row. With no values the
     * chat has no messages.
     */
    private static void chat(int id, String name, int group, String date, Object... msg) {
        exec("insert into WhatsChart(MsgName,TableID,ActiveAgo,isGroup,LastMsgDate) values(?,?,?,?,?)", name, id, "1 h ago", group, date);
        exec("create table if not exists Tbl" + id + "(a,b,c)");
        if (msg.length > 0) exec("insert into Tbl" + id + " values(?,?,?)", msg);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void chatListShowsChatsAndGroupsNewestFirst() {
        // Opening once leaves the chats at TableID 1 and 2 in place, and the updates below date
        // them older than Ann.
        open();
        chat(3, "Ann", 0, "2003-02-03 04:05:06", "hey", null, 0);
        exec("update WhatsChart set LastMsgDate=? where TableID=2", "2002-02-03 04:05:06");
        exec("update WhatsChart set LastMsgDate=? where TableID=1", "2001-02-03 04:05:06");
        // Laid out by the window, with the ad switches at their defaults and the banner in place.
        start();
        RecyclerView rv = chats.getView().findViewById(R.id.my_recycleview);
        // A positive height shows the list got real layout from the window rather than from
        // list().
        assertTrue(rv.getHeight() > 0);
        // Rows are sorted by LastMsgDate, newest first: Ann in 2003, Whatsgroup in 2002, WhatsBody
        // in 2001. Chats with empty tables preview Say hi!, and dates from another year read as
        // month, day and year after a leading space.
        assertEquals(Arrays.asList("Ann", "Whatsgroup", "WhatsBody"), column(rv, R.id.MsgName));
        assertEquals(Arrays.asList("You: hey", "Say hi!", "Say hi!"), column(rv, R.id.msgId));
        assertEquals(Arrays.asList(" Feb 3, 2003", " Feb 3, 2002", " Feb 3, 2001"), column(rv, R.id.dateId));
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.onlineImg).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.online).getVisibility());
        assertEquals(View.VISIBLE, row(rv, 2).findViewById(R.id.onlineImg).getVisibility());
    }

    @Test
    public void previewTextPerMessageKind() {
        open();
        exec("delete from WhatsChart");
        // Worked preview cases, in date order. (hey, null, 0) gives You: hey, and (p, null, 1)
        // gives You sent a photo. (null, p, 1) names the chat, as C sent a photo., and (null, yo,
        // 0) gives just yo. No message gives Say hi!. Group (-1, all, 1) gives You: all, and group
        // (1, sup, 2) gives just sup.
        chat(3, "A", 0, "2001-01-01 00:00:09", "hey", null, 0);
        chat(4, "B", 0, "2001-01-01 00:00:08", "p", null, 1);
        chat(5, "C", 0, "2001-01-01 00:00:07", null, "p", 1);
        chat(6, "D", 0, "2001-01-01 00:00:06", null, "yo", 0);
        chat(7, "E", 0, "2001-01-01 00:00:05");
        chat(8, "G", 1, "2001-01-01 00:00:04", -1, "all", 1);
        chat(9, "H", 1, "2001-01-01 00:00:03", 1, "sup", 2);
        assertEquals(Arrays.asList("You: hey", "You sent a photo.", "C sent a photo.", "yo", "Say hi!", "You: all", "sup"),
                column(open(), R.id.msgId));
    }

    @Test
    public void dateTextByAge() {
        open();
        exec("delete from WhatsChart");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 5);
        List<String> want = new ArrayList<>(Arrays.asList(" 09:05"));
        chat(3, "today", 0, f.format(c.getTime()));
        // Yesterday is only checked when it falls in the same month, and it shows as the short
        // weekday name.
        if (c.get(Calendar.DAY_OF_MONTH) > 1) {
            c.add(Calendar.DATE, -1);
            chat(4, "yesterday", 0, f.format(c.getTime()));
            want.add(new SimpleDateFormat(" E", Locale.getDefault()).format(c.getTime()));
        }
        // Only after day 6 of the year, so January 1 lies at least six days back and shows as Jan
        // 1 rather than as a weekday.
        if (dayOfYear > 6) {
            chat(5, "new year", 0, c.get(Calendar.YEAR) + "-01-01 10:00:00");
            want.add(" Jan 1");
        }
        chat(6, "old", 0, "2001-02-03 04:05:06");
        want.add(" Feb 3, 2001");
        // Today's time follows the system 24-hour setting: 09:05 with it and 09:05 AM without it.
        ShadowSettings.set24HourTimeFormat(true);
        assertEquals(want, column(open(), R.id.dateId));
        ShadowSettings.set24HourTimeFormat(false);
        assertEquals(" 09:05 AM", column(open(), R.id.dateId).get(0));
    }

    @Test
    public void createMenuExpandsCollapsesAndOpensScreens() {
        RecyclerView rv = open();
        ViewPager pager = home.findViewById(R.id.chart_viewpages);
        // Pages away and back first, so the menu is checked after the fragment has been shown
        // again.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        View fab = chats.getView().findViewById(R.id.chart_creat);
        View menu = chats.getView().findViewById(R.id.create_ll);
        fab.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Expanding animates the menu to 120 dp in px, for example 240 at density 2.0. Collapsing
        // animates it back to 0. Each animation finishes within one second of looper time.
        assertEquals((int) (120 * home.getResources().getDisplayMetrics().density), menu.getLayoutParams().height);
        fab.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, menu.getLayoutParams().height);

        // Choosing an item hides the menu and starts Addfriendchart for result with low code 10. A
        // chat added in the meantime is not listed until a result arrives, and any result, even 0,
        // makes the list reload.
        menu.findViewById(R.id.create_chart).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Addfriendchart.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode & 0xffff);
        chat(3, "Ann", 0, "2001-02-03 04:05:06");
        assertEquals(2, rv.getAdapter().getItemCount());
        shadowOf(home).receiveResult(started.intent, 0, null);
        assertEquals(3, list().getAdapter().getItemCount());

        menu.findViewById(R.id.create_group).performClick();
        started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Creategroupact.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10, started.requestCode & 0xffff);
    }

    @Test
    public void nextGroupIdIsLastPlusOneOrOne() {
        open();
        View group = chats.getView().findViewById(R.id.create_group);
        group.performClick();
        // With group ids 1 and 2 already present, the next group gets tabid 3. With WhatsChart
        // emptied, the id starts again at 1.
        assertEquals(3, shadowOf(home).getNextStartedActivity().getIntExtra("tabid", 0));
        exec("delete from WhatsChart");
        group.performClick();
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("tabid", 0));
    }
}
