/*
 * Supplies one NotificationFragments page per messaging package to a ViewPager, with the app's
 * label as the tab title, using three parallel lists for package names, titles and fragments.
 * addPackage fills the lists and, when a second package arrives, puts an "all" entry at the front
 * of the name and title lists. getItem hands the package name to the fragment through its
 * arguments.
 */
package com.telrebex.unseenmessanger.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.telrebex.unseenmessanger.fragments.NotificationFragments;
import com.telrebex.unseenmessanger.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = NotificationPagerAdapter.class.getSimpleName();
    /**
     * getCount and getPageTitle read packageNames and titles at the same position.
     */
    private List<String> packageNames = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private Context context;

    public NotificationPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    /**
     * Builds a Bundle with the key "PackageName" for this tab's package and passes it to
     * setArguments() on the cached fragment each time.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("PackageName", packageNames.get(position));
        fragments.get(position).setArguments(bundle);
        return fragments.get(position);
    }

    public void addPackage(String packageName) {
        packageNames.add(packageName);
        titles.add(AppUtils.getAppName(context, packageName));
        fragments.add(new NotificationFragments());
        // once a second package is added, an "all" tab is put in front
        if (!packageNames.contains("all")) {
            // Adding "a" and then "b" gives names ["all", "a", "b"] and three fragments; later
            // packages are appended after these.
            if(packageNames.size() > 1) {
                packageNames.add(0, "all");
                titles.add(0, "all");
                fragments.add(new NotificationFragments());
            }
        }
    }

    @Override
    public int getCount() {
        return packageNames.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
