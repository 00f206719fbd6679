/*
 * Checks the two home screens. Both seed the same starter chats, group member and call history on
 * their first start and never again, even across screens, and both page over the same three
 * fragments. The messenger home's header follows the selected tab, and the welcome home's about
 * menu opens the policy page and a share chooser. start() idles the main looper after setup so
 * work posted during start-up has run before anything is checked.
 */
package com.obvotra.Professionfkmgchart;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static com.obvotra.Professionfkmgchart.Db.query;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Joins the seeded chat rows, the UTbl2 member names and both call-history tables into one
     * string, so any extra or missing row changes it.
     */
    private static final String SEEDED = "select (select group_concat(MsgName||TableID||isGroup) from WhatsChart)"
            + "||(select group_concat(Uname) from UTbl2)||(select group_concat(Uname||Callstate||TableId) from History)"
            + "||(select group_concat(Uname||Callstate||TableId) from Historyvideo)";
    private static final List<Class<?>> PAGES = Arrays.asList(ChartFragment.class, HistoryFragment.class, HistoryCallFragment.class);

    private static <T extends Activity> T start(Class<T> home) {
        T a = Robolectric.buildActivity(home).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /**
     * Moves the pager to its third page, then lists the classes of the fragments the manager holds
     * in that pager container, in the manager's order.
     */
    private static List<Class<?>> pages(FragmentActivity home, int pagerId) {
        ((ViewPager) home.findViewById(pagerId)).setCurrentItem(2);
        List<Class<?>> l = new ArrayList<>();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f.getId() == pagerId) l.add(f.getClass());
        return l;
    }

    /**
     * Starting the same home again, then the other home, must leave the seeded rows unchanged, so
     * seeding is shared by both screens and happens once.
     */
    private static void seedsOnce(Class<? extends Activity> home, Class<? extends Activity> other) {
        start(home);
        // Worked example: "WhatsBody10" is chat WhatsBody with TableID 1 and isGroup 0,
        // "Whatsgroup21" is group 2, "GroupBody" comes from UTbl2, and each "WhatsBody11" is a
        // history row with Callstate 1 and TableId 1.
        String seeded = "WhatsBody10,Whatsgroup21GroupBodyWhatsBody11WhatsBody11";
        assertEquals(seeded, query(SEEDED));
        start(home);
        start(other);
        assertEquals(seeded, query(SEEDED));
    }

    @Test
    public void welcomeHomeSeedsOnce() {
        seedsOnce(Welco_act.class, Mesghome_act.class);
    }

    @Test
    public void messengerHomeSeedsOnce() {
        seedsOnce(Mesghome_act.class, Welco_act.class);
    }

    @Test
    public void welcomeHomeHasThreeTitledPages() {
        Welco_act home = start(Welco_act.class);
        TabLayout tabs = home.findViewById(R.id.chart_tablyouts);
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertEquals(Arrays.asList("CHATS", "STATUS", "CALLS").get(i), tabs.getTabAt(i).getText());
        assertEquals(PAGES, pages(home, R.id.chart_viewpages));
    }

    @Test
    public void messengerHomeHeaderFollowsTab() {
        Mesghome_act home = start(Mesghome_act.class);
        TabLayout tabs = home.findViewById(R.id.fake_tab_lite);
        TextView header = home.findViewById(R.id.mesghome_txt1);
        View store = home.findViewById(R.id.mesg_store_ll);
        View right = home.findViewById(R.id.right_ll);
        int[] icons = {R.drawable.mesg_tab_item1, R.drawable.mesg_tab_item2, R.drawable.mesg_tab_item3};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) assertEquals(icons[i], shadowOf(tabs.getTabAt(i).getIcon()).getCreatedFromResId());
        assertEquals("Chats", header.getText().toString());
        // pages() leaves the pager on its third page, so the header now reads "Discover" and the
        // store and right views are gone.
        assertEquals(PAGES, pages(home, R.id.mesg_fragment));
        assertEquals("Discover", header.getText().toString());
        assertEquals(View.GONE, store.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        tabs.getTabAt(1).select();
        assertEquals("People", header.getText().toString());
        assertEquals(View.VISIBLE, store.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        tabs.getTabAt(0).select();
        assertEquals("Chats", header.getText().toString());
    }

    @Test
    public void aboutMenuOpensPolicyAndShare() {
        Welco_act home = start(Welco_act.class);
        // about() shows a popup menu anchored on the given view; its two items are read back from
        // the latest popup window's ListView.
        home.about(home.findViewById(R.id.chart_tablyouts));
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, items.getCount());
        assertEquals(R.id.policy, ((MenuItem) items.getItemAtPosition(0)).getItemId());
        assertEquals(R.id.share, ((MenuItem) items.getItemAtPosition(1)).getItemId());
        items.performItemClick(null, 0, 0);
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy", policy.getDataString());
        // The share item wraps a SEND intent carrying the store link with this package name inside
        // a chooser.
        items.performItemClick(null, 1, 1);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
