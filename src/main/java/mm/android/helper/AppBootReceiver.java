/*
 * Responds to any broadcast it is registered for by posting a high-priority notification whose
 * full-screen intent opens LauncherActivity, prompting the user to restart the app.
 * showFullScreenNotification builds the notification around the launch pending intent. On Android
 * 8.0 and later, where notifications need a channel, it creates the channel first and then posts
 * the notification.
 */
package mm.android.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brimedor.mapamap.R;

import mm.android.LauncherActivity;

import timber.log.Timber;

public class AppBootReceiver extends BroadcastReceiver {
    /**
     * A fixed id means repeated broadcasts replace the one notification instead of stacking new
     * ones.
     */
    private static final int SERVICE_ID = 6754;
    /**
     * The builder refers to this id, so it must match the channel created in
     * getNotificationChannel.
     */
    private static final String CHANNEL_ID = "mapamap_restart_channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.v("onReceive: restart message received");
        showFullScreenNotification(context);
    }

    private void showFullScreenNotification(Context context) {
        Notification notification = getFullScreenNotification(context, getAppLaunchIntent(context));
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getNotificationChannel(context);
            // Creating a channel that already exists keeps the existing one, so this can run on
            // every broadcast.
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(SERVICE_ID, notification);
    }

    private Notification getFullScreenNotification(Context context, PendingIntent intent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(context.getText(R.string.app_name))
                .setContentText(context.getText(R.string.app_restart_notification_prompt))
                .setSmallIcon(R.drawable.ic_stat_noti_icon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setFullScreenIntent(intent, true);

        return notificationBuilder.build();
    }

    private PendingIntent getAppLaunchIntent(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    private NotificationChannel getNotificationChannel(Context context) {
        CharSequence name = context.getText(R.string.notification_important_channel_name);

        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Mapamap notification channel");

        return channel;
    }
}
