/*
 * Opens MainActivity under different install and access states and drives its menus, drawer,
 * access prompt and back-key rating dialog. Each result is checked through the intents the
 * activity starts. open runs the activity to resumed and idles the main looper, so posted work is
 * done before the asserts. Setup calls come before the activity is built, since the tabs and the
 * prompt are decided as it opens.
 */
package com.telrebex.unseenmessanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.telrebex.unseenmessanger.activity.FAQActivity;
import com.telrebex.unseenmessanger.activity.MainActivity;
import com.telrebex.unseenmessanger.activity.SettingsActivity;
import com.telrebex.unseenmessanger.services.NotificationHandleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void screenOpensWithTabsMenuAndDrawer() {
        TestApps.install(TestApps.WHATSAPP, "WhatsApp");
        // Runs the application's startup again, so it sees the package installed on the line
        // above.
        RuntimeEnvironment.getApplication().onCreate();
        MainActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        // one installed app of the four listed: its tab alone, no all tab
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getTabCount());
        assertEquals("WhatsApp", tabs.getTabAt(0).getText());

        Menu options = ((Toolbar) activity.findViewById(R.id.mainToolbar)).getMenu();
        // Settings and FAQ show in the toolbar menu, while the app info and notification settings
        // items stay hidden on this screen.
        assertTrue(options.findItem(R.id.settings).isVisible());
        assertTrue(options.findItem(R.id.faq).isVisible());
        assertFalse(options.findItem(R.id.action_application_info).isVisible());
        assertFalse(options.findItem(R.id.action_notification_settings).isVisible());
        // performIdentifierAction runs the same handler a tap would.
        options.performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        options.performIdentifierAction(R.id.faq, 0);
        assertEquals(FAQActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        NavigationView drawer = activity.findViewById(R.id.navigationView);
        Menu items = drawer.getMenu();
        // The drawer's settings and help items lead to the same two activities as the toolbar
        // menu.
        items.performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        items.performIdentifierAction(R.id.nav_helps, 0);
        assertEquals(FAQActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        items.performIdentifierAction(R.id.nav_share_app, 0);
        // Share and feedback go through a chooser, so the real intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries a store link built from the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + activity.getPackageName()));

        items.performIdentifierAction(R.id.nav_feedbacks, 0);
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Feedback on Unseen Messenger", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The feedback body includes the device's API level.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Android API level: 35"));

        items.performIdentifierAction(R.id.nav_review_app, 0);
        // Rating opens the store page for this package through a market URI.
        assertEquals("market://details?id=" + activity.getPackageName(), shadow.getNextStartedActivity().getDataString());
        items.performIdentifierAction(R.id.nav_more_app, 0);
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("developer?id="));
        // None of these actions moves the drawer's checked item off home.
        assertEquals(R.id.nav_home, drawer.getCheckedItem().getItemId());
    }

    @Test
    public void accessPromptShowsUntilListenerAccessIsOn() {
        // Listener access is not granted here, so the prompt shows and no service is started.
        TestApps.startWithTwoApps();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService());

        // The positive button opens the system's notification listener settings.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());

        TestApps.grantListenerAccess();
        // Once access is granted, a resume dismisses the prompt and starts
        // NotificationHandleService.
        controller.pause().resume();
        assertFalse(prompt.isShowing());
        assertEquals(NotificationHandleService.class.getName(),
                shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void backAsksForRatingUntilNoThanks() {
        TestApps.startWithTwoApps();
        TestApps.grantListenerAccess();
        MainActivity activity = open();
        // Back asks for a rating instead of closing.
        activity.onBackPressed();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // Rating opens the store page and keeps the activity open.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        MainActivity later = open();
        later.onBackPressed();
        // The neutral button closes the activity, but the question returns on the next back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isFinishing());

        MainActivity noThanks = open();
        noThanks.onBackPressed();
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button closes the activity and the choice is remembered. A later activity
        // then finishes on back with no new dialog, so the latest dialog is still this one.
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noThanks.isFinishing());

        MainActivity again = open();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(asked, ShadowAlertDialog.getLatestAlertDialog());
    }
}
