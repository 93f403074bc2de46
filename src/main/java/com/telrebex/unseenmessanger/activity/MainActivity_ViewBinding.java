/*
 * Fills MainActivity's six view fields from a root view by id and type, and clears them on unbind.
 * Each lookup must find a view of the stated class. Calling unbind a second time throws, because
 * the activity reference is nulled the first time.
 */
package com.telrebex.unseenmessanger.activity;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.telrebex.unseenmessanger.R;

public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Target activity; it is null once the bindings are cleared.
     */
    private MainActivity activity;

    /**
     * Each findRequiredViewAsType call raises an error naming the quoted field if the id is absent
     * or has another type.
     */
    public MainActivity_ViewBinding(MainActivity mainActivity, View view) {
        this.activity = mainActivity;
        mainActivity.drawerLayout = Utils.findRequiredViewAsType(view, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
        mainActivity.mainToolbar = Utils.findRequiredViewAsType(view, R.id.mainToolbar, "field 'mainToolbar'", Toolbar.class);
        mainActivity.tabLayout = Utils.findRequiredViewAsType(view, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        mainActivity.viewPager = Utils.findRequiredViewAsType(view, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        mainActivity.navigationView = Utils.findRequiredViewAsType(view, R.id.navigationView, "field 'navigationView'", NavigationView.class);
        mainActivity.adView = Utils.findRequiredViewAsType(view, R.id.adView, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
        MainActivity mainActivity = this.activity;
        // This guard makes a repeated unbind fail instead of silently doing nothing.
        if (mainActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the reference and each view field lets the views be released with the activity.
        this.activity = null;
        mainActivity.drawerLayout = null;
        mainActivity.mainToolbar = null;
        mainActivity.tabLayout = null;
        mainActivity.viewPager = null;
        mainActivity.navigationView = null;
        mainActivity.adView = null;
    }
}
