/*
 * Runs a set of network checks on the current Wi-Fi connection and turns each positive result into
 * a NetworkThreat tagged with a type, category and severity. Callers configure it through the
 * setters first (SSID, BSSID, open flag, benchmark URLs, certificate hashes, black and white
 * lists, benchmark list, optional checks), then call collectThreats. collectThreats runs
 * processNetwork under the object's lock, on a separate thread if called from the main thread.
 * processNetwork drives a WireAnalysis of the benchmark URL plus WiFiRule, Pineapple and RougeWiFi
 * checks, filling the shared mNetworkThreats list that getThreats also returns.
 * processPortScanningThreat builds one threat from externally reported values, honouring the same
 * SSID whitelist.
 */
package com.zennorex.active.shield.engine.handlers.Collector;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.zennorex.active.shield.engine.db.model.BetterWiFi;
import com.zennorex.active.shield.engine.network.Benchmark;
import com.zennorex.active.shield.engine.network.Pineapple;
import com.zennorex.active.shield.engine.network.RougeWiFi;
import com.zennorex.active.shield.engine.network.WiFiRule;
import com.zennorex.active.shield.engine.network.WireAnalysis;
import com.zennorex.active.shield.engine.threat.NetworkThreat;
import com.zennorex.active.shield.engine.threat.ThreatCategory;
import com.zennorex.active.shield.engine.threat.ThreatSeverity;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.zennorex.active.shield.engine.utils.NetworkUtils;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Random;

public class NetworkThreatCollector implements Collector {
    /**
     * Copied onto every threat built here; it is also handed to BetterWiFi for the rogue Wi-Fi
     * check.
     */
    private boolean openNetwork;
    /**
     * SSID and BSSID of the current connection, stamped on every threat and matched against the
     * whitelist, blacklists and WiFiRule.
     */
    private String mSSID;
    private String mBSSID;
    private String[] mWhiteListedSSID, mBlacklistedSSID, mBlackListedBSSID;
    private WiFiRule.BlacklistRule mBlacklistRule;
    private Context mContext;
    private boolean mCheckDeepPineAppleThreat, mCheckRougeWiFiThreat;
    /**
     * Result buffer reused by every processNetwork call: it is cleared at the start of each run,
     * so getThreats only ever shows the latest run.
     */
    private ArrayList<NetworkThreat> mNetworkThreats;
    private String mBenchmarkURL, mBenchmarkInsecureURL, mPublicKeyForDynamicBenchmark;
    private boolean mDynamicBenchmark;
    private String[] mWhitelistedCertificateHash, mHTTPCertificateHash;
    /**
     * Pairs passed to WiFiRule for the fake corporate Wi-Fi check; the collector keeps its own
     * list and copies entries into it.
     */
    private ArrayList<Pair<String, String>> mFakeCorporateWiFiData;
    /**
     * Optional second-opinion targets: when the main analysis sees no MITM, one entry is picked at
     * random for a common-name check.
     */
    private ArrayList<Benchmark> benchmarks;

    public NetworkThreatCollector(Context context) {
        mContext = context;
        mCheckDeepPineAppleThreat = false;
        mCheckRougeWiFiThreat = false;
        mNetworkThreats = new ArrayList<>();
        mFakeCorporateWiFiData = new ArrayList<>();
        benchmarks = new ArrayList<>();
    }

    /**
     * Stores the benchmark settings used by the next processNetwork run; nothing is checked here,
     * and a null benchmarkURL makes that run skip all checks.
     */
    public void setBenchmarkURL(String benchmarkURL, String benchmarkInsecureURL, String[] httpCertWhitelist,
                                boolean dynamicBenchmark, String publicKeyForDynamicBenchmark) {
        mBenchmarkURL = benchmarkURL;
        mBenchmarkInsecureURL = benchmarkInsecureURL;
        mHTTPCertificateHash = httpCertWhitelist;
        mDynamicBenchmark = dynamicBenchmark;
        mPublicKeyForDynamicBenchmark = publicKeyForDynamicBenchmark;
    }

    /**
     * A null argument is ignored and keeps the previous list; otherwise the entries are copied, so
     * later edits to the caller's list have no effect here.
     */
    public void setBenchmarkVerifier(ArrayList<Benchmark> benchmarks) {
        if (benchmarks != null) {
            this.benchmarks.clear();
            this.benchmarks.addAll(benchmarks);
        }
    }

    public void setDeepPineAppleCheck(boolean checkDeepPineApple) {
        mCheckDeepPineAppleThreat = checkDeepPineApple;
    }

    public void setRougeWiFiCheck(boolean checkRougeWiFi) {
        mCheckRougeWiFiThreat = checkRougeWiFi;
    }

    /**
     * Replaces the stored pairs with a copy of the given list's contents.
     */
    public void setFakeCorporateWiFiData(ArrayList<Pair<String, String>> fakeCorporateWiFiData) {
        mFakeCorporateWiFiData.clear();
        mFakeCorporateWiFiData.addAll(fakeCorporateWiFiData);
    }

    @Override
    public ArrayList<NetworkThreat> collectThreats() {
        // Fresh list per call, so the caller never holds the shared mNetworkThreats buffer; the
        // result is empty when no network is available.
        final ArrayList<NetworkThreat> networkThreats = new ArrayList<>();
        if(NetworkUtils.isNetworkAvailable(mContext)) {
            // On the main thread the analysis is moved to a worker thread, keeping network I/O off
            // the main looper; join still blocks the caller until it finishes.
            if(Looper.myLooper() == Looper.getMainLooper()) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the same monitor that the synchronized processNetwork uses, so the
                        // worker's copy from mNetworkThreats cannot interleave with another run.
                        synchronized (NetworkThreatCollector.this) {
                            networkThreats.addAll(processNetwork(mCheckDeepPineAppleThreat));
                        }
                    }
                });
                thread.start();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the list is returned with whatever it holds
                    // at that moment.
                    KLog.e(e);
                }
            } else {
                // Intrinsic locks are reentrant, so calling the synchronized processNetwork while
                // holding this lock is allowed.
                synchronized (this) {
                    networkThreats.addAll(processNetwork(mCheckDeepPineAppleThreat));
                }
            }
        }
       return networkThreats;
    }

    /**
     * Order matters: the whitelist short-circuit comes first, then the HTTPS analysis, whose
     * results (SSL strip, MITM) decide whether later checks run. Returns the shared
     * mNetworkThreats list itself, not a copy.
     */
    private synchronized ArrayList<NetworkThreat> processNetwork(boolean checkDeepPineApple) {
        mNetworkThreats.clear();

        // A whitelisted SSID gives back the just-cleared, empty list, and no network probes are
        // made.
        if (isNetworkSSIDWhitelisted()) {
            return mNetworkThreats;
        }

        String[] betterHttpsShaValues = WireAnalysis.BETTER_MOBI_SHA_VALUES;

        // With no URL configured this run adds nothing and returns an empty list; the assigned
        // default is only used by later runs.
        if(mBenchmarkURL == null) {
            KLog.e("benchmark url is null, skip checks...");
            mBenchmarkURL = "https://benchmark4.vendor.example/s2.htm";
        } else {
            // Analysis target is the configured benchmark URL, pinned against mHTTPCertificateHash
            // plus the fixed hash literal; the dynamic-benchmark flag and key are passed through
            // as given.
            WireAnalysis wireAnalysis = new WireAnalysis(mContext, mBenchmarkURL,
                    mHTTPCertificateHash, "a093bcbd72941c3b48e30f5fec3b49bb19b8ae83",
                    mDynamicBenchmark, mPublicKeyForDynamicBenchmark);

            wireAnalysis.setWhitelistedCertificateHash(mWhitelistedCertificateHash);
            // peek performs the probe; every is* and get* query below reads the state it leaves
            // behind, so it must come first.
            wireAnalysis.peek();

            // check for ssl strip
            boolean alterBenchmarkURL = wireAnalysis.isUnderSSLStrip(mBenchmarkInsecureURL);
            // The strip result is kept in alterBenchmarkURL so the content-manipulation check
            // below can be skipped; a stripped connection is then not reported a second time as
            // manipulated content.
            if (alterBenchmarkURL) {
                NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                threat.setHttpsDomain(mBenchmarkURL);
                threat.setWireRawResponse(wireAnalysis.getWireRawResponse());
                threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                threat.setOpenNetwork(openNetwork);
                threat.setThreatType(ThreatType.NETWORK_SSL_STRIPPING);
                threat.setThreatCategory(ThreatCategory.NETWORK);
                threat.setSeverity(ThreatSeverity.HIGH);
                mNetworkThreats.add(threat);
            }

            // MITM, captive portal and content-manipulation checks run only when the analysis
            // finished without error; ARP spoofing and the later checks run regardless.
            if (!wireAnalysis.isErrorWhileAnalysis()) {
                boolean underMITM = wireAnalysis.isUnderMITM();
                // Second opinion only when the main analysis found no MITM. For example, with
                // three benchmarks nextInt(3) yields 0, 1 or 2, and only that one entry is probed,
                // with its own URL, hashes and expected response.
                if (!underMITM && benchmarks != null && !benchmarks.isEmpty()) {
                    Random random = new Random();
                    Benchmark benchmark = benchmarks.get(random.nextInt(benchmarks.size()));
                    WireAnalysis benchmarkWireAnalysis = new WireAnalysis(mContext, benchmark.getPinURL(),
                            benchmark.getShaValues(), benchmark.getRawConstantResponse(), mDynamicBenchmark,
                            mPublicKeyForDynamicBenchmark);
                    benchmarkWireAnalysis.peek();
                    // A common-name mismatch on the chosen benchmark upgrades the result to MITM
                    // even though the main analysis disagreed.
                    if (benchmarkWireAnalysis.isUnderMITMViaCommonNameCheck()) {
                        underMITM = true;
                    }
                }
                // check for MITM
                if (underMITM) {
                    NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                    threat.setWireRawResponse(wireAnalysis.getWireRawResponse());
                    threat.setHttpsDomain(mBenchmarkURL);
                    threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                    threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                    // Only the MITM threat carries the SHA-1 fingerprint of the certificate seen
                    // on the wire.
                    threat.setHttpsCertSHA1(wireAnalysis.getWireSha1FingerPrint());
                    threat.setOpenNetwork(openNetwork);
                    threat.setThreatType(ThreatType.NETWORK_MITM);
                    threat.setThreatCategory(ThreatCategory.NETWORK);
                    threat.setSeverity(ThreatSeverity.HIGH);
                    mNetworkThreats.add(threat);
                }

                // check for Captive Portal

                if (wireAnalysis.isUnderCaptivePortal()) {
                    NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                    threat.setWireRawResponse(wireAnalysis.getWireRawResponse());
                    threat.setHttpsDomain(mBenchmarkURL);
                    threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                    threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                    threat.setOpenNetwork(openNetwork);
                    threat.setThreatType(ThreatType.CAPTIVE_PORTAL);
                    threat.setThreatCategory(ThreatCategory.NETWORK);
                    threat.setSeverity(ThreatSeverity.LOW);
                    mNetworkThreats.add(threat);
                }

                if (!alterBenchmarkURL && wireAnalysis.isUnderContentManipulation()) {
                    NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                    // Uses the HTTP response rather than the HTTPS one, as that is where the
                    // manipulated content was observed.
                    threat.setWireRawResponse(wireAnalysis.getHTTPWireRawResponse());
                    threat.setHttpsDomain(mBenchmarkURL);
                    threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                    threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                    threat.setOpenNetwork(openNetwork);
                    threat.setThreatType(ThreatType.NETWORK_CONTENT_MANIPULATION);
                    threat.setThreatCategory(ThreatCategory.NETWORK);
                    threat.setSeverity(ThreatSeverity.MEDIUM);
                    mNetworkThreats.add(threat);
                }
            }

            if (wireAnalysis.isUnderARPSpoofing()) {
                NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                threat.setWireRawResponse(wireAnalysis.getWireRawResponse());
                threat.setHttpsDomain(mBenchmarkURL);
                threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                threat.setOpenNetwork(openNetwork);
                // The ARP table entries from the detection are attached so the threat records
                // which addresses were involved.
                threat.setARPEntries(wireAnalysis.getArpSpoofingDetection().getArpEntries());
                threat.setThreatType(ThreatType.ARP_SPOOFING);
                threat.setThreatCategory(ThreatCategory.NETWORK);
                threat.setSeverity(ThreatSeverity.LOW);
                mNetworkThreats.add(threat);
            }
            // insecure wifi check
            WiFiRule wiFiRule = new WiFiRule(mSSID, mBSSID);

            wiFiRule.setBlacklistedSSID(mBlacklistedSSID);
            wiFiRule.setBlacklistedBSSID(mBlackListedBSSID);
            wiFiRule.setBlacklistedRule(mBlacklistRule);
            wiFiRule.setFakeCorporateWiFiData(mFakeCorporateWiFiData);

            // The blacklist result and the fake-corporate result are independent, so one
            // connection can produce both threats.
            if (wiFiRule.checkThreat()) {
                NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                threat.setHttpsDomain(mBenchmarkURL);
                threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                threat.setOpenNetwork(openNetwork);
                threat.setThreatType(ThreatType.WIFI_CONNECTION);
                threat.setThreatCategory(ThreatCategory.NETWORK);
                threat.setSeverity(ThreatSeverity.LOW);
                mNetworkThreats.add(threat);
            }

            if (wiFiRule.isCorporateWiFiFake()) {
                NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                threat.setHttpsDomain(mBenchmarkURL);
                threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                threat.setOpenNetwork(openNetwork);
                threat.setThreatType(ThreatType.FAKE_CORPORATE_WIFI);
                threat.setThreatCategory(ThreatCategory.NETWORK);
                threat.setSeverity(ThreatSeverity.LOW);
                mNetworkThreats.add(threat);
            }

            // pineapple check
            Pineapple deepPineapple = new Pineapple(mContext, mBSSID);
            // The deep-check flag comes from the parameter (collectThreats passes
            // mCheckDeepPineAppleThreat); Pineapple.check is always called, with that flag
            // deciding how deep it goes.
            if (deepPineapple.check(checkDeepPineApple)) {
                NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                threat.setWireRawResponse(wireAnalysis.getWireRawResponse());
                threat.setHttpsDomain(mBenchmarkURL);
                threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                threat.setOpenNetwork(openNetwork);
                threat.setThreatType(ThreatType.PINEAPPLE_WIFI);
                threat.setThreatCategory(ThreatCategory.NETWORK);
                threat.setSeverity(ThreatSeverity.HIGH);
                mNetworkThreats.add(threat);
            }

            // Uses the main analysis's own MITM result again, so a MITM found only through the
            // benchmark list does not stop this check. It also needs setRougeWiFiCheck(true).
            if (!wireAnalysis.isUnderMITM() && mCheckRougeWiFiThreat) {
                RougeWiFi rougeWiFi = new RougeWiFi();
                BetterWiFi betterWiFi = new BetterWiFi(mSSID, mBSSID);
                betterWiFi.setOpen(openNetwork);

                // The BetterWiFi snapshot of SSID, BSSID and the open flag is what RougeWiFi
                // evaluates.
                if (rougeWiFi.check1(betterWiFi)) {
                    NetworkThreat threat = new NetworkThreat(mSSID, mBSSID);
                    threat.setHttpsDomain(mBenchmarkURL);
                    threat.setHttpsCertIssuer(wireAnalysis.getIssuer().toArray(new String[0]));
                    threat.setHttpsCertSubject(wireAnalysis.getSubjectLine().toArray(new String[0]));
                    threat.setOpenNetwork(openNetwork);
                    threat.setThreatType(ThreatType.ROUGE_WIFI);
                    threat.setThreatCategory(ThreatCategory.NETWORK);
                    threat.setSeverity(ThreatSeverity.MEDIUM);
                    mNetworkThreats.add(threat);
                }
            }
        }
        return mNetworkThreats;
    }

    /**
     * Returns null when the current SSID is whitelisted; otherwise a MEDIUM port-scanning threat
     * carrying the given address, MAC and port. It is built without running any analysis and is
     * not added to mNetworkThreats.
     */
    public NetworkThreat processPortScanningThreat(String attackerAddress, String attackerMACAddress, int attackerPort) {
        NetworkThreat threat = null;
        if (!isNetworkSSIDWhitelisted()) {
            threat = new NetworkThreat(mSSID, mBSSID);
            threat.setHttpsDomain(mBenchmarkURL);
            threat.setOpenNetwork(openNetwork);
            threat.setThreatType(ThreatType.PORT_SCANNING);
            threat.setThreatCategory(ThreatCategory.NETWORK);
            threat.setSeverity(ThreatSeverity.MEDIUM);
            threat.setAttackerAddress(attackerAddress);
            threat.setAttackerMACAddress(attackerMACAddress);
            threat.setAttackerPort(attackerPort);
        }
        return threat;
    }

    /**
     * Same list object that processNetwork fills and clears, so its contents change on the next
     * run.
     */
    public ArrayList<NetworkThreat> getThreats() {
        return mNetworkThreats;
    }

    /**
     * Exact, case-sensitive match of mSSID against each entry; a null whitelist, or a null mSSID,
     * yields false.
     */
    public boolean isNetworkSSIDWhitelisted() {
        if (mWhiteListedSSID != null) {
            for (String whiteListedSSID : mWhiteListedSSID) {
                if (whiteListedSSID.equals(mSSID)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String[] getWhitelistedCertificateHash() {
        return mWhitelistedCertificateHash;
    }

    /**
     * Handed to each WireAnalysis in processNetwork; it takes effect on the next run.
     */
    public void setWhitelistedCertificateHash(String[] WhitelistedCertificateHash) {
        mWhitelistedCertificateHash = WhitelistedCertificateHash;
    }

    public void setWhiteListedSSID(String[] whiteListedSSID) {
        mWhiteListedSSID = whiteListedSSID;
    }

    public boolean isOpenNetwork() {
        return openNetwork;
    }

    public void setOpenNetwork(boolean openNetwork) {
        this.openNetwork = openNetwork;
    }

    public String getSSID() {
        return mSSID;
    }

    /**
     * SSID and BSSID should be set before collectThreats, since every check and threat reads them
     * as stored.
     */
    public void setSSID(String SSID) {
        this.mSSID = SSID;
    }

    public String getBSSID() {
        return mBSSID;
    }

    public void setBSSID(String BSSID) {
        this.mBSSID = BSSID;
    }

    public String[] getWhiteListedSSID() {
        return mWhiteListedSSID;
    }

    public String[] getBlacklistedSSID() {
        return mBlacklistedSSID;
    }

    public String[] getBlackListedBSSID() {
        return mBlackListedBSSID;
    }

    public void setBlackListedSSID(String[] blacklistedSSID) {
        this.mBlacklistedSSID = blacklistedSSID;
    }

    public void setBlackListedBSSID(String[] blackListedBSSID) {
        this.mBlackListedBSSID = blackListedBSSID;
    }

    public WiFiRule.BlacklistRule getBlacklistRule() {
        return mBlacklistRule;
    }

    /**
     * Passed to WiFiRule along with the SSID and BSSID blacklists during processNetwork.
     */
    public void setBlacklistRule(WiFiRule.BlacklistRule blacklistRule) {
        this.mBlacklistRule = blacklistRule;
    }
}
