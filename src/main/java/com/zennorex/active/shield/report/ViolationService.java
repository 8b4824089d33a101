/*
 * Sends violation reports through ViolationReport.sendReport, either from a background
 * IntentService, synchronously on the caller's thread, or from an AsyncTask that passes the
 * outcome to a callback. SendViolation and SendResolvedViolationStatusToServer start the service
 * without a threat id, so onHandleIntent passes null to sendReport; SendViolationStatusForced adds
 * the id as an extra. On Android O and later the service is started as a foreground service, and
 * onCreate posts notification 4007 through startForeground, which that start mode requires.
 */
package com.zennorex.active.shield.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.zennorex.active.shield.utils.ForegroundUtils;

public class ViolationService extends IntentService {

    private static final String THREAT_ID = "threat_id";

    public ViolationService() {
        super("ViolationService");
    }

    public static void SendViolation(final Context context) {
        Intent intent = new Intent(context, ViolationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Runs the report on the calling thread and returns sendReport's outcome, so it must not be
     * called from the main thread if the report does network work.
     */
    public static boolean SendViolationSync(final Context context, final String threatId) {
        ViolationReport report = new ViolationReport(context);
        return report.sendReport(threatId);
    }

    public static void SendResolvedViolationStatusToServer(final Context context) {
        Intent intent = new Intent(context, ViolationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void SendViolationStatusForced(final Context context, final String threatId) {
        Intent intent = new Intent(context, ViolationService.class);
        intent.putExtra(THREAT_ID, threatId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(4007, ForegroundUtils.GetSyncingNotification(getApplicationContext()));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getStringExtra yields null when no id was added.
        String threatId = intent.getStringExtra(THREAT_ID);
        ViolationReport report = new ViolationReport(this.getApplicationContext());
        report.sendReport(threatId);
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the callback
     * receives the sent status there.
     */
    public static class ViolationReportTask extends AsyncTask<Context, Void, Boolean> {
        ViolationReportTask.Result mResult;
        private String mThreatId;

        public ViolationReportTask(ViolationReportTask.Result result, final String threatId) {
            mResult = result;
            mThreatId = threatId;
        }

        @Override
        protected Boolean doInBackground(Context... params) {
            // execute must be given a Context as its first argument; it is the only one used.
            ViolationReport report = new ViolationReport(params[0]);
            return report.sendReport(mThreatId);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mResult.sentStatus(result);
        }

        public interface Result {
            void sentStatus(boolean sent);
        }
    }
}
