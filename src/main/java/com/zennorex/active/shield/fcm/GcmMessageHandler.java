/*
 * Interprets the data payload of a push message and runs the matching local action. The messaging
 * service builds one handler per message from a context and the payload map. getEvent reads the
 * event entry, and takeAction matches it, exactly and case-sensitively, against the string
 * constants below. Many events hand off to other services, such as policy update, violation
 * report, heartbeat, registration, scanning or replies to the server. Others write the malware or
 * repackaged caches, record threat incidents, or upload files to a bucket named in the payload.
 * Extra parameters come from other keys of the same map, such as type, category, package_name or
 * bucket.
 */
package com.zennorex.active.shield.fcm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.HomeActivity;
import com.zennorex.active.shield.ServerReplyIntentService;
import com.zennorex.active.shield.StartUpTasks;
import com.zennorex.active.shield.database.ConvictedBy;
import com.zennorex.active.shield.database.MaliciousAppCache;
import com.zennorex.active.shield.database.RepackagedAppCache;
import com.zennorex.active.shield.engine.BetterMTD;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.manage.ThreatManager;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.policy.ActiveShieldPolicyService;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.report.HeartbeatService;
import com.zennorex.active.shield.report.ViolationService;
import com.zennorex.active.shield.scan.AppService;
import com.zennorex.active.shield.scan.ScanService;
import com.zennorex.active.shield.setup.RegistrationIntentService;
import com.zennorex.active.shield.utils.ASLogs;
import com.zennorex.active.shield.utils.AppUtilities;
import com.zennorex.active.shield.utils.DeviceAdminUtils;
import com.zennorex.active.shield.utils.S3Uploader;
import com.calveria.log.KLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only the payload and the context, so each instance serves a single message.
 */
public class GcmMessageHandler {

    private static final String TAG = GcmMessageHandler.class.getSimpleName();
    /**
     * Handled events are often logged twice: to KLog under TAG and to this slf4j logger.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(GcmMessageHandler.class);


    /**
     * Key whose value selects the action. Without it, getEvent returns null and takeAction does
     * nothing.
     */
    private static final String EVENT_KEY = "event";


    /**
     * Each value must equal the payload's event string exactly, because takeAction compares them
     * in a string switch.
     */
    private static final String VIOLATION_REPORT = "violation_report";
    private static final String WAKE_UP_CALL = "wake_up";
    private static final String REMOTE_NOTIFICATION_COMMAND = "checkin";
    private static final String REMOTE_APP_NOTIFICATION_COMMAND = "checkin_app";
    private static final String REMOTE_NETWORK_NOTIFICATION_COMMAND = "checkin_network";
    private static final String REMOTE_RUNNING_PROCESS_NOTIFICATION_COMMAND = "checkin_running_process";
    private static final String FORCE_CHECK_IN = "force_check_in";
    private static final String FORCE_CHECK_IN_APPS = "force_check_in_apps";
    private static final String DISABLE_DEVICE_ADMIN = "disable_device_admin";
    private static final String ENABLE_DEVICE_ADMIN = "enable_device_admin";
    private static final String FORCE_REGISTER = "force_register";
    private static final String NETWORK_THREAT_CHECK_INTERVAL = "network_threat_check_interval";
    // MTD Commands
    private static final String NEW_MALWARE_CHECK_APP = "new_malware_check_app";
    private static final String NEW_MALWARE_CHECK_ALL_APPS = "new_malware_check_all_apps";
    private static final String UPDATE_MALWARE_CACHE = "update_malware_cache";
    private static final String UPDATE_REPACKAGED_CACHE = "update_re_packaged_cache";
    private static final String UPLOAD_APP_FOR_ANALYSIS = "upload_app_for_analysis";
    private static final String UPLOAD_DEVICE_APPS_LIST = "upload_device_apps_list";
    private static final String THREAT_VIOLATION = "threat_violation";

    // Active Shield policy
    private static final String MAL_IP_UPDATED = "mal_ip_updated";
    private static final String AS_PROFILE_UPDATED = "as_profile_updated";
    private static final String SEND_HEART_BEAT = "heart_beat";

    // Diagnostics
    public static final String UPLOAD_LOGS = "upload_logs";

    private static final String MALWARE_RE_CHECK = "mal_re_check";

    private static final String APP_INSIGHT_CHECK = "app_insight_check";

    private static final String KILL = "kill";

    /**
     * Raw payload map. Values are read on demand and cast to String.
     */
    private Map map;
    private Context mContext;

    GcmMessageHandler(Context context, Map data) {
        this.map = data;
        this.mContext = context;
    }

    /**
     * Returns null when the payload has no event key. The cast relies on the payload values being
     * strings, as Firebase data maps are.
     */
    String getEvent() {
        return (String) map.get(EVENT_KEY);
    }

    /**
     * The caller checks activation before calling this. An event that matches no case falls
     * through the switch with no effect.
     */
    void takeAction() {
        String event = this.getEvent();
        if (event != null) {
            switch (event) {
                case AS_PROFILE_UPDATED:
                    KLog.i(TAG, "ActiveShield policy update command received");
                    LOGGER.info("ActiveShield policy update command received");
                    ActiveShieldPolicyService.UpdateActiveShieldPolicy(mContext);
                    break;
                case VIOLATION_REPORT:
                    KLog.i(TAG, "Sending violation report ...");
                    LOGGER.info("Sending violation report ...");
                    ViolationService.SendViolation(mContext);
                    break;
                case MAL_IP_UPDATED:
                    KLog.i(TAG, "received remote malicious IP db command");
                    LOGGER.info("received remote malicious IP db command");
                    break;
                case WAKE_UP_CALL:
                    KLog.i(TAG, "received wakeup command");
                    LOGGER.info("received wakeup command");
                    StartUpTasks startUpTasks = new StartUpTasks(mContext);
                    startUpTasks.run();
                    break;
                case SEND_HEART_BEAT:
                    KLog.i(TAG, "received heart beat command");
                    LOGGER.info("received heart beat command");
                    HeartbeatService.Send(mContext);
                    break;
                case FORCE_CHECK_IN:
                    KLog.i(TAG, "received force check-in command ");
                    LOGGER.info("received force check-in command ");
                    // FLAG_ACTIVITY_NEW_TASK is required because the handler holds a non-activity
                    // context, and Android refuses to start an activity from such a context
                    // without it.
                    Intent homeActivityIntent = new Intent(mContext, HomeActivity.class);
                    homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(homeActivityIntent);
                    break;
                case FORCE_CHECK_IN_APPS:
                    KLog.i(TAG, "received force check-in-apps command ");
                    LOGGER.info("received force check-in-apps command ");
                    AppService.SendAppListToServer(mContext);
                    break;
                case REMOTE_NOTIFICATION_COMMAND:
                    KLog.i(TAG, "received remote command (system info)... need to reply back information ...");
                    LOGGER.info("received remote command (system info)... need to reply back information ...");
                    // The type entry may be absent, in which case null is passed on unchanged.
                    String type = (String) map.get("type");
                    //intent service for replying back to server
                    ServerReplyIntentService.ReplySystem(mContext, type);
                    break;
                case REMOTE_APP_NOTIFICATION_COMMAND:
                    KLog.i(TAG, "received remote command (app information)... need to reply back information ...");
                    LOGGER.info("received remote command (app information)... need to reply back information ...");
                    String type2 = (String) map.get("type");
                    //intent service for replying back to server
                    ServerReplyIntentService.ReplyAppInformation(mContext, type2);
                    break;
                case REMOTE_NETWORK_NOTIFICATION_COMMAND:
                    KLog.i(TAG, "received remote command (network information)... need to reply back information ...");
                    LOGGER.info("received remote command (network information)... need to reply back information ...");
                    String type3 = (String) map.get("type");
                    ServerReplyIntentService.ReplyNetworkInformation(mContext, type3);
                    break;
                case THREAT_VIOLATION:
                    String threatType = (String) map.get("type");
                    String category = (String) map.get("category");
                    String metadata = (String) map.get("metadata");
                    String packageName = (String) map.get("package_name");
                    String url = (String) map.get("url");
                    KLog.d(TAG, "threat violation received with %s, %s, %s, %s, %s", threatType, category, metadata, packageName, url);
                    // Both type and category must be non-empty, otherwise no incident is recorded
                    // at all.
                    if(!TextUtils.isEmpty(threatType) && !TextUtils.isEmpty(category)) {
                        ActiveShieldLocationHelper aslh = new ActiveShieldLocationHelper(mContext);
                        ThreatManager threatManager = new ThreatManager(mContext, aslh);
                        // Only a package that DeviceApps can resolve on this device produces an
                        // app incident. If the lookup returns null, the message is skipped.
                        if (category.equals("app") && !TextUtils.isEmpty(packageName)) {
                            App app = DeviceApps.GetInfo(mContext.getPackageManager(), packageName);
                            if(app != null) {
                                AppThreat appThreat = new AppThreat(app);
                                String repackageType = Shield.getInstance().getPolicy().getRepackagedApp().type;
                                String maliciousType = Shield.getInstance().getPolicy().getMaliciousApp().type;
                                EventType eventType = null;
                                // The repackaged type is tested first. If the payload type equals
                                // the repackaged policy type, the result is APP_REPACKAGED even
                                // when the malicious type is the same string. A type matching
                                // neither leaves eventType null and records nothing.
                                if (repackageType.equals(threatType)) {
                                    eventType = EventType.APP_REPACKAGED;
                                } else if (maliciousType.equals(threatType)) {
                                    eventType = EventType.MALWARE;
                                }
                                if(eventType != null) {
                                    threatManager.addAppThreatIncident(appThreat, eventType);
                                }
                            }
                        }
                        // A network incident needs a non-empty url and a type equal to the
                        // malicious-IP policy type. The url is then recorded through
                        // addPhishingThreatIncident.
                        if (category.equals("network") && !TextUtils.isEmpty(url)) {
                            String maliciousIpType = Shield.getInstance().getPolicy().getMaliciousIP().type;
                            if (maliciousIpType.equals(threatType)) {
                                threatManager.addPhishingThreatIncident(url, -1);
                            }
                        }
                        if (category.equals("device")) {
                            String rooted = Shield.getInstance().getPolicy().getRoot().type;
                            if (rooted.equals(threatType)) {
                            }
                        }
                    }

                    break;
                case REMOTE_RUNNING_PROCESS_NOTIFICATION_COMMAND:
                    KLog.i(TAG, "received remote command (running process information)... need to reply back information ...");
                    LOGGER.info("received remote command (running process information)... need to reply back information ...");
                    String type4 = (String) map.get("type");
                    //intent service for replying back to server
                    ServerReplyIntentService.ReplyProcessInformation(mContext, type4);
                    break;
                case DISABLE_DEVICE_ADMIN:
                    KLog.i(TAG, "disabling device administrator");
                    LOGGER.info("disabling device administrator");
                    // Removes the admin only when it is active, so repeating the command just logs
                    // that it is already off.
                    if (DeviceAdminUtils.isDeviceAdminActivated(mContext)) {
                        DeviceAdminUtils.removeDeviceAdmin(mContext);
                        LOGGER.info("Removing device admin");
                    } else {
                        LOGGER.info("device admin is already de-activated");
                    }
                    break;
                case ENABLE_DEVICE_ADMIN:
                    KLog.i(TAG, "enabling device administrator");
                    LOGGER.info("enabling device administrator");
                    if (!DeviceAdminUtils.isDeviceAdminActivated(mContext)) {
                        LOGGER.info("enabling device admin ...");
                    } else {
                        LOGGER.info("device admin is already activated");
                    }
                    break;
                case FORCE_REGISTER:
                    KLog.i(TAG, "forcing registration");
                    LOGGER.info("forcing registration");
                    // Same call the messaging service makes when the push token changes.
                    RegistrationIntentService.UpdateRegistration(mContext, true, true);
                    break;
                case NETWORK_THREAT_CHECK_INTERVAL:
                    KLog.i(TAG, "network threat interval");
                    LOGGER.info("network threat interval");
                    ScanService.Start(mContext, false);
                    break;
                case MALWARE_RE_CHECK:
                    KLog.d("re-evaluating malwares ...");
                    break;
                case APP_INSIGHT_CHECK:
                    KLog.d("Call from app insight ! Checking apps ...");
                    // The applications entry is only logged. The forced check that follows covers
                    // every app no matter what the entry says.
                    if (map.containsKey("applications")) {
                        KLog.d(map.get("applications"));
                    }
                    BetterMTD.ForceCheckAllApps(mContext);
                    break;
                case NEW_MALWARE_CHECK_ALL_APPS:
                    break;
                case NEW_MALWARE_CHECK_APP:
                    break;
                case UPDATE_MALWARE_CACHE:
                    KLog.i(TAG, "updating malware cache");
                    LOGGER.info("updating malware cache");
                    String mPackageName = (String) map.get("package_name");
                    String checkSum = (String) map.get("sha256");
                    String type6 = (String) map.get("category");
                    String description = (String) map.get("description");
                    // parseInt throws NumberFormatException when vt_positive or vt_total is
                    // missing or not numeric, and the exception leaves takeAction before the cache
                    // is written. For example, "3" and "60" give a score of 3 out of 60.
                    int vtScore = Integer.parseInt((String) map.get("vt_positive"));
                    int vtTotal = Integer.parseInt((String) map.get("vt_total"));
                    //insert into malware cache
                    MaliciousAppCache.AddMaliciousAppCache(mPackageName, null, checkSum, vtScore, vtTotal, ConvictedBy.MANUAL, type6, description);
                    break;
                case UPDATE_REPACKAGED_CACHE:
                    KLog.i(TAG, "updating repackaged cache");
                    LOGGER.info("updating repackaged cache");
                    String pack = (String) map.get("package_name");
                    // The cache takes an array of certificate hashes. Here it holds the single
                    // sha1 value from the payload.
                    String[] certs = new String[1];
                    certs[0] = (String) map.get("sha1");
                    RepackagedAppCache.AddRepackagedAppCache(pack, certs);
                    break;
                case UPLOAD_DEVICE_APPS_LIST:
                    KLog.d("uploading device list for analysis ...");
                    String bucketName1 = (String) map.get("bucket");

                    // A bucket is required. The list is first written to list.csv in the app's
                    // internal files directory.
                    if (bucketName1 != null) {
                        File f1 = new File(mContext.getFilesDir(), "list.csv");

                        try {
                            // Uploads only when the save reports success. An IOException is logged
                            // and ends the event without an upload.
                            if (AppUtilities.SaveAppListToFile(mContext, f1)) {
                                S3Uploader uploader1 = new S3Uploader(mContext);
                                // The remote name starts with the current epoch milliseconds, as
                                // in 1700000000000_device_app_list.csv, so repeated uploads to the
                                // same folder get distinct names.
                                uploader1.upload(ASLogs.RemoteFolder(mContext, bucketName1, null), String.valueOf(System.currentTimeMillis()) + "_device_app_list.csv", f1);
                            }
                        } catch (IOException e) {
                            KLog.e(e);
                        }
                    }

                    break;
                case UPLOAD_LOGS:
                    uploadLogs();
                    break;
                case UPLOAD_APP_FOR_ANALYSIS:
                    String packageName1 = (String) map.get("package_name");
                    // Both the installed APK path and the bucket are needed, otherwise nothing is
                    // uploaded. The file is uploaded under its package name.
                    String location = DeviceApps.getApkPath(mContext.getPackageManager(), packageName1);
                    String bucketName2 = (String) map.get("bucket");
                    if (location != null && bucketName2 != null) {
                        S3Uploader uploader = new S3Uploader(mContext);
                        uploader.upload(ASLogs.RemoteFolder(mContext, bucketName2, null), packageName1, new File(location));
                    }
                    break;
                case KILL:
                    KLog.d("received kill command from remote server ...");
                    // clearApplicationUserData exists from API 19. It wipes this app's own data
                    // and stops the app, so the toast is shown first. On older versions the
                    // command only logs.
                    if (19 <= Build.VERSION.SDK_INT) {
                        Toast.makeText(mContext, "Not Authorized!", Toast.LENGTH_LONG).show();
                        ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
                    }
            }
        }
    }

    /**
     * Runs only for an upload_logs payload and returns at once for any other event. The bucket
     * goes to the ASLogs constructor and the folder value to upload, and either may be null.
     */
    protected void uploadLogs() {
        String event = getEvent();

        if (event == null || !event.equals(UPLOAD_LOGS)) return;

        KLog.d("uploading logs ...");
        String bucketName = (String) map.get("bucket");
        String secret = (String) map.get("folder");

        ASLogs aslogs = new ASLogs(mContext, bucketName);
        aslogs.upload(secret);
    }
}
