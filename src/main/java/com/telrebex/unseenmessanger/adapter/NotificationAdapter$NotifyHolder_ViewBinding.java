/*
 * Looks up the eight views of a notification_row for NotificationAdapter.NotifyHolder, stores them
 * in its fields and clears them again on unbind. The constructor runs when NotifyHolder's
 * constructor calls ButterKnife.bind, so every field is set before the adapter binds any data to
 * the holder.
 */
package com.telrebex.unseenmessanger.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrebex.unseenmessanger.R;

public class NotificationAdapter$NotifyHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which checks it to detect a repeat call.
   */
  private NotificationAdapter.NotifyHolder holder;

  public NotificationAdapter$NotifyHolder_ViewBinding(NotificationAdapter.NotifyHolder notifyHolder, View view) {
    this.holder = notifyHolder;
    // A missing id or a view of another class makes the lookup throw, naming the field given in
    // the string, so the layout must declare all eight ids with these view types.
    notifyHolder.rl_row = Utils.findRequiredViewAsType(view, R.id.rl_row, "field 'rl_row'", RelativeLayout.class);
    notifyHolder.selectedItems = Utils.findRequiredViewAsType(view, R.id.selectedItems, "field 'selectedItems'", LinearLayout.class);
    notifyHolder.iv_notify_row = Utils.findRequiredViewAsType(view, R.id.iv_notify_row, "field 'iv_notify_row'", ImageView.class);
    notifyHolder.tv_notify_row = Utils.findRequiredViewAsType(view, R.id.tv_notify_row, "field 'tv_notify_row'", TextView.class);
    notifyHolder.tv_time_row = Utils.findRequiredViewAsType(view, R.id.tv_time_row, "field 'tv_time_row'", TextView.class);
    notifyHolder.tv_message_row = Utils.findRequiredViewAsType(view, R.id.tv_message_row, "field 'tv_message_row'", TextView.class);
    notifyHolder.tv_title_row = Utils.findRequiredViewAsType(view, R.id.tv_title_row, "field 'tv_title_row'", TextView.class);
    notifyHolder.tv_visiblity_row = Utils.findRequiredViewAsType(view, R.id.tv_visiblity_row, "field 'tv_visiblity_row'", TextView.class);
  }

  /**
   * Single use: a second call throws IllegalStateException because holder is already null. Nulling
   * every field drops the holder's references to its row views.
   */
  @Override
  public void unbind() {
    NotificationAdapter.NotifyHolder notifyHolder = this.holder;
    if (notifyHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;
    notifyHolder.rl_row = null;
    notifyHolder.selectedItems = null;
    notifyHolder.iv_notify_row = null;
    notifyHolder.tv_notify_row = null;
    notifyHolder.tv_time_row = null;
    notifyHolder.tv_message_row = null;
    notifyHolder.tv_title_row = null;
    notifyHolder.tv_visiblity_row = null;
  }
}
