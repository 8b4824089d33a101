/*
 * Detects network interference by probing a benchmark server and comparing what comes back with
 * what is expected. `peek` fetches the pinned HTTPS URL through a socket factory that accepts any
 * chain, and records each certificate's public-key pin, SHA-1 fingerprint, subject and issuer,
 * along with the body. `isUnderSSLStrip` fetches a plain HTTP URL, inspects its anchors and keeps
 * that body for the content-manipulation checks. The `isUnder...` verdicts only read this shared
 * state, so `peek` and then `isUnderSSLStrip` must run before them. The checks are layered, so
 * that a connection judged MITM is not also reported as a captive portal or as manipulated.
 */
package com.zennorex.active.shield.engine.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zennorex.active.shield.engine.utils.EncryptionUtils;
import com.zennorex.active.shield.engine.utils.HashUtils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.calveria.log.KLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okio.ByteString;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Instances are stateful and not reusable concurrently: only `peek` is synchronized, while the
 * checks read the fields it writes without locking.
 */
public class WireAnalysis {
    private static final SSLContext trustAllSslContext;

    public static final SSLSocketFactory trustAllSslSocketFactory;
    private static final String TAG = WireAnalysis.class.getSimpleName();

    // Accepts every chain so the presented certificates can be inspected and compared against the pins.
    private static final TrustManager[] trustAllCerts =
            new TrustManager[]{
                    new X509TrustManager() {

                        @Override
                        public void checkClientTrusted(X509Certificate[] certs, String authType)
                                throws CertificateException {
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] certs, String authType)
                                throws CertificateException {
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return new X509Certificate[0];
                        }
                    }
            };

    static {
        // Built once at class load; if the "SSL" protocol or its initialisation fails, the
        // RuntimeException surfaces as a class-initialisation error, and the class becomes
        // unusable.
        try {
            trustAllSslContext = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered; only the permissive trust
            // managers are installed.
            trustAllSslContext.init(null, trustAllCerts, new SecureRandom());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RuntimeException(e);
        }
        trustAllSslSocketFactory = trustAllSslContext.getSocketFactory();
    }

    public static final String BETTER_MOBI_EXPIRATION_DATE = "September 21, 2019";
    public static final String BETTER_MOBI_HOST_NAME = "netcheck.example";
    public static final String BETTER_MOBI_URL = "https://probe.netcheck.example";
    public static final String BETTER_MOBI_SSL_STRIP_URL = "http://probe.netcheck.example";
    public static final String BETTER_MOBI_DYNAMIC_CONTENT_MANIPULATION = "https://api.netcheck.example/api/v2/workspace/s2?content=%s";
    public static final String BETTER_MOBI_NETWORK_CHECK_URL = BETTER_MOBI_URL + "/s2.htm";
    public static final String CONTENT_TOKEN_KEY = "1158549.4158549";

    /**
     * Pins in the same "sha256/<base64 of public-key SHA-256>" form that `peek` produces, so they
     * can be matched with plain string equality.
     */
    public static final String[] BETTER_MOBI_SHA_VALUES = {"sha256/pjyWIOwhzYKoem4D+G9QPLdZpaCtMvh002AnHz2sgn4=",
            "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
            "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI="};

    public static final String ORIGINAL_RESPONSE_SHA1 = "a093bcbd72941c3b48e30f5fec3b49bb19b8ae83";

    private static final String CONTENT_TOKEN_URL_1 = "google.com";
    private static final String CONTENT_TOKEN_URL_2 = "facebook.com";

    /**
     * Expected HTTP body in dynamic mode, with three anchors, all https. The placeholder is
     * replaced by the instance UUID before hashing, and it has no line breaks, matching how
     * response bodies are read.
     */
    private static final String DYNAMIC_TEMPLATE = "<html><head><meta name=\"viewport\" content=\"width=device-width\">" +
            "<title>strip_check</title></head><body><a href=\"https://www.google.com/\" class=\"Better\">google</a>" +
            "<a href=\"https://www.facebook.com/\" class=\"Better\">facebook</a><a href=\"https://www.microsoft.com/en-us/\" " +
            "class=\"Better\">microsoft</a>{{replace}}</body></html>";

    /**
     * Starts true and is cleared only when `peek` completes both the handshake inspection and the
     * body read.
     */
    private boolean errorWhileAnalysis;
    private String mWireRawResponse;

    /**
     * Parallel to `wireSha1FingerPrint`, one slot per presented certificate. Null until `peek`
     * succeeds far enough, and the checks treat null as "SSL error occurred".
     */
    private String[] wireSHA256EncodedValues;

    private String[] wireSha1FingerPrint;

    private String[] sha256EncodedRealValues;

    private String[] mWhitelistedCertificateHash;

    /**
     * Body of the plain HTTP fetch, set only by `isUnderSSLStrip` and read by both
     * content-manipulation checks.
     */
    private String mHTTPWireRawResponse;
    private String mRawConstantResponse;
    private boolean mDynamicBenchmark;

    /**
     * Random per instance; sent encrypted to the server in dynamic mode and expected back inside
     * the page.
     */
    private String mDynamicUUID;

    private Context mContext;

    private ArrayList<String> mSubjectLine;

    private ArrayList<String> mIssuer;

    private String pinURL;

    private String mPublicKeyForDynamicContentManipulation;

    private ArpSpoofingDetection arpSpoofingDetection;

    /**
     * Only stores its arguments and picks a UUID. No network work happens until `peek` or
     * `isUnderSSLStrip` is called.
     */
    public WireAnalysis(Context context, String pinURL, String[] sha256EncodedRealValues, String rawResponse, boolean dynamicBenchmark, String publicKey) {
        this.errorWhileAnalysis = true;
        this.mDynamicUUID = UUID.randomUUID().toString();
        mContext = context;
        mSubjectLine = new ArrayList<String>();
        mIssuer = new ArrayList<String>();
        this.pinURL = pinURL;

        this.sha256EncodedRealValues = sha256EncodedRealValues;
        this.mRawConstantResponse = rawResponse;
        mDynamicBenchmark = dynamicBenchmark;
        mPublicKeyForDynamicContentManipulation = publicKey;
    }

    /**
     * Clears every result from an earlier run first, so a failed attempt never leaves stale
     * certificate data behind that the checks could mistake for fresh results.
     */
    public synchronized void peek() {
        errorWhileAnalysis = true;
        mWireRawResponse = null;
        wireSHA256EncodedValues = null;
        wireSha1FingerPrint = null;
        mHTTPWireRawResponse = null;
        mSubjectLine.clear();
        mIssuer.clear();

        try {
            // The cast assumes `pinURL` is https; an http URL would give a ClassCastException,
            // which the catch below does not handle.
            HttpsURLConnection mConnection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(pinURL).openConnection());
            mConnection.setRequestMethod("GET");
            mConnection.setUseCaches(false);
            mConnection.setDefaultUseCaches(false);
            mConnection.setDoOutput(false);
            mConnection.setConnectTimeout(20000);
            mConnection.setReadTimeout(20000);
            mConnection.addRequestProperty("Cache-Control", "no-cache");
            // Installing the permissive factory lets the handshake finish even under an
            // intercepting proxy, so its certificates can be captured and compared instead of the
            // connection simply failing.
            mConnection.setSSLSocketFactory(trustAllSslSocketFactory);
            mConnection.connect();
            Certificate[] certificates = mConnection.getServerCertificates();
            wireSHA256EncodedValues = new String[certificates.length];
            wireSha1FingerPrint = new String[certificates.length];
            int index = 0;
            // `index` advances only for X509 certificates, so any other type leaves trailing null
            // slots in both arrays.
            for (Certificate c : certificates) {
                KLog.i("Certificate Type {}", c.getType());
                if (c instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) c;
                    // Hashes the encoded public key rather than the whole certificate, so the pin
                    // survives certificate renewal that keeps the same key.
                    wireSHA256EncodedValues[index] = "sha256/" + sha256(x509Certificate).base64();
                    // Whole-certificate SHA-1, lower-cased for comparison with the whitelist
                    // entries in `isUnderMITM`.
                    wireSha1FingerPrint[index] = HashUtils.sha1(x509Certificate.getEncoded()).toLowerCase();
                    index++;
                    Principal principal = x509Certificate.getSubjectDN();
                    KLog.i("Certificate Subject DN {}", principal.getName());
                    mSubjectLine.add(principal.getName());

                    Principal issuer = x509Certificate.getIssuerDN();
                    KLog.i("Certificate IssuerDn {}", issuer.getName());
                    mIssuer.add(issuer.getName());
                }
            }

            StringBuilder response = new StringBuilder();
            InputStreamReader in = null;
            try {
                in = new InputStreamReader(mConnection.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    // Line terminators are dropped, so the stored body is every line joined
                    // together. Expected hashes must be computed over that form.
                    response.append(line);
                }
                reader.close();
            } finally {
                if (in != null) {
                    in.close();
                }
                //close connection
                mConnection.disconnect();
            }
            this.mWireRawResponse = response.toString();
            // Reached only after both certificates and body are captured; any IOException above
            // leaves the flag true.
            errorWhileAnalysis = false;
        } catch (IOException | CertificateEncodingException e) {
            KLog.e(e);
        }
    }

    /**
     * Returns false as soon as any pin matches any presented key. Otherwise, an unpinned chain
     * counts as MITM only when the body is exactly the expected page. That proves the real
     * server's content came through a foreign chain, unless the chain has a whitelisted
     * fingerprint. A differing body is left to `isUnderCaptivePortal`.
     */
    public boolean isUnderMITM() {
        if (wireSHA256EncodedValues != null && sha256EncodedRealValues != null) {
            for (String realEncodingHash : sha256EncodedRealValues) {
                for (String receivedEncodingHash : wireSHA256EncodedValues) {
                    if (realEncodingHash.equals(receivedEncodingHash))
                        return false;
                }
            }
            //factor for whitelisting
            //let's check response hash. If thats is ok , then it's whitelisted certificate.
            if (mWireRawResponse != null && HashUtils.sha1(mWireRawResponse).equals(mRawConstantResponse)) {
                if (mWhitelistedCertificateHash != null) {
                    for (String wireCertSha1 : wireSha1FingerPrint) {
                        for (String cert : mWhitelistedCertificateHash) {
                            // Whitelist entries are normalised by trimming, removing inner spaces
                            // and lower-casing. For example, "AB CD" becomes "abcd" before
                            // comparison with the lower-case wire fingerprint.
                            if (wireCertSha1.equals(cert.trim().replace(" ", "").toLowerCase())) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Alternative verdict: when no pin matches, any captured subject DN that contains the host of
     * `pinURL` means a different key was presented for that very host.
     */
    public boolean isUnderMITMViaCommonNameCheck() {
        if (wireSHA256EncodedValues != null) {

            //Check if still pinned to the hash value.
            if (sha256EncodedRealValues != null) {
                for (String realEncodingHash : sha256EncodedRealValues) {
                    for (String receivedEncodingHash : wireSHA256EncodedValues) {
                        if (realEncodingHash.equals(receivedEncodingHash))
                            return false;
                    }
                }

                // Bounded by the issuer list but indexes the subject list; this works because
                // `peek` adds to both lists together.
                for (int i = 0; i < mIssuer.size(); i++) {
                    String host = Uri.parse(pinURL).getHost();
                    if (host != null && mSubjectLine.get(i).contains(host)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A captive portal is an unpinned chain that is not MITM and whose body hash differs from the
     * expected one. For example, a login page served in place of the benchmark page.
     */
    public boolean isUnderCaptivePortal() {
        if (wireSHA256EncodedValues == null) // ssl error occur
            return false;

        if (isUnderMITM())
            return false;

        if (mWireRawResponse != null)
            return !HashUtils.sha1(mWireRawResponse).equals(mRawConstantResponse);
        return false;
    }

    /**
     * Static mode compares the HTTP body's hash with the same expected hash used for the HTTPS
     * body, but only once the body carries a token string. That skips pages unrelated to the
     * benchmark.
     */
    public boolean isUnderContentManipulation() {
        if (mDynamicBenchmark)
            return isUnderContentManipulationDynamic();
        if (wireSHA256EncodedValues == null) // ssl error occur
            return false;
        if (isUnderCaptivePortal())
            return false;

        if (isUnderMITM())
            return false;

        if (mHTTPWireRawResponse != null &&
                (mHTTPWireRawResponse.contains(CONTENT_TOKEN_KEY) ||
                        mHTTPWireRawResponse.contains(CONTENT_TOKEN_URL_1) ||
                        mHTTPWireRawResponse.contains(CONTENT_TOKEN_URL_2))) {
            boolean isManipulated = !HashUtils.sha1(mHTTPWireRawResponse).equals(mRawConstantResponse);
            if (isManipulated) {
                KLog.d("Content manipulation response page --> " + mHTTPWireRawResponse);
                KLog.d("Content manipulation raw page response hash --> " + HashUtils.sha1(mHTTPWireRawResponse));
            }
            return isManipulated;
        }
        return false;
    }

    /**
     * Mutates the request URL in dynamic mode. If key parsing, encryption or encoding fails, the
     * unmodified URL is still fetched.
     */
    public boolean isUnderSSLStrip(String url) {

        if (mDynamicBenchmark && !TextUtils.isEmpty(mPublicKeyForDynamicContentManipulation)) {
            PublicKey publicKey = EncryptionUtils.GetPublicKeyFromString(mPublicKeyForDynamicContentManipulation);

            if (publicKey != null) {
                String encryptedContent = EncryptionUtils.EncryptWithPublicKey(publicKey, mDynamicUUID.getBytes());
                if (encryptedContent != null) {
                    try {
                        // Appends a query string, so the caller's URL is assumed to have none of
                        // its own.
                        url = url + "?content=" + URLEncoder.encode(encryptedContent, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        KLog.e(e);
                    }
                }
            }
        }

        try {
            // Cast to the HTTP base class, so the URL may be either scheme; no custom socket
            // factory is applied here.
            final HttpURLConnection mConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            mConnection.setUseCaches(false);
            mConnection.setDefaultUseCaches(false);
            mConnection.setDoOutput(false);
            mConnection.setConnectTimeout(10000);
            mConnection.setReadTimeout(10000);
            mConnection.addRequestProperty("Cache-Control", "no-cache");
            mConnection.connect();

            StringBuilder response = new StringBuilder();
            InputStreamReader in = null;
            try {
                in = new InputStreamReader(mConnection.getInputStream());
                BufferedReader reader = new BufferedReader(in);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
            } finally {
                if (in != null) {
                    in.close();
                }
                //close connection
                mConnection.disconnect();
            }
            // Stored before parsing so the content-manipulation checks can use it even when the
            // anchor test yields false. On IOException the previous value is kept.
            mHTTPWireRawResponse = response.toString();

            Document doc = Jsoup.parse(mHTTPWireRawResponse);
            Elements links = doc.select("a");

            boolean urlManipulation = false;

            // Any anchor count other than the benchmark page's (two, or three in dynamic mode) yields
            // false.
            if (links.size() == (mDynamicBenchmark ? 3 : 2)) {
                // The result is true if any anchor's href starts with "http:", meaning a link was
                // downgraded; the loop stops at the first such link.
                for (Element link : links) {
                    if (link.attr("href").startsWith("http:")) {
                        urlManipulation = true;
                        break;
                    } else {
                        urlManipulation = false;
                    }
                }
            } else {
                urlManipulation = false;
            }

            return urlManipulation;

        } catch (IOException e) {
            KLog.e(e);
        }
        return false;
    }

    /**
     * Dynamic-mode variant. The expected page is the template with this instance's UUID inserted,
     * and a response counts as manipulated when its SHA-1 differs from that page's SHA-1.
     */
    public boolean isUnderContentManipulationDynamic() {
        if (wireSHA256EncodedValues == null) // ssl error occur
            return false;
        if (isUnderCaptivePortal())
            return false;

        if (isUnderMITM())
            return false;

        if (mHTTPWireRawResponse != null &&
                (mHTTPWireRawResponse.contains(mDynamicUUID) ||
                        mHTTPWireRawResponse.contains(CONTENT_TOKEN_URL_1) ||
                        mHTTPWireRawResponse.contains(CONTENT_TOKEN_URL_2))) {

            // The UUID is used as a regex replacement string; the default random form has no
            // characters with special meaning there.
            String template = DYNAMIC_TEMPLATE.replaceAll("\\{\\{replace\\}\\}", mDynamicUUID);
            boolean isManipulated = !HashUtils.sha1(template).equals(HashUtils.sha1(mHTTPWireRawResponse));
            if (isManipulated) {
                KLog.d("Content manipulation response page --> " + mHTTPWireRawResponse);
                KLog.d("Content manipulation raw page response hash --> " + HashUtils.sha1(mHTTPWireRawResponse));
            }
            return isManipulated;
        }
        return false;
    }

    /**
     * Creates a new detector on each call and keeps it for `getArpSpoofingDetection`, which
     * returns null until this has run.
     */
    public boolean isUnderARPSpoofing() {
        arpSpoofingDetection = new ArpSpoofingDetection(mContext);
        return arpSpoofingDetection.check();
    }

    public String getHTTPWireRawResponse() {
        return mHTTPWireRawResponse;
    }

    public ArrayList<String> getSubjectLine() {
        return mSubjectLine;
    }

    public ArrayList<String> getIssuer() {
        return mIssuer;
    }

    public String[] getWireSha1FingerPrint() {
        return wireSha1FingerPrint;
    }

    public boolean isErrorWhileAnalysis() {
        return errorWhileAnalysis;
    }

    /**
     * Returns the array that was passed in, without copying it; changes made by the caller affect
     * later `isUnderMITM` calls.
     */
    public String[] getWhitelistedCertificateHash() {
        return mWhitelistedCertificateHash;
    }

    public String getWireRawResponse() {
        return mWireRawResponse;
    }

    public void setWireRawResponse(String wireRawResponse) {
        mWireRawResponse = wireRawResponse;
    }

    public void setWhitelistedCertificateHash(String[] whitelistedCertificateHash) {
        mWhitelistedCertificateHash = whitelistedCertificateHash;
    }

    public String getDynamicUUID() {
        return mDynamicUUID;
    }

    /**
     * Must be called before `isUnderSSLStrip` for the new value to be sent and checked, since the
     * URL and expected template both read it.
     */
    public void setDynamicUUID(String dynamicUUID) {
        mDynamicUUID = dynamicUUID;
    }

    public ArpSpoofingDetection getArpSpoofingDetection() {
        return arpSpoofingDetection;
    }

    /**
     * Produces the digest behind the "sha256/" pins: SHA-256 of the certificate's encoded public
     * key.
     */
    private static ByteString sha256(X509Certificate certificate) {
        return ByteString.of(certificate.getPublicKey().getEncoded()).sha256();
    }

    private static ByteString sha1(X509Certificate certificate) {
        return ByteString.of(certificate.getPublicKey().getEncoded()).sha1();
    }

}
