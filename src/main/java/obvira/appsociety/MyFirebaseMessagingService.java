/*
 * Turns incoming push messages that carry a notification part into a local notification, and
 * stores each new push token in MyApplication.pushToken. Tapping the notification opens
 * MainActivity, or the Notification screen when MyApplication reports the app as visible.
 */
package obvira.appsociety;

import obvira.appsociety.ui.MainActivity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    /**
     * Every notification is posted with id 0, so each new one replaces the previous one instead of
     * stacking.
     */
    private void showNotification(String title, String message, Context ctx) {
        Intent i = new Intent(this, MainActivity.class);
        String channelId = ctx.getString(R.string.general_notification_channel_id);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent openActivity = i;
        // When the app is visible, the tap opens the Notification screen instead of the default
        // MainActivity intent.
        if (MyApplication.isVisible()) {
            openActivity = new Intent(this, Notification.class);
        }
        // FLAG_ONE_SHOT lets the pending intent be used only once. FLAG_IMMUTABLE stops other apps
        // from changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openActivity, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentText(message)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setChannelId(channelId);

        // Messages whose body contains "Visitor Alert" are marked high priority, and all others
        // get default priority.
        if (message.contains("Visitor Alert")) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        NotificationManager nmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nmanager.getNotificationChannel(channelId);
        }
        nmanager.notify(0, builder.build());

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Data-only messages have no notification part, so they are ignored here.
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), this);
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        MyApplication.pushToken = token;

    }


}
