/*
 * Fills CustomActivity's four view fields from a root view by id and type, and clears them again
 * on unbind.
 */
package com.telrebex.unseenmessanger.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.telrebex.unseenmessanger.R;

public class CustomActivity_ViewBinding implements Unbinder {
    /**
     * Target activity; it becomes null after unbind, which marks the bindings as cleared.
     */
    private CustomActivity activity;

    /**
     * Each lookup requires a view with that id and type. The quoted field text is used in the
     * error raised when the view is absent or of another type.
     */
    public CustomActivity_ViewBinding(CustomActivity customActivity, View view) {
        this.activity = customActivity;
        customActivity.swipe_refresh_layout = Utils.findRequiredViewAsType(view, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        customActivity.ll_background = Utils.findRequiredViewAsType(view, R.id.ll_background, "field 'll_background'", RelativeLayout.class);
        customActivity.recyclerView = Utils.findRequiredViewAsType(view, R.id.rv_notificationFragments, "field 'recyclerView'", RecyclerView.class);
        customActivity.adView = Utils.findRequiredViewAsType(view, R.id.adView, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
        CustomActivity customActivity = this.activity;
        // A second unbind throws, because the first one set the activity reference to null.
        if (customActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the reference and each field drops the activity's hold on its views.
        this.activity = null;
        customActivity.swipe_refresh_layout = null;
        customActivity.ll_background = null;
        customActivity.recyclerView = null;
        customActivity.adView = null;
    }
}
