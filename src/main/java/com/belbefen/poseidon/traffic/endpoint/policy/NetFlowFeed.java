/*
 * Downloads a device's netflow policy over HTTP and turns the JSON reply into a DLPPolicy holding
 * a VPNPolicy.Rule and an array of Profile objects. fetch is the entry point: it calls
 * fetchNetFlowPolicy, which builds the request from the server address and device id given to the
 * constructor, runs it synchronously through the Firebase performance wrapper, and parses the rule
 * and profiles into a Pair. A Pair whose first element is null means no policy was obtained, and
 * fetch then returns null. fetchFirewallPolicy follows the same request pattern against a per-user
 * endpoint and fills a DLPPolicy from header, body, malicious IP and DNS settings.
 */
package com.belbefen.poseidon.traffic.endpoint.policy;

import android.util.Pair;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.calveria.log.KLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetFlowFeed {

    /**
     * Base API address that request paths are appended to directly, so it must end with a slash;
     * for the netflow call every "v2" in it is replaced by "v1".
     */
    private String serverAddress;
    private String userId;
    private String mUUID;

    public NetFlowFeed (String serverAddress, String userId, String UUID) {
        this.serverAddress = serverAddress;
        this.userId = userId;
        mUUID = UUID;
    }

    /**
     * Returns null when the request had a non-success status or no body; otherwise a policy with
     * sending enabled, the parsed rule and the profiles, which stay null when the reply listed
     * none. IOException and JSONException from the fetch propagate unchanged.
     */
    public DLPPolicy fetch () throws IOException, JSONException {
        Pair<VPNPolicy.Rule, Profile[]> netFlowPolicy = fetchNetFlowPolicy();
        DLPPolicy dlpPolicy = null;
        if (netFlowPolicy.first != null  ) {
            dlpPolicy = new DLPPolicy();
            dlpPolicy.setSendTraffic(true);
            dlpPolicy.setNetFlowRule(netFlowPolicy.first);
            dlpPolicy.setProfiles(netFlowPolicy.second);
        }
        return dlpPolicy;
    }

    public Pair<VPNPolicy.Rule, Profile[]> fetchNetFlowPolicy () throws IOException, JSONException {
        // Starts as (null, null), so a non-success status or a missing body yields no rule, which
        // fetch reads as no policy.
        Pair<VPNPolicy.Rule, Profile[]> netFlowPolicy = new Pair<>(null, null);

        // the netflow policy is served by the v1 API
        final String url = serverAddress.replace("v2", "v1") + "netflow/asplus_policy?udid="+mUUID;
        // A new client with 30-second connect and read timeouts is built on every call, so no
        // connection pool is shared between fetches.
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = okHttpClientBuilder.build();
        Request request = new Request.Builder().url(url).build();
        // Blocks the calling thread until the reply arrives or a timeout expires; network failures
        // surface as IOException.
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        ResponseBody body = response.body();
        if (response.isSuccessful()) {
            if (body != null) {
                // body.string() reads the whole reply into memory and closes the body.
                JSONObject netFlowJO = new JSONObject(body.string());
                // The rule falls back to "allow_all" when the key is absent or JSON null. Any
                // value present is upper-cased and matched against the enum constant names, so
                // "deny_all" becomes DENY_ALL, and text with no matching constant makes valueOf
                // throw IllegalArgumentException.
                String rule = VPNPolicy.Rule.ALLOW_ALL.toString();
                if (!netFlowJO.isNull("rule")) {
                    rule = netFlowJO.optString("rule", VPNPolicy.Rule.ALLOW_ALL.toString());
                }
                JSONArray netFlowProfilesJA = netFlowJO.optJSONArray("profiles");
                // A missing or empty profiles array gives a Pair holding the rule and a null
                // profile array, not an empty one.
                if (netFlowProfilesJA != null && netFlowProfilesJA.length() > 0) {
                    Profile[] netFlowProfilesA = new Profile[netFlowProfilesJA.length()];
                    for (int i = 0; i < netFlowProfilesJA.length(); i++) {
                        // Every entry must be an object that carries url, ip and country arrays,
                        // because each array's length is read without a null check.
                        JSONObject netFlowProfileJO = netFlowProfilesJA.optJSONObject(i);
                        JSONArray netFlowProfileURLsJA = netFlowProfileJO.optJSONArray("url");
                        JSONArray netFlowProfileIPsJA = netFlowProfileJO.optJSONArray("ip");
                        JSONArray netFlowProfileCountriesJA = netFlowProfileJO.optJSONArray("country");

                        Profile netFlowProfile = new Profile();
                        netFlowProfile.setName(netFlowProfileJO.optString("name"));

                        // Copies the JSON values into a String[] in order; an empty JSON array
                        // gives a zero-length array.
                        List<String> list = new ArrayList<>();
                        for (int j = 0; j < netFlowProfileURLsJA.length(); j++) {
                            list.add(netFlowProfileURLsJA.getString(j));
                        }
                        String[] netFlowProfileURLsA = list.toArray(new String[0]);
                        netFlowProfile.setUrl(netFlowProfileURLsA);

                        list = new ArrayList<>();
                        for (int j = 0; j < netFlowProfileIPsJA.length(); j++) {
                            list.add(netFlowProfileIPsJA.getString(j));
                        }
                        String[] netFlowIPsA = list.toArray(new String[0]);
                        netFlowProfile.setIp(netFlowIPsA);

                        list = new ArrayList<>();
                        for (int j = 0; j < netFlowProfileCountriesJA.length(); j++) {
                            String cc = netFlowProfileCountriesJA.getString(j);
                            list.add(cc);
                        }
                        String[] netFlowCountriesA = list.toArray(new String[0]);
                        netFlowProfile.setCountry(netFlowCountriesA);

                        netFlowProfilesA[i] = netFlowProfile;
                    }
                    // Profiles keep the order of the JSON array.
                    netFlowPolicy = new Pair<> (VPNPolicy.Rule.valueOf(rule.toUpperCase()), netFlowProfilesA);
                } else {
                    netFlowPolicy = new Pair<> (VPNPolicy.Rule.valueOf(rule.toUpperCase()), null);
                }
            }
        } else {
            // On a non-success status the response is closed without reading the body, and the
            // (null, null) Pair is returned.
            response.close();
        }
        return netFlowPolicy;
    }


    private void fetchFirewallPolicy () throws IOException, JSONException {

        // Uses the server address unchanged and is keyed by user id instead of device id.
        final String url = serverAddress + "workspace/ngfw?userid="+userId;
        KLog.d(url);

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS);

        OkHttpClient client = okHttpClientBuilder.build();
        Request request = new Request.Builder().url(url).build();
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        ResponseBody body = response.body();
        // The body is read and logged before the status check, so error replies are logged too;
        // only a successful status goes on to parsing.
        if (body != null) {
            String firewallPolicyStr = body.string();
            KLog.d(firewallPolicyStr);
            if (response.isSuccessful()) {
                JSONObject firewallPolicyJO = new JSONObject(firewallPolicyStr);
                DLPPolicy dlpPolicy = new DLPPolicy();
                dlpPolicy.setSendTraffic(true);
                // header and body are required keys: getBoolean throws JSONException if either is
                // missing or cannot be read as a boolean.
                dlpPolicy.setSendHeader(firewallPolicyJO.getBoolean("header"));
                dlpPolicy.setSendBody(firewallPolicyJO.getBoolean("body"));
                JSONArray malwareIPs = firewallPolicyJO.optJSONArray("malicious_ip");
                if (malwareIPs != null && malwareIPs.length() > 0) {
                    String[] malwareIplist = new String[malwareIPs.length()];
                    for (int i = 0; i < malwareIPs.length(); i++) {
                        if (malwareIPs.getJSONObject(i).getString("action").equalsIgnoreCase("Disallow")) {
                            malwareIplist[i] = malwareIPs.getJSONObject(i).getString("url").trim();
                        }
                    }
                    dlpPolicy.setMaliciousIps(malwareIplist);
                } else {
                    dlpPolicy.setMaliciousIps(null);
                }
                // getJSONArray throws JSONException when dns is absent, so the else branch is
                // reached only for an empty array.
                JSONArray dnsJA = firewallPolicyJO.getJSONArray("dns");
                if (dnsJA != null && dnsJA.length() > 0) {
                    String[] dnsList =  new String[dnsJA.length()];
                    for (int i = 0; i < dnsJA.length(); i++) {
                        // Each DNS entry is stored trimmed, at the same index as in the JSON
                        // array.
                        dnsList[i] = dnsJA.getString(i).trim();
                    }
                    dlpPolicy.setDns(dnsList);
                } else {
                    dlpPolicy.setDns(null);
                }
            }
        }
    }
}
