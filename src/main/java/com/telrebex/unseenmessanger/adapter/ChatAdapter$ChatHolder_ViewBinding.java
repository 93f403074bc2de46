/*
 * Connects the three TextView fields of a ChatAdapter.ChatHolder to views in a chat_row and later
 * clears them. ChatHolder's constructor reaches this class through ButterKnife.bind, and unbind()
 * undoes the lookups made here.
 */
package com.telrebex.unseenmessanger.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telrebex.unseenmessanger.R;

public class ChatAdapter$ChatHolder_ViewBinding implements Unbinder {
  private ChatAdapter.ChatHolder holder;

  public ChatAdapter$ChatHolder_ViewBinding(ChatAdapter.ChatHolder chatHolder, View view) {
    this.holder = chatHolder;
    // Each lookup throws if the id is missing or the view is not a TextView; the string names the
    // field in that error.
    chatHolder.tv_chat_title = Utils.findRequiredViewAsType(view, R.id.tv_chat_title, "field 'tv_chat_title'", TextView.class);
    chatHolder.tv_chat_message = Utils.findRequiredViewAsType(view, R.id.tv_chat_message, "field 'tv_chat_message'", TextView.class);
    chatHolder.tv_chat_time = Utils.findRequiredViewAsType(view, R.id.tv_chat_time, "field 'tv_chat_time'", TextView.class);
  }

  /**
   * Works once per binding. A second call throws because holder is already null.
   */
  @Override
  public void unbind() {
    ChatAdapter.ChatHolder chatHolder = this.holder;
    if (chatHolder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;
    chatHolder.tv_chat_title = null;
    chatHolder.tv_chat_message = null;
    chatHolder.tv_chat_time = null;
  }
}
