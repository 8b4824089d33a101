/*
 * Static helpers for HTTP work: GET and POST calls that each build a fresh OkHttp client with
 * 60-second timeouts, plus a logging interceptor and trust-all TLS settings when the
 * SDKApplication singleton asks for them, then return the status code and body text together. A
 * separate pinning probe builds its own client with a CertificatePinner over the given hashes and
 * 30-second timeouts. It reports whether the handshake passed, the pinning exception, and whether
 * the server certificate's CN lacks an expected host name. Hex SHA-1 helpers and a connectivity
 * check round it out, and no client or other state is kept between calls.
 */
package com.zennorex.active.shield.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Pair;

import com.zennorex.active.shield.engine.network.WireAnalysis;
import com.zennorex.active.shield.engine.utils.HttpLoggingInterceptor;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.calveria.log.KLog;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class BetterURLLoader
{
    /**
     * Timeouts in seconds for the clients built by Load and PostData.
     */
    public static final int CONNECT_TIMEOUT    = 60;
    public static final int WRITE_TIMEOUT      = 60;
    public static final int READ_TIMEOUT       = 60;
    private static final String TAG            = BetterURLLoader.class.getSimpleName();
    public static final MediaType JSON         = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType FORM         = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    public static final String BETTER_HOST_NAME = "vendorhost.example";
    public static final String BETTER_MOBI_HOST_NAME = "benchhost.example";
    public static final String GOOGLE_HOST_NAME = "google.com";
    public static final String BETTER_PIN_URL = "https://attack.vendorhost.example";
    public static final String BETTER_MOBI_URL = "https://benchmark4.benchhost.example";
    public static final String BETTER_MOBI_NETWORK_CHECK_URL = BETTER_MOBI_URL + "/s2.htm";
    /**
     * Same host as BETTER_MOBI_URL but over the plain http scheme.
     */
    public static final String BETTER_MOBI_SSL_STRIP_URL = "http://benchmark4.benchhost.example";
    public static final String GOOGLE_PIN_URL = "https://google.com";
    public static final String GOOGLE_EXPIRATION_DATE = "March 9, 2017";
    public static final String BETTER_EXPIRATION_DATE = "December 1, 2016";
    public static final String BETTER_MOBI_EXPIRATION_DATE = "September 21, 2019";

    /**
     * Shorter timeouts, in seconds, used only by the pinning client in CheckCertificate.
     */
    private static final int    PIN_CONNECT_TIMEOUT      = 30;
    private static final int    PIN_WRITE_TIMEOUT      = 30;
    private static final int    PIN_READ_TIMEOUT       = 30;

    /**
     * Pins in OkHttp's algorithm/base64 form; these use sha1 while the two lists below use sha256.
     */
    public static final String[] BETTER_SHA_VALUES = {"sha1/sgT8qJh2xtvmBEvFIHgiiiBBfh8=",
                                                        "sha1/tFVQFINFH+6MoKEM9a/eOkxeEVk=",
                                                        "sha1/IQ8siffEzV0bgl441sZZO6aTda4=",
                                                        "sha1/7uWfHiqlRMPLJUOmmlvUaiW8u44="};
    public static final String[] BETTER_MOBI_SHA_VALUES = {"sha256/55q2LGvwSwIgxrzkSE7Nu2G58zTnLCRWbVjRxapFHHs=",
                                                            "sha256/JSMzqOOrtyOT1kmau6zKhgT676hGgczD5VMdRMyJZFA=",
                                                            "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI="};

    public static final String[] GOOGLE_DOMAIN_SHA_VALUES = {"sha256/2/FT7UD5A2NyZ1tsfvJvxArJVXnX94KBIuxgncDSqns=",
            "sha256/7HIpactkIAq2Y49orFOOQKurWxmmSFZhBCoQYcRhJ3Y=",
            "sha256/h6801m+z8v3zbgkRHpq6L29Esgfzhj89C1SyUCOQmqU="};

    /**
     * Plain holder for the HTTP status and the whole body read as one string.
     */
    public static class BetterURLLoaderResponse
    {
        public int responseCode;
        public String response;
    }

    /**
     * Performs a blocking GET through the Firebase Performance wrapper; connection or read
     * failures throw IOException, while a non-2xx status is not an error and comes back in
     * responseCode.
     */
    public static BetterURLLoaderResponse Load(String webServiceURL, ArrayList<Pair<String, String>> httpHeaders) throws IOException
    {
        BetterURLLoaderResponse returnObject;

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        // Logger and level are read from the SDKApplication singleton on every call, so a change
        // there takes effect on the next request.
        if(SDKApplication.getInstance().getLogger() != null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(SDKApplication.getInstance().getLogger(), SDKApplication.getInstance().getLoggingLevel());
            clientBuilder.addInterceptor(httpLoggingInterceptor);
        }
        // When the application flag is set, the hostname check always passes and the socket
        // factory from WireAnalysis replaces the default TLS setup.
        if(SDKApplication.getInstance().isTrustAllCerts()) {
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
            clientBuilder.hostnameVerifier(hostnameVerifier);
            clientBuilder.sslSocketFactory(WireAnalysis.trustAllSslSocketFactory);
        }
        OkHttpClient client = clientBuilder.build();
        Headers.Builder headerBuilder = null;
        // A null list sends no custom headers; an empty list builds an empty Headers set, which
        // adds none either.
        if(httpHeaders != null)
        {
            headerBuilder = new Headers.Builder();
            for( int i = 0; i < httpHeaders.size(); i++ )
            {
                // With a null value the first element goes to the one-argument add, which parses
                // it as a whole "Name: value" line.
                if( httpHeaders.get(i).second != null ) {
                    headerBuilder.add(httpHeaders.get(i).first, httpHeaders.get(i).second);
                } else {
                    headerBuilder.add(httpHeaders.get(i).first);
                }
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(webServiceURL);
        if(headerBuilder != null)
        {
            requestBuilder.headers(headerBuilder.build());
        }
        Request request = requestBuilder.build();
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        returnObject = new BetterURLLoaderResponse();

        returnObject.responseCode = response.code();
        // string() reads the entire body into memory and closes it.
        returnObject.response = response.body().string();
        return returnObject;
    }

    /**
     * Sends postData as a POST; for FORM it must be JSON object text whose entries become form
     * fields, otherwise it is sent as-is with the given type, and invalid FORM JSON throws
     * JSONException.
     */
    public static BetterURLLoaderResponse PostData(String webServiceURL, String postData, MediaType mediaType, ArrayList<Pair<String, String>> httpHeaders) throws IOException, JSONException
    {
        BetterURLLoaderResponse returnObject;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS).readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        if(SDKApplication.getInstance().getLogger() != null) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(SDKApplication.getInstance().getLogger(), SDKApplication.getInstance().getLoggingLevel());
            clientBuilder.addInterceptor(httpLoggingInterceptor);
        }
        if(SDKApplication.getInstance().isTrustAllCerts()) {
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
            clientBuilder.hostnameVerifier(hostnameVerifier);
            clientBuilder.sslSocketFactory(WireAnalysis.trustAllSslSocketFactory);
        }
        OkHttpClient client = clientBuilder.build();

        RequestBody body;
        // Compared by reference, so only the FORM constant itself triggers form encoding; an equal
        // MediaType parsed elsewhere takes the raw-body path.
        if( mediaType == FORM )
        {
            // Form posts take their fields from the JSON object in postData
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            JSONObject parameters = new JSONObject(postData);

            Iterator<?> keyStrings = parameters.keys();

            while( keyStrings.hasNext() )
            {
                String keyString = (String)keyStrings.next();
                // getString turns numbers and booleans into text, so a JSON value 5 is sent as
                // "5".
                String nextValue = parameters.getString(keyString);
                // addEncoded treats key and value as already percent-encoded, so characters such
                // as & or = are passed through without escaping.
                bodyBuilder.addEncoded(keyString, nextValue);
            }
            body = bodyBuilder.build();
        }
        else
        {
            // The body is encoded with the charset named in mediaType; both constants above name
            // utf-8.
            body = RequestBody.create(mediaType, postData);
        }

        Headers.Builder headerBuilder = null;
        if(httpHeaders != null)
        {
            headerBuilder = new Headers.Builder();
            for( int i = 0; i < httpHeaders.size(); i++ )
            {
                if( httpHeaders.get(i).second != null ) {
                    headerBuilder.add(httpHeaders.get(i).first, httpHeaders.get(i).second);
                } else {
                    headerBuilder.add(httpHeaders.get(i).first);
                }
            }
        }

        Request.Builder requestBuilder = new Request.Builder().url(webServiceURL);
        if(headerBuilder != null)
        {
            requestBuilder.headers(headerBuilder.build());
        }
        Request request = requestBuilder.post(body).build();
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        returnObject = new BetterURLLoaderResponse();

        returnObject.responseCode = response.code();
        returnObject.response = response.body().string();

        return returnObject;
    }

    /**
     * Returns (no pinning failure, (pinning exception or null, CN mismatch flag)); only
     * SSLPeerUnverifiedException is caught, so a timeout or unreachable host propagates as
     * IOException. hostName is the text expected inside the certificate CN, separate from the host
     * taken from checkURL for the pin.
     */
    public static Pair<Boolean, Pair<SSLPeerUnverifiedException, Boolean>> CheckCertificate(String checkURL, String hostName, String[] certificateList, final Logger logger) throws IOException {

        // Pins are bound to the URL's own host, so they apply only to that exact name.
        String hostname = new URL(checkURL).getHost();

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
            .add(hostname, certificateList)
            .build();

        // Unlike Load, this client gets no logging interceptor and no trust-all settings, so
        // default certificate validation runs as well as the pin check.
        OkHttpClient client = new OkHttpClient.Builder().certificatePinner(certificatePinner)
                    .connectTimeout(PIN_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(PIN_WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(PIN_READ_TIMEOUT, TimeUnit.SECONDS).build();


        Request request = new Request.Builder()
            .url(checkURL)
            .build();
        Response response = null;
        boolean hasError = false;
        SSLPeerUnverifiedException peerUnverifiedException = null;
        boolean subjectLinesMismatch = false;
        try {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            // Only the handshake matters here; the body is closed unread to release the
            // connection.
            response.body().close();
        } catch (SSLPeerUnverifiedException verifiedException) {
            hasError = true;
            peerUnverifiedException = verifiedException;
            String str = verifiedException.getLocalizedMessage();
            logger.info(str);

            // Extract the certificate subject CN from the pinning failure message
            int keyIndex = str.indexOf("CN=");
            // The CN value runs up to the next newline; without one index is -1 and no mismatch is
            // flagged. For a line "CN=a.example.net" followed by a newline, subject is
            // "a.example.net", and a hostName of "example.net" is contained in it, so no mismatch
            // is reported.
            int index = keyIndex != -1? str.indexOf("\n", keyIndex) : -1;

            if (keyIndex != -1 && index != -1 && index > keyIndex) {
                String subject = str.substring(keyIndex + 3, index);
                if(!subject.contains(hostName)) {
                    subjectLinesMismatch = true;
                    logger.info("subjectLinesMismatch = true, subject line = {}", subject);
                }
            }


            KLog.e(TAG, "", verifiedException);

        }

        if(hasError && response != null) {
            response.body().close();
        }

        // A true first element means no pinning exception was caught.
        return new Pair<Boolean, Pair<SSLPeerUnverifiedException, Boolean>>(!hasError, new Pair<SSLPeerUnverifiedException, Boolean>(peerUnverifiedException, subjectLinesMismatch));
    }

    /**
     * Hex SHA-1 of the string's bytes in the platform default charset; returns an empty string if
     * SHA-1 is unavailable.
     */
    public static String sha1(String input) {

        StringBuilder sb = new StringBuilder();

        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            byte[] result = mDigest.digest(input.getBytes());

            for (byte aResult : result) {
                // Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair:
                // byte 0x0a gives 10 + 256 = 266, "10a", then "0a".
                sb.append(Integer.toString((aResult & 0xff) + 0x100, 16).substring(1));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Same as the String overload, but digests the given bytes directly with no charset step.
     */
    public static String sha1(byte[] input) {

        StringBuilder sb = new StringBuilder();

        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            byte[] result = mDigest.digest(input);

            for (byte aResult : result) {
                sb.append(Integer.toString((aResult & 0xff) + 0x100, 16).substring(1));
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager or no active network yields false.
     */
    public static boolean isNetworkAvailable(Context ctx)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if( connectivityManager != null )
        {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if( activeNetwork != null && activeNetwork.isConnected() )
            {
                return true;
            }
        }

        return false;
    }
}
