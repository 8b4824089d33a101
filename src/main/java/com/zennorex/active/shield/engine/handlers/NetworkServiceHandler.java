/*
 * Runs WiFi and network threat checks on a dedicated looper and hands the results to a listener.
 * The configuration setters only store values. Each check reads the current WiFi state, copies
 * every stored setting into the collector and asks it for threats. A check is started by
 * runNetworkChecks, whether called from outside, by a WiFi or connectivity broadcast, or by a port
 * scanning hit. The latest threat list is kept under a lock so getNetworkThreats can copy it from
 * another thread. The constructor registers the broadcast receiver at once; unRegisterListener
 * removes it and stops port scanning detection.
 */
package com.zennorex.active.shield.engine.handlers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.zennorex.active.shield.engine.handlers.Collector.NetworkThreatCollector;
import com.zennorex.active.shield.engine.network.Benchmark;
import com.zennorex.active.shield.engine.network.PortScanningDetection;
import com.zennorex.active.shield.engine.network.PortScanningDetectionResponse;
import com.zennorex.active.shield.engine.network.WiFiRule;
import com.zennorex.active.shield.engine.threat.NetworkThreat;
import com.zennorex.active.shield.engine.utils.NearbyWiFi;
import com.zennorex.active.shield.engine.utils.NetworkUtils;
import com.calveria.log.KLog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Executes and interact's with network checks such as DeepPineapple, Port Scanning, WiFi check
 * etc.
 * Provides public methods to set parameters that are needed for network checks in order to report
 * issues effectively.
 * After the network checks it passes the data to reporting layer
 */
public class NetworkServiceHandler extends Handler implements PortScanningDetectionResponse {

    public final static String TAG = NetworkServiceHandler.class.getSimpleName();
    /**
     * Example: a scan detected 45000 ms before a check is still reported, while one detected 61000
     * ms before it is left out.
     */
    private static final int SCANNING_TIMEOUT_EXCEPTION = 1000 * 60; //A minute schedule for Port scanning exceptions.

    /**
     * Internal members to keep track of class variables
     */
    private Context mContext;
    private BroadcastReceiver networkInformationListener;
    private boolean openNetwork;
    private String wifiBSSID;
    /**
     * wifiName, wifiBSSID and openNetwork are refreshed by obtainNetworkInfo at the start of each
     * check. They hold empty strings and false when WiFi is not connected.
     */
    private String wifiName;
    private String reportedWiFiName;
    private String[] mBlacklistedSSID;
    private String mBenchmarkURL;
    private String mBenchmarkInsecureURL;
    private String[] mBenchmarkCertHash;
    private boolean mDynamicBenchmark;
    private String mPublicKeyForDynamicBenchmark;
    private String[] mBlacklistedBSSID;
    private String[] mWhitelistedSSID;
    private String[] mWhitelistedCertificateHash;
    private WiFiRule.BlacklistRule mBlacklistedRule;
    private boolean deepPineAppleCheck = false;
    private boolean rougeWiFiCheck = false;
    private WifiManager mWifiManager;
    /**
     * Guards mNetworkThreats. The looper thread replaces that list and getNetworkThreats copies
     * it, possibly from another thread.
     */
    private Lock mLock;
    private NetworkThreatListener mNetworkThreatListener;
    private NetworkThreatCollector mNetworkThreatCollector;
    private PortScanningDetection mPortScanningDetection;
    /**
     * Built by the collector when a port scan is detected. It stays set afterwards and is added to
     * a report only within the scanning timeout of the last detection.
     */
    private NetworkThreat mPortScanningThreat;
    /**
     * Latest full threat report, replaced as a whole after every check.
     */
    private ArrayList<NetworkThreat> mNetworkThreats;

    /**
     * The handler owns these lists; the matching setters copy the caller's entries into them.
     */
    private ArrayList<Benchmark> mBenchmarks;
    private ArrayList<Pair<String, String>> mFakeCorporateWiFiData;


    /**
     * Public constructor
     */
    public NetworkServiceHandler(Context context, Looper networkLooper,
                                 NetworkThreatListener networkThreatListener) {
        // Messages are processed on networkLooper, so every check and every threat collection runs
        // on that thread, one at a time.
        super(networkLooper);
        this.mContext = context;
        this.mNetworkThreats = new ArrayList<NetworkThreat>();
        this.mFakeCorporateWiFiData = new ArrayList<Pair<String, String>>();
        this.mBenchmarks = new ArrayList<Benchmark>();
        this.mLock = new ReentrantLock();
        this.mNetworkThreatListener = networkThreatListener;

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.mWifiManager = wifi;
        this.mNetworkThreatCollector = new NetworkThreatCollector(this.mContext);
        this.mBlacklistedRule = WiFiRule.BlacklistRule.NONE;
        // Registration happens inside the constructor, so the receiver is active before it
        // returns. The listener may already get wifiChange and allNetworkChanges for the current
        // network during construction.
        registerNetworkListeners();
    }

    public boolean isDeepPineAppleCheck() {
        return deepPineAppleCheck;
    }

    public void setDeepPineAppleCheck(boolean deepPineAppleCheck) {
        this.deepPineAppleCheck = deepPineAppleCheck;
    }

    public void setRougeWiFiCheck(boolean rougeWiFiCheck) {
        this.rougeWiFiCheck = rougeWiFiCheck;
    }

    public void setFakeCorporateWiFiData(ArrayList<Pair<String, String>> fakeCorporateWiFiData) {
        // Replaces the stored entries with a copy of the caller's list, so later edits to that
        // list don't reach the collector.
        this.mFakeCorporateWiFiData.clear();
        this.mFakeCorporateWiFiData.addAll(fakeCorporateWiFiData);
    }

    /**
     * Starts listening for port scans on a fixed set of ports.
     */
    public void startPortScanningDetection() {
        // Only the first call creates and starts a detector with these ports; later calls leave
        // the existing one as it is, even after stopPortScanningDetection.
        int[] ports = { 2100, 3100, 4300 };
        if (this.mPortScanningDetection == null) {
            this.mPortScanningDetection = new PortScanningDetection(ports, 3, this);
            this.mPortScanningDetection.start();
        }
    }

    public void stopPortScanningDetection() {
        if (this.mPortScanningDetection != null) {
            this.mPortScanningDetection.stop();
        }
    }

    /**
     * Kick network checks.
     */
    public void runNetworkChecks() {
        // Queues an empty message rather than checking inline. A check can be requested from any
        // thread, but it always runs on the network looper, and requests made in a burst run one
        // after another.
        this.sendMessage(this.obtainMessage());
    }

    @Override
    public void handleMessage(Message msg) {
        KLog.d("Checking network .... ", System.currentTimeMillis() / 1000);
        this.obtainNetworkInfo();
        // All settings are pushed into the collector on every run, so a setter called between
        // checks applies from the next check on.
        this.mNetworkThreatCollector.setSSID(this.wifiName);
        this.mNetworkThreatCollector.setBSSID(this.wifiBSSID);
        this.mNetworkThreatCollector.setOpenNetwork(this.openNetwork);
        this.mNetworkThreatCollector.setBlackListedSSID(this.mBlacklistedSSID);
        this.mNetworkThreatCollector.setBlackListedBSSID(this.mBlacklistedBSSID);
        this.mNetworkThreatCollector.setBlacklistRule(this.mBlacklistedRule);
        this.mNetworkThreatCollector.setWhiteListedSSID(this.mWhitelistedSSID);
        this.mNetworkThreatCollector.setWhitelistedCertificateHash(this.mWhitelistedCertificateHash);
        this.mNetworkThreatCollector.setFakeCorporateWiFiData(this.mFakeCorporateWiFiData);
        this.mNetworkThreatCollector.setBenchmarkURL(
                this.mBenchmarkURL,
                this.mBenchmarkInsecureURL,
                this.mBenchmarkCertHash,
                this.mDynamicBenchmark,
                this.mPublicKeyForDynamicBenchmark);
        this.mNetworkThreatCollector.setBenchmarkVerifier(this.mBenchmarks);
        this.mNetworkThreatCollector.setDeepPineAppleCheck(this.deepPineAppleCheck);
        this.mNetworkThreatCollector.setRougeWiFiCheck(rougeWiFiCheck);
        // Collection and reporting happen in the same message, so the listener sees each report
        // right after its check.
        this.reportNetworkIssues(this.mNetworkThreatCollector.collectThreats());
    }

    /**
     * Method to save the latest Report on various network issues
     */
    private void reportNetworkIssues(ArrayList<NetworkThreat> networkThreats) {
        this.mLock.lock();
        // The new report replaces the old one entirely rather than merging with it, so a threat
        // that is missing from this collection disappears.
        this.mNetworkThreats.clear();
        this.mNetworkThreats.addAll(networkThreats);
        if (this.mPortScanningThreat != null) {
            // Example: last detection at 1000000 ms and now at 1050000 ms gives 50000, which is at
            // most 60000, so the port scanning threat joins the list; at 1070000 ms the difference
            // is 70000 and it is left out.
            long portScanningExceptionDurationSinceLastDetection =
                    System.currentTimeMillis() -
                            this.mPortScanningDetection.getLastDetectedTime();
            if (portScanningExceptionDurationSinceLastDetection <= SCANNING_TIMEOUT_EXCEPTION) {
                this.mNetworkThreats.add(this.mPortScanningThreat);
            }
        }
        this.mLock.unlock();
        // A null listener is allowed here; the report is still stored for getNetworkThreats.
        if (this.mNetworkThreatListener != null) {
            this.mNetworkThreatListener.networkIssues(this.mNetworkThreats);
        }
    }

    @Override
    public void result(InetAddress openPortIP, String hostname, int openPortPosition,
                       int[] openPorts, long[] closedPorts) {
        // Stores the new threat and queues a full check, so the threat reaches the listener in the
        // next report together with the other network threats.
        this.mPortScanningThreat = this.mNetworkThreatCollector.
                processPortScanningThreat(openPortIP.getHostAddress(), hostname, openPortPosition);
        this.runNetworkChecks();
    }

    /**
     * Unregister network listener
     */
    private void unRegisterNetworkListeners() {
        // One unregisterReceiver call removes both filter registrations made for this receiver.
        this.mContext.unregisterReceiver(this.networkInformationListener);
    }

    /**
     * Public method to unregister.
     */
    void unRegisterListener() {
        // Package-private; the executor's stopAll in the same package calls it.
        KLog.d("unregistering network state listeners");
        this.unRegisterNetworkListeners();
        this.stopPortScanningDetection();
    }

    /**
     * Private method to register network related broadcast receivers
     */
    private void registerNetworkListeners() {
        KLog.d("registering network state listeners");
        // Both filters feed the same receiver, which tells the broadcasts apart by their action.
        IntentFilter wifiIntentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        IntentFilter networkIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        this.networkInformationListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    WifiManager wifiManager = (WifiManager) NetworkServiceHandler.this.mContext.
                            getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    if (networkInfo != null) {
                        // WiFi state changed
                        if (networkInfo.isConnected() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                            // WiFi connected
                            KLog.d("Wifi connected .. :)");
                            // Connected events without connection info or a BSSID are skipped
                            // entirely, including the check.
                            if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                                // Nearby scan results are saved only when fine or coarse location
                                // permission is granted.
                                if (ContextCompat.checkSelfPermission(
                                        mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED
                                        || ContextCompat.checkSelfPermission(
                                        mContext,
                                        Manifest.permission.ACCESS_COARSE_LOCATION)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    NearbyWiFi.SaveWiFiInformation(
                                            wifiInfo.getBSSID(),
                                            NetworkServiceHandler.this.mWifiManager.getScanResults());
                                }
                                String connectedWifiName = NetworkUtils.GetSSID(wifiInfo.getSSID());
                                // Empty names and the literal "0x" are not reported to the
                                // listener, but the check below still runs.
                                if (!TextUtils.isEmpty(connectedWifiName)
                                        && !connectedWifiName.equals("0x")) {
                                    boolean openNetworkStatus = NetworkUtils.isNetworkOpen(
                                            NetworkServiceHandler.this.mContext, wifiInfo.getBSSID());

                                    // wifiChange fires only when the name differs from the last
                                    // reported one. That field is null at start and after each
                                    // disconnect, so the first connection after either always
                                    // reports, while allNetworkChanges fires every time.
                                    if (!connectedWifiName
                                            .equals(NetworkServiceHandler.this.reportedWiFiName)) {
                                        KLog.d(
                                                "wifi change occurred! --> " + connectedWifiName);
                                        KLog.d("Reporting wifi change .." +
                                                connectedWifiName + " , " + String.valueOf(openNetworkStatus));
                                        NetworkServiceHandler.this.mNetworkThreatListener.wifiChange(
                                                connectedWifiName, wifiInfo.getBSSID(), openNetworkStatus);
                                        NetworkServiceHandler.this.reportedWiFiName = connectedWifiName;
                                    }
                                    NetworkServiceHandler.this.mNetworkThreatListener.allNetworkChanges(
                                            connectedWifiName,
                                            wifiInfo.getBSSID(),
                                            openNetworkStatus);
                                }
                                NetworkServiceHandler.this.runNetworkChecks();
                            }
                        } else if (!networkInfo.isConnected() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                            KLog.d("wifi disconnected");
                            //WiFi disconnected
                            NetworkServiceHandler.this.reportedWiFiName = null;
                            NetworkServiceHandler.this.runNetworkChecks();
                            // A disconnect reaches both callbacks with a null name, a null BSSID
                            // and a closed-network flag of false.
                            NetworkServiceHandler.this.mNetworkThreatListener.wifiChange(
                                    null, null, false);
                            NetworkServiceHandler.this.mNetworkThreatListener.allNetworkChanges(
                                    null, null, false);
                        }
                    }
                }

                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Connectivity changed
                    ConnectivityManager cm = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();

                    // A check runs here only when no connection is active or coming up. Gaining a
                    // connection is handled in the WiFi branch above.
                    if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                        // there is no active connection
                        NetworkServiceHandler.this.runNetworkChecks();
                    }
                }
            }
        };
        this.mContext.registerReceiver(this.networkInformationListener, wifiIntentFilter);
        this.mContext.registerReceiver(this.networkInformationListener, networkIntentFilter);

        // Reports a network that is already connected at registration. reportedWiFiName is left
        // null here, so the first connected broadcast for this network also fires wifiChange.
        if (this.mNetworkThreatListener != null &&
                NetworkUtils.isDeviceConnectedToWiFi(this.mContext)) {
            WifiInfo wifiInfo = NetworkUtils.GetConnectedWiFiInfo(this.mContext);
            if (wifiInfo != null) {
                String connectedWifiName = NetworkUtils.GetSSID(wifiInfo.getSSID());
                boolean openNetworkStatus = NetworkUtils.isNetworkOpen(mContext, wifiInfo.getBSSID());
                this.mNetworkThreatListener.wifiChange(
                        connectedWifiName, wifiInfo.getBSSID(), openNetworkStatus);
                this.mNetworkThreatListener.allNetworkChanges(
                        connectedWifiName, wifiInfo.getBSSID(), openNetworkStatus);
            }
        }
    }

    public List<NetworkThreat> getNetworkThreats() {
        this.mLock.lock();
        // Returns a copy made under the lock, so the caller can keep it while later checks replace
        // the stored list.
        List<NetworkThreat> networkThreatList = new ArrayList<NetworkThreat>(this.mNetworkThreats);
        this.mLock.unlock();
        return networkThreatList;
    }

    /**
     * Private method to obtain the network related information. Also check if the wifi is open.
     */
    private void obtainNetworkInfo() {

        if (NetworkUtils.isDeviceConnectedToWiFi(this.mContext)) {
            WifiInfo wifiInfo = this.mWifiManager.getConnectionInfo();
            this.wifiName = NetworkUtils.GetSSID(wifiInfo.getSSID());
            this.wifiBSSID = wifiInfo.getBSSID();
            // A missing BSSID becomes an empty string, so isNetworkOpen and the collector get a
            // non-null value.
            if (this.wifiBSSID == null) {
                this.wifiBSSID = "";
            }
            this.openNetwork = NetworkUtils.isNetworkOpen(this.mContext, this.wifiBSSID);
        } else {
            // With no WiFi connection, the collector sees empty name and BSSID and a closed
            // network.
            this.wifiName = "";
            this.wifiBSSID = "";
            this.openNetwork = false;
        }
    }

    public void setBlacklistedSSID(String[] blacklistedSSID) {
        // The arrays are kept by reference and handed to the collector at the next check, so later
        // changes to the caller's array show up there too.
        this.mBlacklistedSSID = blacklistedSSID;
    }

    public void setBlacklistedBSSID(String[] blacklistedBSSID) {
        this.mBlacklistedBSSID = blacklistedBSSID;
    }

    public void setBlacklistedRule(WiFiRule.BlacklistRule blacklistedRule) {
        this.mBlacklistedRule = blacklistedRule;
    }

    public String[] getWhitelistedSSID() {
        return this.mWhitelistedSSID;
    }

    public void setWhitelistedSSID(String[] whitelistedSSID) {
        this.mWhitelistedSSID = whitelistedSSID;
    }

    public void setBenchmarkURL(String benchmarkUrl, String benchmarkInsecureUrl,
                                String[] benchmarkCertHash, boolean dynamicBenchmark, String publicKeyForDynamicBenchmark) {
        // Only stored here; the collector receives these five values together at the start of each
        // check.
        this.mBenchmarkURL = benchmarkUrl;
        this.mBenchmarkInsecureURL = benchmarkInsecureUrl;
        this.mBenchmarkCertHash = benchmarkCertHash;
        this.mDynamicBenchmark = dynamicBenchmark;
        this.mPublicKeyForDynamicBenchmark = publicKeyForDynamicBenchmark;
    }

    public void setBenchmarkVerifier(ArrayList<Benchmark> benchmarks) {
        // Copies the caller's entries, so later edits to the passed list don't affect the verifier
        // data used in checks.
        this.mBenchmarks.clear();
        this.mBenchmarks.addAll(benchmarks);
    }

    public String[] getWhitelistedCertificateHash() {
        return this.mWhitelistedCertificateHash;
    }

    public void setWhitelistedCertificateHash(String[] whitelistedCertificateHash) {
        this.mWhitelistedCertificateHash = whitelistedCertificateHash;
    }

    /**
     * Implement this interface to obtain callbacks on network events
     */
    public interface NetworkThreatListener {

        /**
         * Called when the connected WiFi network changes or disconnects.
         */
        void wifiChange(String wifiName, String bssid, boolean opennetwork);

        /**
         * Called on every WiFi connect or disconnect event, even when the network name is unchanged.
         */
        void allNetworkChanges(String wifiName, String bssid, boolean openNetworkStatus);

        /**
         * Called with all pending network threats from network layer.
         */
        void networkIssues(List<NetworkThreat> networkThreats);
    }
}
