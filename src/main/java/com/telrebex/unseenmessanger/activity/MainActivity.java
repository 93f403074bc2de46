/*
 * Home screen with a navigation drawer, a toolbar, tabs over a ViewPager and a banner ad. Tabs
 * come from the packages saved in AppPreferences that are still installed. SettingsActivity sets
 * the static pagerStale flag so that onResume rebuilds the pager with the new selection. onCreate
 * and onResume check notification-listener access; when it is missing they show a non-cancelable
 * dialog that leads to the listener settings, and when it is granted they start
 * NotificationHandleService. Interstitial ads appear on Back, before the rate dialog and finish,
 * and on every third page scroll-state change.
 */
package com.telrebex.unseenmessanger.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.adapter.MessageDatabase;
import com.telrebex.unseenmessanger.adapter.NotificationPagerAdapter;
import com.telrebex.unseenmessanger.callback.ActionCallback;
import com.telrebex.unseenmessanger.services.HandleNotificationSix;
import com.telrebex.unseenmessanger.services.NotificationHandleService;
import com.telrebex.unseenmessanger.utility.AppController;
import com.telrebex.unseenmessanger.utility.AppPreferences;
import com.telrebex.unseenmessanger.utility.AppUtils;
import com.telrebex.unseenmessanger.utility.NotificationHandler;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static flag shared with SettingsActivity, which sets it on creation; onResume rebuilds the
     * pager and clears it.
     */
    public static boolean pagerStale = false;
    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.mainToolbar)
    Toolbar mainToolbar;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.navigationView)
    NavigationView navigationView;
    @BindView(R.id.adView)
    AdView adView;
    ActionBarDrawerToggle drawerToggle;
    /**
     * Counts page scroll-state changes from 0 to 2; the next change shows an interstitial and
     * resets it.
     */
    int adCounter = 0;
    MessageDatabase database;
    /**
     * Created once in onCreate and reused by onResume to show or dismiss the permission prompt.
     */
    Dialog permissionDialog;
    AlertDialog.Builder dialogBuilder;

    /**
     * Builds a new adapter on each call, so calling it again replaces every tab. The preference
     * set is copied into a list before iterating. Packages that are no longer installed are
     * skipped and get no tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        NotificationPagerAdapter adapter = new NotificationPagerAdapter(this, getSupportFragmentManager());
        List<String> selectedPackages = new ArrayList<>(AppPreferences.getSelectedApps());
        for (String s : selectedPackages) {
            if (AppUtils.isPackageInstalled(this, s)) {
                adapter.addPackage(s);
            }
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            // Items that leave this screen visible (feedback, more apps, review, share) put the
            // check back on Home. Help and settings open new activities, and onResume resets the
            // check when the user returns.
            case R.id.nav_feedbacks:
                navigationView.setCheckedItem(R.id.nav_home);
                AppUtils.sendFeedback(this);
                break;
            case R.id.nav_helps:
                intent = new Intent(this, FAQActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_more_app:
                navigationView.setCheckedItem(R.id.nav_home);
                AppUtils.openDeveloperPage(this, "Example+Studio");
                break;
            case R.id.nav_review_app:
                navigationView.setCheckedItem(R.id.nav_home);
                AppUtils.openPlayStore(this, getPackageName());
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.nav_share_app:
                navigationView.setCheckedItem(R.id.nav_home);
                AppUtils.shareApp(this);
                break;
        }
        // The drawer closes after any item, including ids not handled above.
        drawerLayout.closeDrawers();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first shows an interstitial, then the rate dialog if one is needed. finish runs
        // only when the inner callback's onDone is invoked.
        AppController.showInterstitialAd(true, new ActionCallback() {
            @Override
            public void onDone() {
                AppUtils.showRateDialogIfNeeded(MainActivity.this, new ActionCallback() {
                    @Override
                    public void onDone() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        AppController.loadAd();

        //get admob banner
        if (AppUtils.isNetworkAvailable(this)) {
            adView.loadAd(
                    new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .build()
            );
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
        dialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so Back or an outside tap can't close it; it goes away only through its
        // button or onResume's dismiss.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.notification_access_setting_topic);
        dialogBuilder.setMessage(R.string.notification_access_setting_body);
        dialogBuilder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(HandleNotificationSix.listenerSettingsIntent());
            }
        });
        permissionDialog = dialogBuilder.create();

        // Two separate access checks follow; each one on its own either shows the dialog or starts
        // the service.
        if (!AppUtils.isNotificationListenerEnabled(this)) {
            permissionDialog.show();
        } else {
            startService(new Intent(this, NotificationHandleService.class));

        }
        if (!NotificationHandler.isListenerEnabled(this)) {
            permissionDialog.show();
        } else {
            startService(new Intent(this, NotificationHandleService.class));
        }
        database = new MessageDatabase(this);
        setSupportActionBar(mainToolbar);
        // The toggle links the drawer to the toolbar's navigation button; syncState draws the icon
        // for the current drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, mainToolbar, R.string.open_drawer, R.string.close_drawer);
        drawerToggle.syncState();
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setCheckedItem(R.id.nav_home);
        // Tabs take their titles from the adapter, so the adapter must be set before
        // setupWithViewPager.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        // Every third page event shows an interstitial ad
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Trace: the first change moves the counter from 0 to 1, the second from 1 to 2,
                // and the third finds 2, resets it and shows an ad with an empty callback. A
                // single swipe usually reports several state changes, so the counter can advance
                // more than once per page turn.
                if (adCounter == 2) {
                    adCounter = 0;
                    AppController.showInterstitialAd(false, new ActionCallback() {
                        @Override
                        public void onDone() {

                        }
                    });
                } else {
                    adCounter++;
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Set by each handled case and launched after the switch; unknown ids go to the default
        // branch and return early, so startActivity never receives null.
        Intent intent = null;
        switch (id) {
            case R.id.action_application_info:
                Uri uri = Uri.parse("package:" + getPackageName());
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                break;
            case R.id.action_notification_settings:
                intent = HandleNotificationSix.listenerSettingsIntent();
                break;
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.faq:
                intent = new Intent(this, FAQActivity.class);
                break;
            default:
                super.onOptionsItemSelected(item);
                return true;
        }
        startActivity(intent);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // These two entries of main_menu are hidden every time the menu is prepared, although
        // onOptionsItemSelected still handles them.
        MenuItem menuItem = menu.findItem(R.id.action_application_info);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        menuItem = menu.findItem(R.id.action_notification_settings);
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
        navigationView.setCheckedItem(R.id.nav_home);
        // Rebuilds the tabs after SettingsActivity has run, then clears the flag so later resumes
        // skip the rebuild.
        if (pagerStale) {
            setupViewPager(viewPager);
            pagerStale = false;
        }
        // The dialog is shown only when both checks fail. When either check passes it is dismissed
        // (harmless if it isn't showing) and the service is started on every resume.
        if (!AppUtils.isNotificationListenerEnabled(this) && !NotificationHandler.isListenerEnabled(this)) {
            permissionDialog.show();
        } else {
            permissionDialog.dismiss();
            startService(new Intent(this, NotificationHandleService.class));
        }

    }
}
