/*
 * Pushes locally stored security events to the company server, one event per request, and records
 * which ones the server accepted. sendReport picks either one event by id or the full event list,
 * filters out events that need nothing sent, and maps each event type to the fields of its threat
 * policy entry from the Shield singleton. It then hands them to reportToServer, which wraps a
 * SendViolationEvent call. On each accepted report the event's reported status is updated in the
 * local store and a heartbeat task is started. The Context, device UUID and OS release are
 * captured once in the constructor and reused for every event.
 */
package com.zennorex.active.shield.report;

import android.content.Context;
import android.os.Build;

import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.engine.BetterURLLoader;
import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.policy.Threat;
import com.zennorex.active.shield.policy.ThreatMessage;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.calveria.log.KLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;

public class ViolationReport {

    /**
     * Used for the network check, the server address lookup, title text and starting the heartbeat
     * task, so it must stay valid for the life of this object.
     */
    private Context mContext;
    /**
     * Read once at construction and only used to build event titles in sendReport; reportToServer
     * fetches the UUID again rather than reading this field.
     */
    private String deviceUid, osVersion;

    /**
     * Nothing is sent here; the values gathered are only used later by sendReport.
     */
    public ViolationReport(Context ctx) {
        this.mContext = ctx;
        this.osVersion = Build.VERSION.RELEASE;
        this.deviceUid = BetterDevice.GetDeviceUUID(ctx);
    }

    /**
     * Takes one event from the set (the first one the iterator yields) and checks whether its
     * threat policy now says WARN and the local store reports it as suppressed. If so, it clears
     * the reported and suppressed state on the in-memory event, persists the switch through
     * SwitchToWarn, and returns true; otherwise the set is left as it was and false is returned.
     */
    private boolean updateEventsSwitchedToWarn(HashSet<ActiveShieldEvent> unResolved) {
        Iterator<ActiveShieldEvent> iter = unResolved.iterator();
        ArrayList<ActiveShieldEvent> eventsToResend = new ArrayList<>();
        // The iterator is advanced at most once, so only that single event is examined per call.
        if(iter.hasNext()) {
            ActiveShieldEvent m = iter.next();
            // The policy is looked up by the event's type on each call, so a policy change made
            // since the event was stored is picked up here.
            Threat p = Shield.getInstance().getPolicy().getThreatPolicy(m.getEventType());
            // The policy action is stored as a string and compared with the enum's text form; a
            // missing policy entry or a null action leaves the event untouched.
            if(p != null && p.action != null && p.action.equals(Threat.Action.WARN.toString())) {
                if(ActiveShieldEventRoutines.GetSuppressStatus(m.getEventId())) {
                    // Clearing reported makes the event pass the sending filters in sendReport
                    // again, so it will be resent as a fresh, unsuppressed report.
                    m.setReported(false);
                    m.setSuppressed(false);
                    m.setSuppressedDate(null);
                    // Only the in-memory object was changed above; this call carries the switch
                    // into the local store by event id.
                    ActiveShieldEventRoutines.SwitchToWarn(m.getEventId());
                    // The event is taken out here and put back after the check through
                    // eventsToResend, so the set ends up holding the same, now updated, object.
                    unResolved.remove(m);
                    eventsToResend.add(m);
                }
            }
        }
        unResolved.addAll(eventsToResend);
        // True means at least one event was switched and moved to eventsToResend.
        return !eventsToResend.isEmpty();
    }

    /**
     * Sends the event with the given id, or every stored event when eventId is null. It returns
     * false only if at least one report was attempted and not accepted. With no network, an
     * unknown id or nothing left to send it returns true, so true does not prove that anything
     * reached the server.
     */
    public boolean sendReport(String eventId) {
        // Starts true and is only ever set to false, so one failed event marks the whole call as
        // failed while the loop still goes on to the remaining events.
        boolean isSuccess = true;

        boolean networkAvailable = BetterURLLoader.isNetworkAvailable(mContext);
        // Looked up once and reused for every event in this call.
        String serverAddress = CompanyInfo.getCompanyServerAddress(mContext);
        if (networkAvailable) {
            boolean isFindBySingleEvent = false;
            HashSet<ActiveShieldEvent> unResolved;
            // A single lookup by id; if no event has that id, the set stays empty and the loop
            // below does nothing.
            if (eventId != null) {
                unResolved = new HashSet<>();
                ActiveShieldEvent single = ActiveShieldEventRoutines.GetEventWithId(eventId);
                if (single != null) {
                    unResolved.add(single);
                }
                // Set even when the id was not found, since it only affects the resend rule for
                // events that are actually in the set.
                isFindBySingleEvent = true;
            } else {
                unResolved = new HashSet<>();
                // Everything returned here goes into the set, and each event is then filtered one
                // by one below.
                ArrayList<ActiveShieldEvent> localEvents = ActiveShieldEventRoutines.GetAllEvents(true);
                if (!localEvents.isEmpty()) {
                    unResolved.addAll(localEvents);
                }
            }

            // HashSet order is not defined, so events are sent in no particular order and a
            // failure can fall anywhere in the sequence.
            for (ActiveShieldEvent m : unResolved) {

                // First filter: an event is looked at only if it needs a sync, its resolution has
                // not been sent, or it was never reported. Example: an event already reported,
                // unresolved and flagged for sync passes here, but with eventId null it fails the
                // next check and is skipped; called with its own id, it is sent again.
                if(m.isSyncRequired() || !m.isResolvedStatusSent() || !m.isReported()) {
                    String eventIdFromModel = m.getEventId();
                    Date resolvedDate = m.getResolvedDate();
                    // The suppressed flag goes to the server as an int, 1 or 0.
                    int isSuppressed = m.isSuppressed() ? 1 : 0;
                    Date suppressedDate = m.getSuppressedDate();
                    int rating = m.getRating();
                    String feedback = m.getFeedback();

                    // Already reported unresolved events are only resent when a single event was requested
                    if (!m.isReported() || resolvedDate != null || isFindBySingleEvent) {
                        // validLocation tells the server whether the coordinates are real; without
                        // a valid location the 0.0, 0.0 pair is still sent but flagged false.
                        boolean validLocation = false;
                        double latitude = 0.0f;
                        double longitude = 0.0f;

                        if (m.hasValidLocation()) {
                            latitude = m.getLatitude();
                            longitude = m.getLongitude();
                            validLocation = true;
                        }

                        // Stays false for any event type with no matching case below, so such an
                        // event counts as a failure and makes the method return false.
                        boolean reportSuccess = false;
                        // Default title for every case; MALICIOUS_IP replaces it and SYSTEM_EVENT
                        // sends the event name instead.
                        String eventTitle = ThreatMessage.GetThreatTitle(mContext, m.getEventType(), m.getName(),m.getName(), deviceUid, osVersion);
                        String data = "";
                        // Each case sends the type name, severity, sim and extraaction of that
                        // threat's own policy entry. Only the payload source differs: extraDataTwo
                        // for network, Wi-Fi and app threats, extraDataOne for device checks such
                        // as ROOT or OUT_OF_DATE_OS, and an empty string for plain on/off device
                        // states.
                        switch (m.getEventType()) {
                            // A network threat: the payload is the event's second extra data
                            // field.
                            case NETWORK_MITM:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getMitm().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getMitm().severity, Shield.getInstance().getPolicy().getMitm().sim, Shield.getInstance().getPolicy().getMitm().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case ARP_SPOOFING:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getArpSpoofing().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getArpSpoofing().severity, Shield.getInstance().getPolicy().getArpSpoofing().sim, Shield.getInstance().getPolicy().getArpSpoofing().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case ICMP_REDIRECT:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getIcmpRedirect().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getIcmpRedirect().severity, Shield.getInstance().getPolicy().getIcmpRedirect().sim, Shield.getInstance().getPolicy().getIcmpRedirect().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case NETWORK_SSL_STRIPPING:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getSslStip().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getSslStip().severity, Shield.getInstance().getPolicy().getSslStip().sim, Shield.getInstance().getPolicy().getSslStip().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case NETWORK_CONTENT_MANIPULATION:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getContentManipulation().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getContentManipulation().severity, Shield.getInstance().getPolicy().getContentManipulation().sim, Shield.getInstance().getPolicy().getContentManipulation().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case CAPTIVE_PORTAL:
                                data = (m.getExtraDataTwo());
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getCaptivePortal().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getCaptivePortal().severity, Shield.getInstance().getPolicy().getCaptivePortal().sim, Shield.getInstance().getPolicy().getCaptivePortal().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case WIFI_CONNECTION:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getWifiConnections().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getWifiConnections().severity, Shield.getInstance().getPolicy().getWifiConnections().sim, Shield.getInstance().getPolicy().getWifiConnections().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case UNSECURE_WIFI:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getUnsecureWiFi().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getUnsecureWiFi().severity, Shield.getInstance().getPolicy().getUnsecureWiFi().sim, Shield.getInstance().getPolicy().getUnsecureWiFi().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            // The first extra data field is used only to build the title, while
                            // the second one is sent as the payload. Example: with extraDataOne
                            // set to a host value, the title becomes "Phishing Site Blocked "
                            // followed by that value; with null, only the fixed prefix is sent.
                            case MALICIOUS_IP:
                                data = m.getExtraDataOne();
                                eventTitle = (data != null) ? "Phishing Site Blocked " + data : "Phishing Site Blocked ";
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getMaliciousIP().type, eventTitle, m.getExtraDataTwo(), new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getMaliciousIP().severity, Shield.getInstance().getPolicy().getMaliciousIP().sim, Shield.getInstance().getPolicy().getMaliciousIP().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case APP_REPACKAGED:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getRepackagedApp().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getRepackagedApp().severity, Shield.getInstance().getPolicy().getRepackagedApp().sim, Shield.getInstance().getPolicy().getRepackagedApp().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;


                            case EXCESSIVE_PERMISSION:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getExcessivePermission().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getExcessivePermission().severity, Shield.getInstance().getPolicy().getExcessivePermission().sim, Shield.getInstance().getPolicy().getExcessivePermission().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case LEAKY_APP:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getLeakyApp().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getLeakyApp().severity, Shield.getInstance().getPolicy().getLeakyApp().sim, Shield.getInstance().getPolicy().getLeakyApp().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case FAKE_CORPORATE_WIFI:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getFakeCorporateWiFi().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getFakeCorporateWiFi().severity, Shield.getInstance().getPolicy().getFakeCorporateWiFi().sim, Shield.getInstance().getPolicy().getFakeCorporateWiFi().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case APP_BLACK_LIST:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getAppBlacklist().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getAppBlacklist().severity, Shield.getInstance().getPolicy().getAppBlacklist().sim, Shield.getInstance().getPolicy().getAppBlacklist().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            // Device-state threats like this one take their payload from the first
                            // extra data field instead of the second.
                            case ROOT:
                                data = m.getExtraDataOne();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getRoot().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getRoot().severity, Shield.getInstance().getPolicy().getRoot().sim, Shield.getInstance().getPolicy().getRoot().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            // No payload is sent for this check, only the type, title, timestamps
                            // and policy fields.
                            case USB_DEBUGGING_ENABLED:
                                data = "";
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getUsbDebuggable().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getUsbDebuggable().severity, Shield.getInstance().getPolicy().getUsbDebuggable().sim, Shield.getInstance().getPolicy().getUsbDebuggable().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case SE_LINUX_SECURITY:
                                data = "";
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getSeLinuxSecurity().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getSeLinuxSecurity().severity, Shield.getInstance().getPolicy().getSeLinuxSecurity().sim, Shield.getInstance().getPolicy().getSeLinuxSecurity().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case UNKNOWN_SOURCE_INSTALLATION:
                                data = m.getExtraDataOne();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getUnknownSource().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getUnknownSource().severity, Shield.getInstance().getPolicy().getUnknownSource().sim, Shield.getInstance().getPolicy().getUnknownSource().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);

                                break;
                            // The payload is passed inline from extraDataOne, so data keeps its
                            // earlier value and is not used by this case.
                            case FAKE_SSL_CERTIFICATES:
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getFakeSSLCertificates().type, eventTitle, m.getExtraDataOne(), new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getFakeSSLCertificates().severity, Shield.getInstance().getPolicy().getFakeSSLCertificates().sim, Shield.getInstance().getPolicy().getFakeSSLCertificates().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case DEV_MODE_ENABLED:
                                // The payload is an empty string literal, passed directly.
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getDevModeEnabled().type, eventTitle, "", new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getDevModeEnabled().severity, Shield.getInstance().getPolicy().getDevModeEnabled().sim, Shield.getInstance().getPolicy().getDevModeEnabled().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case THIRD_PARTY_STORES:
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getThirdPartyStores().type, eventTitle, m.getExtraDataOne(), new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getThirdPartyStores().severity, Shield.getInstance().getPolicy().getThirdPartyStores().sim, Shield.getInstance().getPolicy().getThirdPartyStores().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case DEVICE_ADMIN_LIST:
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getDeviceAdmins().type, eventTitle, m.getExtraDataOne(), new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getDeviceAdmins().severity, Shield.getInstance().getPolicy().getDeviceAdmins().sim, Shield.getInstance().getPolicy().getDeviceAdmins().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case PORT_SCANNING:
                                // Passes extraDataTwo inline, like the other network checks, but
                                // without going through data.
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getPortScanning().type, eventTitle, m.getExtraDataTwo(), new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getPortScanning().severity, Shield.getInstance().getPolicy().getPortScanning().sim, Shield.getInstance().getPolicy().getPortScanning().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case DEVICE_ENCRYPTED:
                                data = "";
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getDeviceEncrypted().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getDeviceEncrypted().severity, Shield.getInstance().getPolicy().getDeviceEncrypted().sim, Shield.getInstance().getPolicy().getDeviceEncrypted().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case SCREEN_PASS_CODE_NOT_PRESENT:
                                data = "";
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getScreenPasscode().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getScreenPasscode().severity, Shield.getInstance().getPolicy().getScreenPasscode().sim, Shield.getInstance().getPolicy().getScreenPasscode().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case ROUGE_WIFI:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getRougeWiFi().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getRougeWiFi().severity, Shield.getInstance().getPolicy().getRougeWiFi().sim, Shield.getInstance().getPolicy().getRougeWiFi().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case OUT_OF_DATE_OS:
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getOutdatedOS().type, eventTitle, m.getExtraDataOne(), new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getOutdatedOS().severity, Shield.getInstance().getPolicy().getOutdatedOS().sim, Shield.getInstance().getPolicy().getOutdatedOS().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case PINEAPPLE_WIFI:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getPineapple().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getPineapple().severity, Shield.getInstance().getPolicy().getPineapple().sim, Shield.getInstance().getPolicy().getPineapple().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case MALWARE:
                                data = m.getExtraDataTwo();
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getMaliciousApp().type, eventTitle, data, new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getMaliciousApp().severity, Shield.getInstance().getPolicy().getMaliciousApp().sim, Shield.getInstance().getPolicy().getMaliciousApp().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            case DEVICE_ACCESSIBILITY_OPTION:
                                reportSuccess = reportToServer(serverAddress, Shield.getInstance().getPolicy().getAppsWithAccessibilityOption().type, eventTitle, m.getExtraDataOne(), new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, Shield.getInstance().getPolicy().getAppsWithAccessibilityOption().severity, Shield.getInstance().getPolicy().getAppsWithAccessibilityOption().sim, Shield.getInstance().getPolicy().getAppsWithAccessibilityOption().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;

                            // Not tied to a threat policy entry: the type is a fixed string, the
                            // title is the event name, the severity is LOW's text form and sim is
                            // 0, while extraaction is taken from the malicious app policy entry.
                            // Here data carries the severity, not the payload.
                            case SYSTEM_EVENT:
                                data = (Threat.Severity.LOW.toString());
                                reportSuccess= reportToServer(serverAddress, "WR2SystemEvent", m.getName(), m.getExtraDataOne(), new Date(m.getTimestamp()),
                                        resolvedDate, eventIdFromModel, data, 0, Shield.getInstance().getPolicy().getMaliciousApp().extraaction,
                                        validLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                                break;
                        }

                        // Local status is changed only after the server accepted the event, so a
                        // failed event keeps its flags and is picked up again by a later call.
                        if (reportSuccess) {
                            // The second flag passed is true only for resolved events, so a
                            // resolved event also records that its resolution was sent; an open
                            // event is marked reported only.
                            if (resolvedDate != null) {
                                ActiveShieldEventRoutines.UpdateReportedStatus(m.getEventId(), true, true, false);
                            } else {
                                ActiveShieldEventRoutines.UpdateReportedStatus(m.getEventId(), true, false, false);
                            }
                            // A heartbeat task is started for each accepted event, so a batch of
                            // several accepted events starts several tasks; the callback only
                            // writes a log line.
                            new HeartbeatService.HeartBeatTask(obj -> KLog.d("Heart-beat sent")).execute(mContext);
                        } else {
                            // The loop is not stopped, so the other events in the set are still
                            // attempted.
                            isSuccess = false;
                        }
                    }
                }
            }
        }
        return isSuccess;
    }

    /**
     * Sends one event and returns true only when SendViolationEvent.send reported success. A
     * missing policy id, a false result, or a JSON or I/O error all return false after logging.
     */
    private boolean reportToServer(String serverAddress, String eventType, String title, String data, Date createdDateTime, Date dateResolved, String syncID, String severity, int sim, String extraaction, boolean hasLocation, double latitude, double longitude, final int isSuppressed, final Date suppressedDate, final int rating, final String feedback) {
        // A new sender is built per event, with the server address given by the caller and the
        // device UUID read again from the Context.
        SendViolationEvent e = new SendViolationEvent(mContext, serverAddress, BetterDevice.GetDeviceUUID(mContext));
        boolean isSuccess = false;
        String policyId = Shield.getInstance().getPolicy().getId();
        // The active policy id goes into every report, so without a loaded policy id nothing is
        // sent and the event is counted as failed.
        if(policyId != null) {
            try {
                isSuccess = e.send(eventType, title, data, createdDateTime, dateResolved, syncID, severity, policyId, sim, extraaction, hasLocation, latitude, longitude, isSuppressed, suppressedDate, rating, feedback);
                if (isSuccess) {
                    KLog.d("violation reported " + eventType);
                } else {
                    KLog.e("violation not reported " + eventType);
                }
            } catch (JSONException | IOException ex) {
                KLog.e("", ex);
            }
        } else {
            KLog.e("not sending report to server --- No agent policy found!");
        }
        return isSuccess;
    }
}
