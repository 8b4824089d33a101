/*
 * Builds the low-priority ongoing notifications shown while the device is protected or being
 * synced. Both public getters share one builder, which sets a title and subtitle and a tap action
 * that opens HomeActivity. On Android O and later the builder also creates the notification
 * channel the first time it is needed.
 */
package com.zennorex.active.shield.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.R;

public class ForegroundUtils
{
    public static final String DEFAULT_TITLE = "Device";
    public static final String DEFAULT_SUB_TITLE = "Protected by ActiveShield";
    public static final String DEFAULT_SYNC_TITLE = "Active Shield";
    public static final String DEFAULT_SYNC_SUB_TITLE = "Syncing ...";
    /**
     * The two ids are separate, so a syncing notification posted with 4007 does not replace the
     * protection one posted with 4006.
     */
    public static final int ON_GOING_NOTIFICATION_ID = 4006;
    public static final int ON_GOING_SYNCING_NOTIFICATION_ID = 4007;
    /**
     * Index 0 is the channel id and index 1 its user-visible name; THREAT_CHANNEL follows the same
     * layout.
     */
    private static final String[] REGULAR_CHANNEL = new String[]{"id1", "Regular"};
    public static final String[] THREAT_CHANNEL = new String[]{"id2", "Threat"};

    public static Notification GetSyncingNotification(Context context)
    {
        return GetScanningNotificationImpl(context, DEFAULT_SYNC_TITLE, DEFAULT_SYNC_SUB_TITLE);
    }

    public static Notification GetScanningNotification(Context context)
    {
        return GetScanningNotificationImpl(context, DEFAULT_TITLE, DEFAULT_SUB_TITLE);
    }

    private static Notification GetScanningNotificationImpl(Context context, String title, String subTitle)
    {
        final NotificationManager nm = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent notificationIntent = new Intent(context, HomeActivity.class);
        final PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, REGULAR_CHANNEL[0]);
        builder.setSmallIcon(R.drawable.ic_protect);
        builder.setContentIntent(intent);
        builder.setTicker("");
        builder.setContentTitle(title);
        builder.setContentText(subTitle);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);

        final Notification notification = builder.build();

        // On O and later the channel must exist before the returned notification is posted, so it
        // is created here, and the null check avoids recreating a channel that already exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(REGULAR_CHANNEL[0]) == null)
        {
            nm.createNotificationChannel(new NotificationChannel(REGULAR_CHANNEL[0], REGULAR_CHANNEL[1], NotificationManager.IMPORTANCE_LOW));
        }

        return notification;
    }
}
