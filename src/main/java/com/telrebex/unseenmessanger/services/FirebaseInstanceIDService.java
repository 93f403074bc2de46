/*
 * Receives token refresh callbacks and does nothing beyond the base class handling.
 */
package com.telrebex.unseenmessanger.services;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        super.onTokenRefresh();
    }
}
