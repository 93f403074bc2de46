/*
 * Drives the settings and FAQ screens the way a user reaches them, from the main screen's
 * navigation drawer. Before each test two chat apps are installed, the app is restarted and
 * listener access is granted, then MainActivity is set up. Each drawer item's started intent is
 * fed to a new activity built around it. Turning an app off and on in Settings is checked three
 * ways: on its switch, in the written preferences file and in the main screen's tabs after it
 * resumes.
 */
package com.telrebex.unseenmessanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.QueuedWork;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.telrebex.unseenmessanger.activity.FAQActivity;
import com.telrebex.unseenmessanger.activity.MainActivity;
import com.telrebex.unseenmessanger.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Settings and FAQ, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept so backToTabs can pause and resume the main screen, as happens when Settings closes
     * over it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMainScreen() {
        // Order matters: startWithTwoApps clears listener access, so granting has to come after it
        // and before MainActivity is built, or the main screen would start without access.
        TestApps.startWithTwoApps();
        TestApps.grantListenerAccess();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private Intent fromDrawer(int item) {
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    private SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, fromDrawer(R.id.nav_settings)).setup().get();
        // Lets anything the screen posted to the main looper during setup run before its rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** The app row whose label is label. */
    private static View appRow(SettingsActivity settings, String label) {
        RecyclerView apps = settings.findViewById(R.id.rv_apps);
        // Only rows laid out as children are searched, so a row scrolled out of view would not be
        // found.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (label.contentEquals(((TextView) apps.getChildAt(i).findViewById(R.id.appName)).getText())) {
                return apps.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Leaves Settings for the main screen and gives its tab titles. */
    private List<String> backToTabs(SettingsActivity settings) {
        // Finishing Settings alone does not bring the main screen back. The pause and resume
        // replay that lifecycle, and the idle lets its updates land before the tabs are read.
        settings.finish();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** Whether the preferences file, once written, lists the package among the selected apps. */
    private boolean savedAsSelected(String packageName) throws IOException {
        // Blocks until pending SharedPreferences apply() writes reach disk; without it the file
        // could still hold the old list.
        QueuedWork.waitToFinish();
        // The default preferences file: the package name plus "_preferences.xml" under
        // shared_prefs.
        File file = new File(main.getDataDir(), "shared_prefs/" + main.getPackageName() + "_preferences.xml");
        // This is a plain text search for an entry such as <string>com.whatsapp</string>, so it
        // shows that the package is listed, not under which key.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("<string>" + packageName + "</string>");
    }

    @Test
    public void settingsListsInstalledAppsAndOpensItsLinks() {
        SettingsActivity settings = openSettings();
        // One row per installed app, and both start switched on.
        assertEquals(2, ((RecyclerView) settings.findViewById(R.id.rv_apps)).getChildCount());
        assertTrue(((Switch) appRow(settings, "WhatsApp").findViewById(R.id.switchBox)).isChecked());
        assertTrue(((Switch) appRow(settings, "Messenger").findViewById(R.id.switchBox)).isChecked());
        assertEquals("V 1.0", ((TextView) settings.findViewById(R.id.appVersion)).getText().toString());

        settings.findViewById(R.id.ll_open_settings).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        settings.findViewById(R.id.ll_apprate).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.appfeedback).performClick();
        // Feedback starts a chooser, so the mail intent is the one wrapped in its EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    }

    @Test
    public void faqShowsQuestionsAndAnswersAndGoesUp() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, fromDrawer(R.id.nav_helps)).setup().get();
        List<String> texts = TestApps.texts(faq.getWindow().getDecorView());
        assertTrue(texts.contains(faq.getString(R.string.faq_question_access)));
        assertTrue(texts.contains(faq.getString(R.string.faq_answer_access)));
        // Pressing the toolbar's up item is expected to finish the FAQ screen.
        shadowOf(faq).clickMenuItem(android.R.id.home);
        assertTrue(faq.isFinishing());
    }

    @Test
    public void switchingAnAppFollowsOnTheMainScreenTabsAndIsSaved() throws IOException {
        SettingsActivity settings = openSettings();
        // Clicking the row itself, not its switch, toggles the app.
        appRow(settings, "WhatsApp").performClick();
        assertFalse(((Switch) appRow(settings, "WhatsApp").findViewById(R.id.switchBox)).isChecked());
        assertFalse(savedAsSelected(TestApps.WHATSAPP));
        // With one app selected the main screen shows just that app's tab, with no "all" tab.
        assertEquals(List.of("Messenger"), backToTabs(settings));

        settings = openSettings();
        assertFalse(((Switch) appRow(settings, "WhatsApp").findViewById(R.id.switchBox)).isChecked());
        appRow(settings, "WhatsApp").performClick();
        assertTrue(savedAsSelected(TestApps.WHATSAPP));
        List<String> tabs = backToTabs(settings);
        // With two apps selected, "all" comes first; the order of the other two tabs is not
        // checked.
        assertEquals(3, tabs.size());
        assertEquals("all", tabs.get(0));
        assertTrue(tabs.containsAll(List.of("WhatsApp", "Messenger")));
    }
}
