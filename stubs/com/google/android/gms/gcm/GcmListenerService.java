/*
 * Stand-in for the push host's base class, which no package registry serves. The push host
 * delivers each message by calling onMessageReceived; this class only lets the app's service
 * build and run.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
