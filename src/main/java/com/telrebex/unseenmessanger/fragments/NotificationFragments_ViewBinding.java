/*
 * Copies the fragment's four required views out of the inflated layout into its fields, and sets
 * those fields back to null on unbind, which the fragment calls from onDestroyView.
 */
package com.telrebex.unseenmessanger.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrebex.unseenmessanger.R;

public class NotificationFragments_ViewBinding implements Unbinder {
    private NotificationFragments target;

    public NotificationFragments_ViewBinding(NotificationFragments target, View source) {
        this.target = target;

        // Each lookup finds the view by id and casts it to the field's type; the quoted text names
        // the field in the error raised when a required view is absent from the layout.
        target.swipe_refresh_layout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipe_refresh_layout'", SwipeRefreshLayout.class);
        target.rv_notificationFragments = Utils.findRequiredViewAsType(source, R.id.rv_notificationFragments, "field 'rv_notificationFragments'", RecyclerView.class);
        target.noData = Utils.findRequiredViewAsType(source, R.id.noData, "field 'noData'", LinearLayout.class);
        target.messages = Utils.findRequiredViewAsType(source, R.id.messages, "field 'messages'", TextView.class);
    }

    @Override
    public void unbind() {
        NotificationFragments target = this.target;
        // A second call throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swipe_refresh_layout = null;
        target.rv_notificationFragments = null;
        target.noData = null;
        target.messages = null;
    }
}
