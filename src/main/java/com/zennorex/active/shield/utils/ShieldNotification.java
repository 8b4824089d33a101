/*
 * Builds and posts Android notifications for detected threats on one high-importance channel, and
 * maps each event type to a fixed notification id. A caller creates an instance, which ensures the
 * channel exists, then sets the title, sub-text and priority. It then calls construct and passes
 * the result, with GetNotificationID's id, to ShowNotification. ShowAllThreatNotification runs
 * that sequence for each stored event whose threat policy allows a notification and marks each one
 * shown. ShowGenericNotification posts free text under a shared id, and RemoveNotification cancels
 * by id.
 */
package com.zennorex.active.shield.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.R;
import com.zennorex.active.shield.ThreatDetailsActivity;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.policy.Threat;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.ThreatMessage;
import com.calveria.log.KLog;

import java.util.ArrayList;

public class ShieldNotification {


    /**
     * Shared by generic messages and by any event type that GetNotificationID does not list, so
     * those notifications replace one another instead of stacking.
     */
    public static final int GENERIC_NOTIFICATION_ID = 901;

    /**
     * Each threat type has its own id, so posting again for a type replaces its visible
     * notification instead of adding a second one. The values below are all distinct and must stay
     * so, or two threat types would overwrite each other.
     */
    public static final int MITM_ATTACK_NOTIFICATION_ID = 1001;  // MITM ATTACK
    public static final int SSL_STRIPPER_ATTACK_NOTIFICATION_ID = 1002;  // SSL STRIPING ATTACK
    public static final int CONTENT_MANIPULATION_NOTIFICATION_ID = 1003;  // CONTENT MANIPULATION
    public static final int RE_PACKAGED_APP_NOTIFICATION_ID = 90012;
    public static final int PORT_SCANNING_NOTIFICATION_ID = 90013;
    public static final int APP_BLACK_LISTED_NOTIFICATION_ID = 90014;
    public static final int APP_EXCESSIVE_PERMISSION_NOTIFICATION_ID = 90015;
    public static final int LEAKY_APP_NOTIFICATION_ID = 90016;
    public static final int FAKE_CORPORATE_NOTIFICATION_ID = 90017;
    public static final int APP_ACCESSIBILITY_NOTIFICATION_ID = 90018;
    public static final int UNKNOWN_SOURCE_INSTALLATION_NOTIFICATION_ID = 90019;
    public static final int USB_DEBUGGING_ENABLED_NOTIFICATION_ID = 90020;
    public static final int DEV_MODE_ENABLED_NOTIFICATION_ID = 90021;
    public static final int FAKE_SSL_CERTIFICATES_NOTIFICATION_ID = 90022;
    public static final int THIRD_PARTY_STORES_NOTIFICATION_ID = 90023;
    public static final int DEVICE_ADMIN_LIST_NOTIFICATION_ID = 90024;
    public static final int DEVICE_ENCRYPTED_NOTIFICATION_ID = 90025;
    public static final int SCREEN_PASS_CODE_NOT_PRESENT_NOTIFICATION_ID = 90026;
    public static final int OUT_OF_DATE_OS_NOTIFICATION_ID = 90027;
    public static final int STAGE_FRIGHT_NOTIFICATION_ID = 90028;
    public static final int SE_LINUX_SECURITY_NOTIFICATION_ID = 90029;
    public static final int ARP_SPOOFING_NOTIFICATION_ID = 10046;
    public static final int ICMP_REDIRECT_NOTIFICATION_ID = 10047;
    public static final int UNSECURE_NOTIFICATION_ID = 90030;
    public static final int MALICIOUS_APP_NOTIFICATION_ID = 100122;


    public static final int MALICIOUS_NOTIFICATION = 10067;


    public static final int DEVICE_INTEGRITY_ID = 8771;  // Root

    /**
     * These equal the NotificationCompat priority constants, 2 for max and 0 for default, and are
     * passed straight to setPriority.
     */
    public static final int PRIORITY_MAX = 2;
    public static final int PRIORITY_DEFAULT = 0;


    public static final int CAPTIVE_PORTAL_NOTIFICATION_ID = 10045;
    public static final int ROUGE_WIFI_NOTIFICATION_ID = 10081;
    public static final int PINEAPPLE_NOTIFICATION_ID = 10079;
    public static final int WIFI_CONNECTION_NOTIFICATION_ID = 10082;

    /**
     * State for one construct call, filled in through the setters beforehand; mSubText needs at
     * least one element because only its first entry is shown.
     */
    private String mMainTitle;
    private String[] mSubText;
    /**
     * Stays 0, the default priority, unless setPriority is called.
     */
    private int mPriority;
    private Context mContext;

    public ShieldNotification(Context context) {
        mContext = context;


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // THREAT_CHANNEL holds the channel id at index 0 and its user-visible name at index 1.
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(ForegroundUtils.THREAT_CHANNEL[0]);

            // The channel is created only when no channel with this id exists yet, with high
            // importance, a short vibration and a red light. Later instances find it and skip this
            // block, so editing these settings does not change a channel that already exists on a
            // device.
            if(notificationChannel == null) {
                notificationChannel = new NotificationChannel(ForegroundUtils.THREAT_CHANNEL[0],
                        ForegroundUtils.THREAT_CHANNEL[1],
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0, 100});
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setDescription("Threats");
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

    }

    /**
     * Returns null when eventType is null, and ShowNotification ignores a null. Otherwise it
     * returns a notification that shows the title and the first sub-text line as both collapsed
     * and expanded text and opens ThreatDetailsActivity for that event. setSubText must be called
     * first, or indexing mSubText fails.
     */
    public Notification construct(EventType eventType){

        if(eventType != null) {

            androidx.core.app.NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(mContext,ForegroundUtils.THREAT_CHANNEL[0])
                            .setSmallIcon(R.drawable.ic_as_notification)
                            .setContentTitle(mMainTitle)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(mSubText[0]))
                            .setContentText(mSubText[0]);

            // The event travels as its enum ordinal in a one-element array, so sender and receiver
            // depend on the same EventType constant order; reordering the enum changes which type
            // an ordinal means.
            int[] events = new int[1];
            events[0] = eventType.ordinal();

            Intent resultIntent = new Intent(mContext, ThreatDetailsActivity.class);
            resultIntent.putExtra("events", events);
            resultIntent.putExtra("show_apps", false);
            // The stack places the parent activities declared for HomeActivity before the details
            // screen, giving the details screen a back path into the app when it is opened from
            // the notification.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(HomeActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // One request code per threat notification, so FLAG_UPDATE_CURRENT replaces only the
            // extras of the same notification and each one opens its own event.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            GetNotificationID(eventType),
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            // Auto-cancel dismisses the notification once it is tapped. The builder's priority and
            // vibration apply only before Android 8; from Android 8 the channel's settings take
            // their place.
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setPriority(mPriority);
            mBuilder.setVibrate(new long[]{0, 100});

            Notification notification = mBuilder.build();
            // FLAG_ONLY_ALERT_ONCE stops a repost under the same id from sounding or vibrating
            // again while the earlier one is still shown.
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;


            return notification;
        }
        return null;

    }

    public void setTitle(String title) {
        mMainTitle = title;
    }

    public void setSubText(String[] subText) {
        mSubText = subText;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }


    /**
     * Posts under notificationID and replaces any notification already shown with that id; a null
     * notification, such as construct returns for a null event type, is skipped without a message.
     */
    public static void ShowNotification(Context context,
                                        int notificationID,
                                        Notification notification) {

        // Posting is skipped when the context yields no application context.
        if ((Application) context.getApplicationContext() == null) {
            return;
        }

        if (notification == null) {
            return;
        }

        KLog.d("Showing notification with id -> " + String.valueOf(notificationID));
        NotificationManager notificationManager =
                (NotificationManager) context.
                        getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationID, notification);

    }


    /**
     * Builds its notification directly instead of through construct, so it needs no event type. It
     * always uses max priority and GENERIC_NOTIFICATION_ID, and tapping it opens HomeActivity.
     */
    public static void ShowGenericNotification(Context context, String title, String message){

        // Creating an instance makes sure the threat channel exists on Android 8 and later.
        new ShieldNotification(context);

        androidx.core.app.NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, ForegroundUtils.THREAT_CHANNEL[0])
                        .setSmallIcon(R.drawable.ic_as_notification)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message);

        Intent resultIntent = new Intent(context, HomeActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT means each later generic notification reuses and
        // updates the same pending intent; no threat id is 0, so it never collides with one of
        // theirs.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.setPriority(PRIORITY_MAX);
        mBuilder.setVibrate(new long[]{0, 100});

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        ShowNotification(context, GENERIC_NOTIFICATION_ID, notification);

    }

    /**
     * Reads the events waiting for a notification and skips SYSTEM_EVENT entries and events whose
     * threat policy is missing or has showNotification off. It posts one notification for each
     * remaining event under its type's id, so two waiting events of the same type leave only the
     * later one visible.
     */
    public static void ShowAllThreatNotification(Context context){

        String title = "";
        // One array is reused across iterations. This works because construct copies message[0]
        // into the built notification before the next event overwrites the slot.
        String[] message = new String[1];

        ArrayList<ActiveShieldEvent> activeShieldEvents = ActiveShieldEventRoutines.GetAllEventsForNotification();
        for(int i=0; i<activeShieldEvents.size(); i++){

            if(activeShieldEvents.get(i).getEventType() == EventType.SYSTEM_EVENT){
                continue;
            }

            KLog.d("Notification threat ID -> " + activeShieldEvents.get(i).getEventId());

            Threat threat = Shield.getInstance().getPolicy().getThreatPolicy(activeShieldEvents.get(i).getEventType());
            if(threat != null && threat.showNotification){

                KLog.d("Showing notification for --> " + activeShieldEvents.get(i).getEventId());

                ShieldNotification shieldNotification = new ShieldNotification(context);

                // Both lookups pass the event name twice plus the device id and the OS release.
                // The title call takes the device id before the release, and the message call
                // takes them the other way round.
                title = ThreatMessage.GetThreatTitle(context,
                        activeShieldEvents.get(i).getEventType(),
                        activeShieldEvents.get(i).getName(),
                        activeShieldEvents.get(i).getName(),
                        BetterDevice.GetDeviceUUID(context),
                        Build.VERSION.RELEASE);

                message[0] = ThreatMessage.GetThreatNotificationMessage(context,
                        activeShieldEvents.get(i).getEventType(),
                        activeShieldEvents.get(i).getName(),
                        activeShieldEvents.get(i).getName(),
                        Build.VERSION.RELEASE,
                        BetterDevice.GetDeviceUUID(context));

                // For MALICIOUS_IP the title is fixed, and the first extra data field, when
                // present, replaces the message taken from the policy.
                if(activeShieldEvents.get(i).getEventType() == EventType.MALICIOUS_IP){
                    title = "Phishing Site Blocked";
                    if(activeShieldEvents.get(i).getExtraDataOne() != null){
                        message[0] = activeShieldEvents.get(i).getExtraDataOne();
                    }
                }

                shieldNotification.setTitle(title);
                shieldNotification.setSubText(message);
                shieldNotification.setPriority(PRIORITY_MAX);

                ShowNotification(context,
                        GetNotificationID(activeShieldEvents.get(i).getEventType()),
                        shieldNotification.construct(activeShieldEvents.get(i).getEventType())
                );

                // The event is marked shown only after its notification is posted; events skipped
                // by the checks above stay unmarked.
                ActiveShieldEventRoutines.UpdateNotificationShownStatus(activeShieldEvents.get(i).getEventId(), true);

            }

        }

    }


    /**
     * Maps each listed threat type to its fixed id, for example ARP_SPOOFING to 10046. eventType
     * must not be null, because a switch on a null enum throws.
     */
    public static int GetNotificationID(EventType eventType){

        int notificationID;
        switch (eventType){

            case NETWORK_MITM:
                notificationID = MITM_ATTACK_NOTIFICATION_ID;
                break;

            case NETWORK_SSL_STRIPPING:
                notificationID = SSL_STRIPPER_ATTACK_NOTIFICATION_ID;
                break;

            case NETWORK_CONTENT_MANIPULATION:
                notificationID = CONTENT_MANIPULATION_NOTIFICATION_ID;
                break;

            case APP_REPACKAGED:
                notificationID = RE_PACKAGED_APP_NOTIFICATION_ID;
                break;

            case ROOT:
                notificationID = DEVICE_INTEGRITY_ID;
                break;

            case PINEAPPLE_WIFI:
                notificationID = PINEAPPLE_NOTIFICATION_ID;
                break;

            case MALWARE:
                notificationID = MALICIOUS_APP_NOTIFICATION_ID;
                break;

            case MALICIOUS_IP:
                notificationID = MALICIOUS_NOTIFICATION;
                break;

            case CAPTIVE_PORTAL:
                notificationID = CAPTIVE_PORTAL_NOTIFICATION_ID;
                break;

            case WIFI_CONNECTION:
                notificationID = WIFI_CONNECTION_NOTIFICATION_ID;
                break;

            case UNKNOWN_SOURCE_INSTALLATION:
                notificationID = UNKNOWN_SOURCE_INSTALLATION_NOTIFICATION_ID;
                break;

            case USB_DEBUGGING_ENABLED:
                notificationID = USB_DEBUGGING_ENABLED_NOTIFICATION_ID;
                break;

            case DEV_MODE_ENABLED:
                notificationID = DEV_MODE_ENABLED_NOTIFICATION_ID;
                break;

            case FAKE_SSL_CERTIFICATES:
                notificationID = FAKE_SSL_CERTIFICATES_NOTIFICATION_ID;
                break;

            case THIRD_PARTY_STORES:
                notificationID = THIRD_PARTY_STORES_NOTIFICATION_ID;
                break;

            case DEVICE_ADMIN_LIST:
                notificationID = DEVICE_ADMIN_LIST_NOTIFICATION_ID;
                break;

            case DEVICE_ENCRYPTED:
                notificationID = DEVICE_ENCRYPTED_NOTIFICATION_ID;
                break;

            case SCREEN_PASS_CODE_NOT_PRESENT:
                notificationID = SCREEN_PASS_CODE_NOT_PRESENT_NOTIFICATION_ID;
                break;

            case ROUGE_WIFI:
                notificationID = ROUGE_WIFI_NOTIFICATION_ID;
                break;

            case OUT_OF_DATE_OS:
                notificationID = OUT_OF_DATE_OS_NOTIFICATION_ID;
                break;

            case PORT_SCANNING:
                notificationID = PORT_SCANNING_NOTIFICATION_ID;
                break;

            case STAGE_FRIGHT:
                notificationID = STAGE_FRIGHT_NOTIFICATION_ID;
                break;

            case ARP_SPOOFING:
                notificationID = ARP_SPOOFING_NOTIFICATION_ID;
                break;

            case ICMP_REDIRECT:
                notificationID = ICMP_REDIRECT_NOTIFICATION_ID;
                break;

            case UNSECURE_WIFI:
                notificationID = UNSECURE_NOTIFICATION_ID;
                break;

            case APP_BLACK_LIST:
                notificationID = APP_BLACK_LISTED_NOTIFICATION_ID;
                break;

            case EXCESSIVE_PERMISSION:
                notificationID = APP_EXCESSIVE_PERMISSION_NOTIFICATION_ID;
                break;

            case SE_LINUX_SECURITY:
                notificationID = SE_LINUX_SECURITY_NOTIFICATION_ID;
                break;

            case LEAKY_APP:
                notificationID = LEAKY_APP_NOTIFICATION_ID;
                break;

            case FAKE_CORPORATE_WIFI:
                notificationID = FAKE_CORPORATE_NOTIFICATION_ID;
                break;

            case DEVICE_ACCESSIBILITY_OPTION:
                notificationID = APP_ACCESSIBILITY_NOTIFICATION_ID;
                break;

            // Unlisted types such as SYSTEM_EVENT get 901, shared with ShowGenericNotification, so
            // they overwrite a generic message and one another.
            default:
                notificationID = GENERIC_NOTIFICATION_ID;
                break;

        }

        return notificationID;

    }


    /**
     * threatID is used directly as the notification id. To clear a threat notification, pass the
     * id it was posted with, which is GetNotificationID of its type.
     */
    public static void RemoveNotification(Context context, int threatID){
        NotificationManager notificationManager =
                (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(threatID);
        return ;
    }


}
