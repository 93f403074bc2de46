package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener. With no ad server no ad is shown, so it is never
 * called here.
 */
public class AdListener {

    public void onAdClosed() {
    }
}
