/*
 * Builds a VPNPolicy from a DLP policy, device and account details and the app's MTD Policy.
 * assemble must be called before getVpnPolicy, which otherwise returns null; each call replaces
 * the previous policy object. It fills identity fields and reads the IMEI and SIM serial only with
 * phone-state permission below Android Q. It sets the secure DNS address with cid and udid
 * appended and turns netflow on only when the MTD policy enables DLP and the DLP policy carries a
 * netflow rule.
 */
package com.zennorex.active.shield.dlp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.setup.RegistrationManager;
import com.belbefen.poseidon.traffic.endpoint.policy.DLPPolicy;
import com.belbefen.poseidon.traffic.endpoint.policy.DebugLevel;
import com.belbefen.poseidon.traffic.endpoint.policy.VPNPolicy;
import com.calveria.log.KLog;

public class VpnPolicyAssembler {

    /**
     * Passed to the policy as domains exempt from SSL decryption, inside the decryption branch.
     */
    private static final String[] DEFAULT_BY_PASS_DECRYPTION_DOMAINS = new String[]{
            "vendor-one.example","vendor-two.example","twitter.com","twimg.com","facebook.com","vendor-three.example","sonymobile.com","samsung.com","googleapis.com"
    };

    private static final String[] DEFAULT_BY_PASS_DECRYPTION_PACKAGE_NAMES = new String[]{
            "com.twitter.android","com.android.vending", "com.facebook.katana","com.facebook.orca"
    };

    private VPNPolicy mVpnPolicy;
    private Context mContext;
    private Policy mMTDPolicy;

    public VpnPolicyAssembler(Context context, Policy policy) {
        mContext = context;
        mMTDPolicy = policy;
    }

    public VPNPolicy getVpnPolicy() {
        return mVpnPolicy;
    }


    public void assemble(DLPPolicy appPolicy, String trafficEndpoint, String udid, String email, String userName) {

        mVpnPolicy = new VPNPolicy();
        mVpnPolicy.setDeviceId(udid);
        mVpnPolicy.setAccount(email);
        // The email serves as both account and user id, and the user name becomes the label.
        mVpnPolicy.setUserId(email);
        mVpnPolicy.setLabel(userName);
        TelephonyManager mTelephonyManager = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Both stay empty strings when the telephony service is missing, permission is denied or
        // the platform is Q or later.
        String imei = "";
        String serialNumber = "";
        if (mTelephonyManager != null) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // From Android Q on these identifier calls are restricted for ordinary apps, so
                // they are skipped there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    imei = mTelephonyManager.getDeviceId();
                    serialNumber = mTelephonyManager.getSimSerialNumber();
                }
            }
        }

        mVpnPolicy.setImei(imei);
        mVpnPolicy.setSimSerialNumber(serialNumber);
        // replace swaps every occurrence of v2, not just one path segment: an endpoint ending in
        // /api/v2/traffic becomes /api/v1/traffic. A null endpoint throws NullPointerException
        // here.
        mVpnPolicy.setTrafficEndpointUrl(trafficEndpoint.replace("v2", "v1"));



        mVpnPolicy.setDecryptSSLTraffic(false);
        if (mVpnPolicy.isDecryptSSLTraffic()) {
            mVpnPolicy.setByPassSSLDecryptionForDomains(DEFAULT_BY_PASS_DECRYPTION_DOMAINS);
            int[] packageUID = new int[DEFAULT_BY_PASS_DECRYPTION_PACKAGE_NAMES.length + 1];
            packageUID[0] = 0;
            int pos = 1;
            for (int i = 1; i < DEFAULT_BY_PASS_DECRYPTION_PACKAGE_NAMES.length; i++) {
                App app = DeviceApps.GetInfo(mContext.getPackageManager(), DEFAULT_BY_PASS_DECRYPTION_PACKAGE_NAMES[i]);
                if (app != null) {
                    packageUID[i] = app.getUid();
                    pos++;
                }
            }

            int[] finalUid = new int[pos];
            System.arraycopy(packageUID, 0, finalUid, 0, pos);
            mVpnPolicy.setByPassSSLDecryptionForUIDS(finalUid);
        }
        // The debug level is set to the maximum whatever the inputs.
        mVpnPolicy.setDebugLevel(DebugLevel.DEBUG_MAX);
        // Needs both the feature flag and a non-empty server address; otherwise the policy's
        // secure DNS address is set to null.
        if (mMTDPolicy.isDnsPhishingProtection() && !TextUtils.isEmpty(mMTDPolicy.getSecureDNSServerURL())) {
            KLog.d("Enabling dns phishing protection feature ...");
            String secureDnsAddress = mMTDPolicy.getSecureDNSServerURL();
            String cid = RegistrationManager.GetCID(mContext);
            // The suffix is added only when both cid and udid are non-null; otherwise the
            // configured address is used as is. An address ending in /resolve gets ?cid=…&udid=…,
            // while one already holding ?a=1 gets &cid=…&udid=….
            if (cid != null && udid != null) {
                String suffix = "cid=" + cid +"&udid=" + udid;
                if (secureDnsAddress.contains("?")) {
                    secureDnsAddress += "&" + suffix;
                } else {
                    secureDnsAddress += "?" + suffix;
                }
            }

            mVpnPolicy.setSecureDNSAddress(secureDnsAddress);
        } else {
            KLog.d("Disabling dns phishing protection feature ...");
            mVpnPolicy.setSecureDNSAddress(null);
        }

        // appPolicy may be null; netflow needs DLP enabled in the MTD policy and a netflow rule in
        // the DLP policy.
        if (mMTDPolicy.isDlp() && appPolicy != null && appPolicy.getNetFlowRule() != null) {
            KLog.d("Enabling netflow feature ...");
            mVpnPolicy.setNetflowMode(true);
            mVpnPolicy.setTrafficRule(appPolicy.getNetFlowRule());
            mVpnPolicy.setProfiles(appPolicy.getProfiles());
            mVpnPolicy.setAllowedToSendTraffic(mMTDPolicy.isSendTraffic());
            mVpnPolicy.setSendTrafficImmediately(false);
            // Traffic is held rather than sent immediately, with this timeout set to 5 × 4 × 60 ×
            // 1000 = 1,200,000.
            mVpnPolicy.setSendTrafficTimeout(5 * 4 * 60 * 1000);
        } else {
            KLog.d("Disabling netflow feature ...");
            mVpnPolicy.setNetflowMode(false);
            mVpnPolicy.setAllowedToSendTraffic(false);
            // This branch sets no traffic rule, profiles or send timeout on the new policy.
            mVpnPolicy.setSendTrafficImmediately(false);
        }
        mVpnPolicy.setInlineCertificateCheck(false);
    }
}
