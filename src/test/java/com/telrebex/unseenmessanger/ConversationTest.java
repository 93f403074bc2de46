/*
 * Fills the database through CaptureTest.post before MainActivity opens. It then reads the
 * rendered RecyclerView rows to check the conversation tabs, the tap that opens CustomActivity,
 * selection and delete, and the chat screen. Listener access is granted in setup, so no access
 * prompt covers the screen. The helpers tab, list, row and text find views by tab title, row
 * position or row title; text gives null for a hidden TextView.
 */
package com.telrebex.unseenmessanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrebex.unseenmessanger.activity.CustomActivity;
import com.telrebex.unseenmessanger.activity.MainActivity;
import com.telrebex.unseenmessanger.adapter.ChatAdapter;
import com.telrebex.unseenmessanger.adapter.MessageDatabase;
import com.telrebex.unseenmessanger.model.Message;
import com.telrebex.unseenmessanger.services.HandleNotificationSix;
import com.telrebex.unseenmessanger.utility.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The conversation list, a tap that opens a chat, and the chat screen, with captured messages. */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    private Application app;
    private HandleNotificationSix listener;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMainScreen() {
        // Four posts make three conversations on the all tab: Sam with two unread messages, the
        // Team group, and Bob on the second package.
        app = TestApps.startWithTwoApps();
        TestApps.grantListenerAccess();
        listener = Robolectric.buildService(HandleNotificationSix.class).create().get();
        CaptureTest.post(listener, TestApps.WHATSAPP, "Sam", "hi", 1L);
        CaptureTest.post(listener, TestApps.WHATSAPP, "Sam", "are you there?", 2L);
        CaptureTest.post(listener, TestApps.WHATSAPP, "Ann @ Team", "hello", 3L);
        CaptureTest.post(listener, TestApps.MESSENGER, "Bob", "yo", 4L);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the tab with this title and gives its fragment. */
    private Fragment tab(String title) {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        int index = 0;
        // Walks the tabs from the left until a title matches, then jumps the pager straight to
        // that page without animation, so one idle is enough. contentEquals compares the
        // CharSequence tab text with the String.
        while (!title.contentEquals(tabs.getTabAt(index).getText())) {
            index++;
        }
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(index, false);
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The pager keeps neighbouring fragments alive, so the visible hint picks out the
            // current page.
            if (fragment.getUserVisibleHint() && fragment.getView() != null) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private RecyclerView list(String title) {
        return tab(title).getView().findViewById(R.id.rv_notificationFragments);
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The row whose title is title. */
    private static View row(RecyclerView list, String title) {
        // Only rows the RecyclerView has laid out have a view holder, which holds for these short
        // lists.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title.equals(text(row(list, i), R.id.tv_title_row))) {
                return row(list, i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void eachTabListsItsConversations() {
        RecyclerView all = list("all");
        assertEquals(3, all.getAdapter().getItemCount());
        View team = row(all, "Team");
        // Group rows show the group as title and "sender : text" as the message.
        assertEquals("Ann : hello", text(team, R.id.tv_message_row));
        View sam = row(all, "Sam");
        // Sam's two unread messages show as 2 in the badge.
        assertEquals("2", text(sam, R.id.tv_visiblity_row));
        // Each row's badge is tinted with a colour chosen by its app, checked here for both
        // packages.
        PorterDuffColorFilter tint = (PorterDuffColorFilter) sam.findViewById(R.id.tv_notify_row).getBackground().getColorFilter();
        assertEquals(Color.parseColor("#0DC143"), tint.getColor());
        tint = (PorterDuffColorFilter) row(all, "Bob").findViewById(R.id.tv_notify_row).getBackground().getColorFilter();
        assertEquals(Color.parseColor("#009AFF"), tint.getColor());

        RecyclerView messenger = list("Messenger");
        assertEquals(1, messenger.getAdapter().getItemCount());
        assertEquals("yo", text(row(messenger, 0), R.id.tv_message_row));
        assertEquals(2, list("WhatsApp").getAdapter().getItemCount());

        // captured while the list is open: shown without a swipe
        CaptureTest.post(listener, TestApps.MESSENGER, "Cleo", "new here", 5L);
        idle();
        assertEquals(2, messenger.getAdapter().getItemCount());
        assertEquals("new here", text(row(messenger, "Cleo"), R.id.tv_message_row));

        // stored behind the list's back: a swipe reloads it
        new MessageDatabase(app).insertMessage("Dan", "by swipe", 6L, "Dan", 0, 3);
        // The tab fragment itself is the refresh listener, so the next line calls onRefresh on it
        // directly instead of swiping.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) messenger.getParent();
        ((SwipeRefreshLayout.OnRefreshListener) tab("Messenger")).onRefresh();
        idle();
        assertEquals(3, messenger.getAdapter().getItemCount());
        assertEquals("by swipe", text(row(messenger, "Dan"), R.id.tv_message_row));
        // The spinner is turned off once the reload is done.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void tapMarksTheConversationReadAndOpensItsChat() {
        row(list("WhatsApp"), "Sam").performClick();
        // The tapped conversation travels to CustomActivity as the Serializable extra sendModel.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Sam", ((Message) opened.getSerializableExtra("sendModel")).getTitle());

        // Pausing and resuming reloads the list. The badge is gone because the tap marked Sam's
        // messages read.
        controller.pause().resume();
        idle();
        assertNull(text(row(list("WhatsApp"), "Sam"), R.id.tv_visiblity_row));
        // taps two to four on this tab: the fourth passes the interstitial step, then opens too
        for (int tap = 2; tap <= 4; tap++) {
            row(list("WhatsApp"), "Team").performClick();
            // Each pass takes the started activity off the queue, so every tap must start one of
            // its own.
            assertEquals("Team", ((Message) shadowOf(main).getNextStartedActivity().getSerializableExtra("sendModel")).getGroupName());
        }
    }

    @Test
    public void chatShowsItsMessagesAndAddsMatchingNewOnes() {
        row(list("WhatsApp"), "Team").performClick();
        // The chat is built from the very intent the tap started.
        CustomActivity chat = Robolectric.buildActivity(CustomActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Team", chat.getSupportActionBar().getTitle());

        // Only the new Team message matches this chat; the one-to-one message for Sam must not be
        // added.
        CaptureTest.post(listener, TestApps.WHATSAPP, "Ben @ Team", "hey", 7L);
        CaptureTest.post(listener, TestApps.WHATSAPP, "Sam", "another chat", 8L);
        RecyclerView messages = chat.findViewById(R.id.rv_notificationFragments);
        assertEquals(2, messages.getAdapter().getItemCount());
        View newest = row(messages, 0);
        View older = row(messages, 1);
        // The newest message, at adapter position 0, sits lower on screen than the older one.
        assertTrue(newest.getTop() > older.getTop());
        assertEquals("hey", text(newest, R.id.tv_chat_message));
        assertEquals("Ann", text(older, R.id.tv_chat_title));
        TextView sender = newest.findViewById(R.id.tv_chat_title);
        assertEquals("Ben", sender.getText().toString());
        // The sender's name takes the colour saved for that member of the group.
        assertEquals((int) CaptureTest.groupColours(app, "Team", "Ben").get(0), sender.getCurrentTextColor());
        assertFalse(text(newest, R.id.tv_chat_time).isEmpty());

        // Registering a launcher activity for the package gives the package manager something to
        // resolve when the first menu item opens the source app.
        ComponentName whatsapp = new ComponentName(TestApps.WHATSAPP, "com.whatsapp.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        Menu menu = ((Toolbar) chat.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        MenuItem openApp = menu.getItem(0);
        assertEquals("WhatsApp", openApp.getTitle());
        menu.performIdentifierAction(openApp.getItemId(), 0);
        assertEquals(whatsapp, shadowOf(chat).getNextStartedActivity().getComponent());
        // Up finishes the chat.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
    }

    @Test
    public void selectionModeCountsRowsAndDeleteRemovesThem() {
        RecyclerView all = list("all");
        // A long press starts selection mode, and the action mode title counts the selected rows.
        row(all, "Sam").performLongClick();
        idle();
        ActionBarContextView bar = main.findViewById(android.support.v7.appcompat.R.id.action_mode_bar);
        assertEquals("1 Items Selected", bar.getTitle());
        assertTrue(row(all, "Sam").isActivated());
        // While selecting, a tap toggles a row in or out instead of opening it. Deselecting the
        // last row leaves no row activated and nothing started.
        row(all, "Bob").performClick();
        idle();
        assertEquals("2 Items Selected", bar.getTitle());
        row(all, "Bob").performClick();
        idle();
        assertEquals("1 Items Selected", bar.getTitle());
        row(all, "Sam").performClick();
        idle();
        assertFalse(row(all, "Sam").isActivated());
        assertNull(shadowOf(main).getNextStartedActivity());

        row(all, "Sam").performLongClick();
        row(all, "Team").performClick();
        idle();
        // Delete removes the two selected conversations from the list and their stored messages
        // from the database, leaving only Bob.
        TestApps.withText(bar, "Delete").performClick();
        idle();
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("Bob", text(row(all, 0), R.id.tv_title_row));
        MessageDatabase database = new MessageDatabase(app);
        assertTrue(database.findMessages("Sam", 0, CaptureTest.WHATSAPP_INDEX).isEmpty());
        assertTrue(database.findMessages("Team", 1, CaptureTest.WHATSAPP_INDEX).isEmpty());
        assertEquals(1, database.getMessagesByApp(0).size());
    }

    @Test
    public void recycledChatRowDropsTheGroupSender() {
        // One holder is bound first to a group message, then to a one-to-one message, which must
        // hide the sender line the first bind set.
        ChatAdapter adapter = new ChatAdapter(app, new ArrayList<>(Arrays.asList(
                new Message(1, "Ann", "hello", 3L, "Team", 1, 1, 1, 0),
                new Message(2, "Team", "just me", 4L, "Team", 0, 1, 1, 0))));
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Ann", text(holder.itemView, R.id.tv_chat_title));
        adapter.onBindViewHolder(holder, 1);
        assertNull(text(holder.itemView, R.id.tv_chat_title));
    }

    @Test
    public void messageTimesNameTodayYesterdayOrTheirDate() {
        Calendar when = Calendar.getInstance();
        // A time from today shows the clock time.
        assertEquals(DateFormat.format("hh:mm aa", when).toString(), AppUtils.formatDate(when.getTimeInMillis()));
        when.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday gives a fixed word with a trailing space.
        assertEquals("Yesterday ", AppUtils.formatDate(when.getTimeInMillis()));
        // Going back a year gives yesterday's date last year, shown as a date.
        when.add(Calendar.YEAR, -1);
        assertEquals(DateFormat.format("dd/MM/yy", when).toString(), AppUtils.formatDate(when.getTimeInMillis()));
        // Stepping forward a day lands on today's date last year. It is still shown as a date, not
        // a time, so matching day and month alone is not enough.
        when.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(DateFormat.format("dd/MM/yy", when).toString(), AppUtils.formatDate(when.getTimeInMillis()));
    }
}
