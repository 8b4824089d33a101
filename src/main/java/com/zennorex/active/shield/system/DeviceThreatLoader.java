/*
 * Builds a DeviceThreatInfo summary in the background from all stored threat events. The summary
 * holds the current network label, per-category counts, high-severity counts, an overall risk
 * value and the trust score. Each event's type is looked up in the threat policy held by Shield,
 * and the policy's action and severity decide whether and how the event is counted. The result is
 * cached in a field, so onStartLoading can hand it back at once and reload only when content has
 * changed or nothing is cached yet.
 */
package com.zennorex.active.shield.system;

import android.content.Context;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.ActiveShieldRisk;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.model.TrustScore;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;
import com.zennorex.active.shield.utils.NetworkUtils;
import com.calveria.log.KLog;

import java.util.ArrayList;

public class DeviceThreatLoader extends AsyncTaskLoader<DeviceThreatInfo> {

    /**
     * Kept for resource lookups, the WiFi check and the trust score, all of which run on the
     * loader thread.
     */
    private Context mContext;
    /**
     * Cached result. It is null until the first load and set back to null by onReset, which makes
     * the next onStartLoading force a load.
     */
    private DeviceThreatInfo mDeviceThreatInfo;

    public DeviceThreatLoader(Context context) {
        super(context);
        mContext = context;
        mDeviceThreatInfo = null;
    }

    @Override
    public DeviceThreatInfo loadInBackground() {

        KLog.d("reloading device threats ...");

        // Created before the loop. Its score is taken over the full event list, including silent
        // events and events with no policy entry.
        TrustScore trustScore = new TrustScore(mContext);

        ArrayList<ActiveShieldEvent> threatEvents = ActiveShieldEventRoutines.GetAllEvents(false);

        KLog.d("%d threats found", threatEvents.size());

        // The size passed here is the raw event count, taken before silent events or missing
        // policies are filtered out.
        mDeviceThreatInfo = new DeviceThreatInfo(threatEvents.size());

        boolean isConnectedToWiFiNetwork =
                NetworkUtils.isDeviceConnectedToWiFi(mContext);

        mDeviceThreatInfo.setWifiNetwork(isConnectedToWiFiNetwork);

        // Whenever the WiFi check is false, including when there is no connection at all, the
        // cellular string is used as the network label.
        if (isConnectedToWiFiNetwork) {

            String wiFiName = NetworkUtils.GetConnectedWiFiName(mContext);

            // A null or empty SSID falls back to the generic network-connection label rather than
            // showing a blank name.
            if (!TextUtils.isEmpty(wiFiName)) {

                mDeviceThreatInfo.setNetworkName(wiFiName);

            } else {
                mDeviceThreatInfo.setNetworkName(
                        mContext.getResources().getString(R.string.network_conn));
            }

        } else {
            mDeviceThreatInfo.setNetworkName(mContext.getResources()
                    .getString(R.string.cellular_connection));
        }

        // Per-category totals. An event whose type is in none of the three lists below adds only
        // to the severity counts.
        int networkThreatSize = 0, deviceThreatSize = 0, appThreatSize = 0;

        int appThreatsWithHighSeverity = 0, deviceThreatsWithHighSeverity = 0,
                networkThreatsWithHighSeverity = 0;

        // Counted across all categories. A severity string other than LOW, MEDIUM or HIGH adds to
        // none of them.
        int highSeverityEventsCount = 0,
                mediumSeverityEventsCount = 0,
                lowSeverityEventsCount = 0;

        for (int i = 0; i < threatEvents.size(); i++) {

            // Policy lookup keyed by event type. The same threat object decides both whether the
            // event is silent and what its severity is.
            Threat threat = Shield.getInstance().getPolicy().getThreatPolicy(threatEvents.get(i).getEventType());

            // With no policy entry the event is skipped entirely and affects no count here, though
            // it stays in the list given to the trust score.
            if (threat != null) {

                // Silent events are kept out of the severity tally, and the same check is repeated
                // inside each category below.
                if (!threat.action.equals(Threat.Action.SILENT.toString())) {

                    if (threat.severity.equals(Threat.Severity.LOW.toString())) {
                        lowSeverityEventsCount++;

                    } else if (threat.severity.equals(Threat.Severity.MEDIUM.toString())) {
                        mediumSeverityEventsCount++;
                    } else if (threat.severity.equals(Threat.Severity.HIGH.toString())) {
                        highSeverityEventsCount++;
                    }
                }

                // Thirteen network event types. For example, one non-silent HIGH ARP_SPOOFING
                // event and one non-silent LOW PORT_SCANNING event give networkThreatSize 2 and
                // networkThreatsWithHighSeverity 1.
                if (threatEvents.get(i).getEventType() == EventType.NETWORK_MITM ||
                        threatEvents.get(i).getEventType() == EventType.ARP_SPOOFING ||
                        threatEvents.get(i).getEventType() == EventType.ICMP_REDIRECT ||
                        threatEvents.get(i).getEventType() == EventType.MALICIOUS_IP ||
                        threatEvents.get(i).getEventType() == EventType.NETWORK_SSL_STRIPPING ||
                        threatEvents.get(i).getEventType() == EventType.NETWORK_CONTENT_MANIPULATION ||
                        threatEvents.get(i).getEventType() == EventType.CAPTIVE_PORTAL ||
                        threatEvents.get(i).getEventType() == EventType.PINEAPPLE_WIFI ||
                        threatEvents.get(i).getEventType() == EventType.WIFI_CONNECTION ||
                        threatEvents.get(i).getEventType() == EventType.ROUGE_WIFI ||
                        threatEvents.get(i).getEventType() == EventType.FAKE_CORPORATE_WIFI ||
                        threatEvents.get(i).getEventType() == EventType.PORT_SCANNING ||
                        threatEvents.get(i).getEventType() == EventType.UNSECURE_WIFI) {

                    // The flag is raised only by a non-silent event, so a category holding only
                    // silent events stays false with a count of zero.
                    if (!threat.action.equals(Threat.Action.SILENT.toString())) {
                        mDeviceThreatInfo.setNetworkThreat(true);
                        networkThreatSize++;

                        if (threat.severity.equals(Threat.Severity.HIGH.toString())) {
                            networkThreatsWithHighSeverity++;
                        }
                    }
                }

                // Six application event types, handled the same way; they feed the application
                // flag and the application counts.
                if (threatEvents.get(i).getEventType() == EventType.APP_REPACKAGED ||
                        threatEvents.get(i).getEventType() == EventType.MALWARE ||
                        threatEvents.get(i).getEventType() == EventType.EXCESSIVE_PERMISSION ||
                        threatEvents.get(i).getEventType() == EventType.LEAKY_APP ||
                        threatEvents.get(i).getEventType() == EventType.THIRD_PARTY_STORES ||
                        threatEvents.get(i).getEventType() == EventType.APP_BLACK_LIST) {

                    if (!threat.action.equals(Threat.Action.SILENT.toString())) {
                        mDeviceThreatInfo.setApplicationThreat(true);
                        appThreatSize++;

                        if (threat.severity.equals(Threat.Severity.HIGH.toString()))
                            appThreatsWithHighSeverity++;
                    }
                }

                // Twelve device-integrity event types; they set the integrity flag and feed the
                // device counts.
                if (threatEvents.get(i).getEventType() == EventType.ROOT ||
                        threatEvents.get(i).getEventType() == EventType.UNKNOWN_SOURCE_INSTALLATION ||
                        threatEvents.get(i).getEventType() == EventType.USB_DEBUGGING_ENABLED ||
                        threatEvents.get(i).getEventType() == EventType.DEV_MODE_ENABLED ||
                        threatEvents.get(i).getEventType() == EventType.FAKE_SSL_CERTIFICATES ||
                        threatEvents.get(i).getEventType() == EventType.DEVICE_ADMIN_LIST ||
                        threatEvents.get(i).getEventType() == EventType.DEVICE_ENCRYPTED ||
                        threatEvents.get(i).getEventType() == EventType.SCREEN_PASS_CODE_NOT_PRESENT ||
                        threatEvents.get(i).getEventType() == EventType.OUT_OF_DATE_OS ||
                        threatEvents.get(i).getEventType() == EventType.SE_LINUX_SECURITY ||
                        threatEvents.get(i).getEventType() == EventType.DEVICE_ACCESSIBILITY_OPTION ||
                        threatEvents.get(i).getEventType() == EventType.STAGE_FRIGHT) {

                    if (!threat.action.equals(Threat.Action.SILENT.toString())) {

                        mDeviceThreatInfo.setIntegrityThreat(true);
                        deviceThreatSize++;

                        if (threat.severity.equals(Threat.Severity.HIGH.toString())) {
                            deviceThreatsWithHighSeverity++;
                        }
                    }
                }
            }
        }

        // No event type appears in more than one of the three lists, so each event adds to at most
        // one category total.
        mDeviceThreatInfo.setTotalNumberOfNetworkThreats(networkThreatSize);
        mDeviceThreatInfo.setTotalNumberOfDeviceThreats(deviceThreatSize);
        mDeviceThreatInfo.setTotalNumberOfApplicationThreats(appThreatSize);
        // Scored over the unfiltered list fetched at the start of this method.
        mDeviceThreatInfo.setScore(trustScore.score(threatEvents));
        mDeviceThreatInfo.setAppThreatsWithHighSeverityCount(appThreatsWithHighSeverity);
        mDeviceThreatInfo.setDeviceThreatsWithHighSeverityCount(deviceThreatsWithHighSeverity);
        mDeviceThreatInfo.setNetworkThreatsWithHighSeverityCount(networkThreatsWithHighSeverity);

        if (highSeverityEventsCount >= 1) {

            mDeviceThreatInfo.setActiveShieldRisk(ActiveShieldRisk.LOW);

        } else if (mediumSeverityEventsCount >= 1 || lowSeverityEventsCount >= 1) {

            mDeviceThreatInfo.setActiveShieldRisk(ActiveShieldRisk.MEDIUM);

        } else {
            mDeviceThreatInfo.setActiveShieldRisk(ActiveShieldRisk.HIGH);
        }

        // The same object is both cached and returned, so onStartLoading later redelivers this
        // exact instance.
        return mDeviceThreatInfo;
    }

    /**
     * Sends the result of the load to the registered listener.
     *
     * @param data The result of the load
     */
    @Override
    public void deliverResult(DeviceThreatInfo data) {

        // A result arriving while the loader is stopped is not passed on to the listener, but the
        // cache field still holds it for the next start.
        if (isReset() && data != null)
            onReleaseResources(data);

        if (isStarted())
            super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (mDeviceThreatInfo != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mDeviceThreatInfo);
        }

        if (takeContentChanged() || mDeviceThreatInfo == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels any running background load and keeps the cached result.
        cancelLoad();
    }

    @Override
    public void onCanceled(DeviceThreatInfo data) {
        super.onCanceled(data);

        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Cancels any load through onStopLoading first, then drops the cache so that a later start
        // runs a fresh load.
        onStopLoading();

        if (mDeviceThreatInfo != null) {
            onReleaseResources(mDeviceThreatInfo);
            mDeviceThreatInfo = null;
        }
    }

    private void onReleaseResources(DeviceThreatInfo data) {

    }
}
