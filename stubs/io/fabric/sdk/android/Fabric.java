package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric, whose servers can't be reached here: starting it with its kits does
 * nothing.
 */
public class Fabric {

    /**
     * Starts no kit and returns nothing, unlike Fabric.with.
     */
    public static void with(Context context, Object... kits) {
    }
}
