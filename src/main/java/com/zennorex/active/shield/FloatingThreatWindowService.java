/*
 * Shows a floating overlay with a risk gauge and recolors it each time a local "vulnerability"
 * broadcast arrives. The receiver queues a message on a background HandlerThread. That thread's
 * handler builds a threat summary off the main thread, then posts the score and color back to the
 * main looper to update the gauge and background. onCreate sets up the thread, receiver and
 * window; onDestroy removes the view, unregisters the receiver and quits the looper.
 */
package com.zennorex.active.shield;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennorex.active.shield.model.ThreatSummary;
import com.zennorex.active.shield.view.RiskGaugeView;

import org.json.JSONException;

public class FloatingThreatWindowService extends Service {
    


    /**
     * Bound to the background thread's looper. Every message triggers one summary pass, and the
     * message content is never read.
     */
    ServiceHandler mServiceHandler;
    RiskGaugeView mRiskGaugeView;
    BroadcastReceiver mVulnerabilityUpdateReceiver;
    private View mView;

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {


            // A new summary is built per message, so no state carries over between recalculations.
            ThreatSummary threatSummary = new ThreatSummary(getApplication()
                    .getApplicationContext());
            
            try {
                // If summarize throws JSONException, the trace is printed and the color and score
                // are still read from the summary as it stands.
                threatSummary.summarize();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Captured as finals so the main-thread runnable can use them; the views are touched
            // only inside that runnable, on the UI thread.
            final int riskColor = threatSummary.getRiskColorInHex();
            final float trustScore = threatSummary.getRiskScore();
            Handler mainThreadHandler = new Handler(getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    mRiskGaugeView.setRisk(trustScore, true);
                    mView.setBackgroundColor(riskColor);
                }
            });

        }
    }

    @Override
    public void onCreate() {
        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  We also make it
        // background priority so CPU-intensive work will not disrupt our UI.
        
        super.onCreate();
        HandlerThread thread = new HandlerThread("FloatingThreatWindowService",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // Get the HandlerThread's Looper and use it for our Handler
        mServiceHandler = new ServiceHandler(thread.getLooper());

        // Intent extras are ignored: each broadcast queues one message, so several broadcasts
        // cause several recalculations, handled in order.
        mVulnerabilityUpdateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
         
                Message msg = mServiceHandler.obtainMessage();
                mServiceHandler.sendMessage(msg);
            }
        };
        // Senders must use this exact action through LocalBroadcastManager, which delivers only
        // within this process.
        IntentFilter mFilter = new IntentFilter("vulnerability");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mVulnerabilityUpdateReceiver, mFilter);


        // Kept in a field so onDestroy can remove the same view through the same manager.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        //inflate layout
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mView = layoutInflater.inflate(R.layout.floating_threat, null);
        mRiskGaugeView = (RiskGaugeView) mView.findViewById(R.id.floating_risk_gauge);

        // A wrap-content overlay that never takes focus, so key input goes to the window beneath;
        // the translucent format allows transparent regions.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // Anchored at the top-left corner, offset 100 pixels down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        windowManager.addView(mView, params);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    private WindowManager windowManager;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mView != null) {
            windowManager.removeView(mView);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                mVulnerabilityUpdateReceiver);
        // Quitting the looper ends the background thread, and messages still queued are dropped.
        mServiceHandler.getLooper().quit();
    }
}
