/*
 * Callbacks that report row taps and long presses by adapter position.
 */
package com.telrebex.unseenmessanger.listener;

/**
 * Told by NotificationAdapter which row was tapped while a selection is open, or long-pressed.
 */
public interface SelectionListener {
    void onItemClick(int position);

    void onItemLongClick(int position);
}
