/*
 * Settings screen that lists installed apps, as reported by AppController.getInstalledApps, each
 * with a switch. Checking a switch adds the app's package to the AppPreferences selected-apps set,
 * and unchecking removes it. Other rows open the notification-listener settings, the Play Store
 * page for rating, and feedback, and a text view shows the version name. Opening the screen sets
 * MainActivity.pagerStale so the main tabs are rebuilt on return.
 */
package com.telrebex.unseenmessanger.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.services.HandleNotificationSix;
import com.telrebex.unseenmessanger.utility.AppController;
import com.telrebex.unseenmessanger.utility.AppPreferences;
import com.telrebex.unseenmessanger.utility.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.ll_open_settings)
    LinearLayout ll_open_settings;

    @BindView(R.id.rv_apps)
    RecyclerView rv_apps;

    @BindView(R.id.ll_apprate)
    LinearLayout ll_apprate;

    @BindView(R.id.appfeedback)
    LinearLayout appfeedback;

    @BindView(R.id.appVersion)
    TextView appVersion;
    /**
     * Package names in list order. Adapter positions index into this list, and it is filled once
     * in onCreate.
     */
    List<String> packageNames = new ArrayList<>();


    @Override
    public void onClick(View view) {
        // Handles the three rows that register this activity as their click listener.
        switch (view.getId()) {

            case R.id.ll_open_settings:
                startActivity(HandleNotificationSix.listenerSettingsIntent());
                break;

            case R.id.ll_apprate:
                AppUtils.openPlayStore(this, getPackageName());

                break;
            case R.id.appfeedback:
                AppUtils.sendFeedback(this);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ButterKnife.bind(this);
        // setup toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set whenever this screen is created, whether or not any switch changes later.
        MainActivity.pagerStale = true;
        packageNames.addAll(AppController.getInstalledApps(SettingsActivity.this));
        ll_open_settings.setOnClickListener(this);
        rv_apps.setLayoutManager(new LinearLayoutManager(this));
        rv_apps.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv_apps.setHasFixedSize(true);
        rv_apps.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return packageNames.size();
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.apps_row, parent, false));
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                // Each switch starts checked only when its package is already in the saved
                // selection.
                if (holder instanceof AppViewHolder) {
                    ((AppViewHolder) holder).appName.setText(AppUtils.getAppName(SettingsActivity.this, packageNames.get(position)));
                    ((AppViewHolder) holder).toggle.setChecked(AppPreferences.getSelectedApps().contains(packageNames.get(position)));
                }
            }

            class AppViewHolder extends RecyclerView.ViewHolder {
                TextView appName;
                Switch toggle;

                AppViewHolder(final View itemView) {
                    super(itemView);
                    appName = itemView.findViewById(R.id.appName);
                    toggle = itemView.findViewById(R.id.switchBox);
                    // Tapping anywhere on the row flips the switch, which triggers the listener
                    // below, so saving happens in one place.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggle.setChecked(!toggle.isChecked());
                        }
                    });
                    toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Reads the saved set, adds or removes the package at this row's
                            // current adapter position, and writes the set back. Adding a package
                            // already present or removing one absent leaves the set unchanged.
                            Set<String> set = AppPreferences.getSelectedApps();
                            if (isChecked) {
                                set.add(packageNames.get(getAdapterPosition()));
                            } else {
                                set.remove(packageNames.get(getAdapterPosition()));
                            }
                            AppPreferences.saveSelectedApps(set);
                        }
                    });

                }

            }
        });
        // Shows the version name as "V " plus the name. If the package lookup fails, the error is
        // only printed and the text keeps its layout value.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            appVersion.setText(String.format("V %s", version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ll_apprate.setOnClickListener(this);
        appfeedback.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the Up arrow is acted on; any item still returns true.
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;
    }
}
