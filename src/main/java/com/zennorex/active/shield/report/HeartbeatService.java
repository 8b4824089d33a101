package com.zennorex.active.shield.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import com.zennorex.active.shield.ActiveShieldLocationHelper;
import com.zennorex.active.shield.model.ThreatSummary;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.APIUtils;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.calveria.log.KLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService that builds and posts a heartbeat on its worker thread. The same logic can also
 * run synchronously or through HeartBeatTask.
 */
public class HeartbeatService extends IntentService
{
    //the name of the log tag that this class prints with, we have it as a member to avoid constantly typing the name over and over
    private static final String TAG = HeartbeatService.class.getSimpleName();

    public HeartbeatService()
    {
        super("HeartbeatService");
    }

    /**
     * A helper method to run this service on an async thread using the IntentService class
     *
     * @param context  the context that will be used to start this service
     */
    public static void Send(Context context)
    {
        Intent intent = new Intent(context, HeartbeatService.class);

        // From Android O the service must be started as a foreground service. It then has to call
        // startForeground, which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        } else
        {
            context.startService(intent);
        }
    }

    /**
     * A helper method to send the heartbeat synchronously on the calling thread and return a boolean for the status of the sent heartbeat
     *
     * @param context the given context that will be used to send the report to the server
     */
    public static boolean SendSync(Context context)
    {
        // Performs network I/O on the calling thread, so it must not be called from the main
        // thread.
        return SendBeat(context);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Notification id 4007 differs from the 4006 used by ServerConvictionValidatorService,
            // so the two notifications do not replace each other.
            startForeground(4007, ForegroundUtils.GetSyncingNotification(getApplicationContext()));
        }
    }

    /**
     * This function is the method that will be called when the intent is received by the service
     * We are overriding this function to make what happens when this service is kicked off
     *
     * @param intent the intent that was sent to this thread
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        SendBeat(this.getApplicationContext());
    }

    /***
     * The real method where we send the heartbeat reaches out to the server and sends the ping
     *
     * @param context the context that we used to reach out to the server
     * @return if we were able to communicate with the server successfully
     */
    private static boolean SendBeat(Context context)
    {
        boolean result = false;
        // The -1 values are never sent unless a location is found. hasLocation decides whether the
        // coordinates go into the report.
        double lat = -1;
        double lon = -1;
        boolean hasLocation = false;

        //check the policy for the GPS permission and that DLP is on before we even bother trying to pull location coordinates
        if(Shield.getInstance().getPolicy().isAllowLocationReporting() && Shield.getInstance().getPolicy().isDlp()){
            ActiveShieldLocationHelper activeShieldLocationHelper = new ActiveShieldLocationHelper(context);
            //pull the location off the service
            Pair<Double, Double> latlon = activeShieldLocationHelper.getLastKnownLocation();
            // Null when no last known location exists. The heartbeat is then sent without a
            // location.
            if (latlon != null)
            {
                hasLocation = true;
                lat = latlon.first;
                lon = latlon.second;
            }
        }

        String rootAddress = CompanyInfo.getCompanyServerAddress(context);
        ThreatSummary threatSummary = new ThreatSummary(context);

        // A summarize failure is only logged. The heartbeat still goes out with whatever the
        // summary holds.
        try{
            threatSummary.summarize();
        } catch (JSONException e){
            KLog.e(e);
        }

        // Without a server address nothing is sent and false is returned.
        if (rootAddress != null)
        {
            //create the heartbeat reporter
            HeartBeatReport heartBeatReport = new HeartBeatReport(CompanyInfo.getCompanyServerAddress(context));
            try
            {
                //create the json that we will send to the server
                String udid = BetterDevice.GetDeviceUUID(context);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("udid", udid);
                jsonObject.put("type", HeartBeatReport.Type.ACTIVE_SHIELD.toString());
                jsonObject.put("device_type", "android");
                JSONObject device = new JSONObject();
                device.put("aid", Shield.getInstance().getPolicy().getId());
                if (hasLocation)
                {
                    // Sent as one string, for example lat 12.5 and lon -3.25 give "12.5,-3.25".
                    device.put("location", lat + "," + lon);
                }
                // device_info and current_threats are sent as JSON text strings, not as nested
                // objects.
                jsonObject.put("device_info", device.toString());
                //add other details such as the risk score, threat level, threat color and current device threats
                jsonObject.put("threat_score",threatSummary.getRiskScore());
                jsonObject.put("threat_level",threatSummary.getThreatLevel());
                jsonObject.put("threat_color",threatSummary.getRiskColor());
                jsonObject.put("current_threats",threatSummary.getThreatData().toString());

                //get the heartbeat report headers
                ArrayList<Pair<String, String>> extra = APIUtils.GetHeader(context, jsonObject.toString());
                // The headers are built from the body text. A null header list means nothing is
                // posted and false is returned.
                if (extra != null)
                {
                    //if that went well then send the report
                    result = heartBeatReport.report(jsonObject.toString(), extra);
                }
            } catch (IOException | JSONException e){
                // Network and JSON errors are logged and reported as false.
                KLog.e(TAG, "", e);
            }
        }

        return result;
    }

    /**
     * this class was created to send the heartbeat data and return the result of that send via the interface
     */
    public static class HeartBeatTask extends AsyncTask<Context, Void, Boolean>
    {
        Result mResult;

        public HeartBeatTask(Result result)
        {
            mResult = result;
        }

        @Override
        protected Boolean doInBackground(Context... params)
        {
            // A context must be passed to execute(); calling it with none throws here.
            boolean sentStatus = SendBeat(params[0]);
            KLog.d("heart beat sent to server status -> " + sentStatus);
            return sentStatus;
        }

        @Override
        protected void onPostExecute(Boolean sentStatus)
        {
            // onPostExecute runs on the main thread, so the Result callback is delivered there.
            mResult.sentStatus(sentStatus);
        }

        public interface Result
        {
            public void sentStatus(boolean success);
        }
    }
}
