package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: there is no ad server here, so no ad ever loads from a
 * request.
 */
public class AdRequest {

    public static class Builder {

        /**
         * The device id is ignored; the real builder records it on the request.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
