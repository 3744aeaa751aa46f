package obvira.appsociety;

import obvira.appsociety.ui.MainActivity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.j_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.O;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public MyFirebaseMessagingService() {
    }

    private void showNotification(String title, String message, Context ctx) {
        Intent i = new Intent(this, MainActivity.class);
        String channelId = ctx.getString(R.string.general_notification_channel_id);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent openActivity = i;
        if (MyApplication.isVisible()) {
            openActivity = new Intent(this, Notification.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openActivity, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        j_2.e_2 builder = new j_2.e_2(ctx, channelId)
                .u(R.drawable.ic_stat_name)
                .k(message)
                .j(title)
                .w(new j_2.c_2().h(title))
                .f(true)
                .i(pendingIntent)
                .g(channelId);

        if (message.contains("Visitor Alert")) {
            builder.s(1);
        } else {
            builder.s(0);
        }

        NotificationManager nmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nmanager.getNotificationChannel(channelId);
            nmanager.notify(0, builder.b());
        }

    }

    @Override
    public void r(O remoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage.h() != null) {
            showNotification(remoteMessage.h().a(), remoteMessage.h().c(), this);
        }

    }

    @Override
    public void t(String token) {
        super.t(token);
        MyApplication.pushToken = token;

    }


}
