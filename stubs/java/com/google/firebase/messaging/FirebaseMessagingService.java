// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served): a plain Service
// with the two callbacks the app overrides. Nothing delivers messages to it on this machine.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
