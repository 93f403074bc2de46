/*
 * Fills SettingsActivity's five view fields from a root view by id and type, and clears them on
 * unbind. A missing view or one of the wrong class makes binding fail, with an error naming the
 * quoted field. unbind may run only once, because it nulls the activity reference and then throws
 * on a second call.
 */
package com.telrebex.unseenmessanger.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrebex.unseenmessanger.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * Target activity; it becomes null after unbind.
     */
    private SettingsActivity activity;

    public SettingsActivity_ViewBinding(SettingsActivity settingsActivity, View view) {
        this.activity = settingsActivity;
        settingsActivity.ll_open_settings = Utils.findRequiredViewAsType(view, R.id.ll_open_settings, "field 'll_open_settings'", LinearLayout.class);
        settingsActivity.rv_apps = Utils.findRequiredViewAsType(view, R.id.rv_apps, "field 'rv_apps'", RecyclerView.class);
        settingsActivity.ll_apprate = Utils.findRequiredViewAsType(view, R.id.ll_apprate, "field 'll_apprate'", LinearLayout.class);
        settingsActivity.appfeedback = Utils.findRequiredViewAsType(view, R.id.appfeedback, "field 'appfeedback'", LinearLayout.class);
        settingsActivity.appVersion = Utils.findRequiredViewAsType(view, R.id.appVersion, "field 'appVersion'", TextView.class);
    }

    @Override
    public void unbind() {
        SettingsActivity settingsActivity = this.activity;
        // A repeated unbind reaches this check and throws.
        if (settingsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the reference and the fields frees the bound views.
        this.activity = null;
        settingsActivity.ll_open_settings = null;
        settingsActivity.rv_apps = null;
        settingsActivity.ll_apprate = null;
        settingsActivity.appfeedback = null;
        settingsActivity.appVersion = null;
    }
}
