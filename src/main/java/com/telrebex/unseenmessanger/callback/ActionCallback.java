/*
 * Callback whose onDone lets the caller continue after an ad or dialog step.
 */
package com.telrebex.unseenmessanger.callback;

public interface ActionCallback {
    void onDone();
}
