/*
 * Listener that receives the selection count when a selection index changes or resets.
 */
package com.telrebex.unseenmessanger.callback;

public interface SelectionListener {
    void onIndexChanged(int selectionCount);

    void onIndexReset(int selectionCount);
}
