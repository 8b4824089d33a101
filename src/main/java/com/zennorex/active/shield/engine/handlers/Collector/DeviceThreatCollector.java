/*
 * Runs a fixed sequence of device security checks through DeviceIntegrity and turns each positive
 * result into a DeviceThreat in the DEVICE category. Settings such as whitelists, the admin
 * receiver class, the minimum API level, the key, the timeout and two feature flags come from the
 * constructor and setters. They are read only when collectThreats runs, so they must be set before
 * that call. Root detection may also consult an optional isolated service binder. Threats are
 * appended in check order, and the list is empty when nothing is found.
 */
package com.zennorex.active.shield.engine.handlers.Collector;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.zennorex.active.shield.engine.device.DeviceIntegrity;
import com.zennorex.active.shield.engine.device.root.EngineRootCheck;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.model.DeviceApps;
import com.zennorex.active.shield.engine.threat.DeviceThreat;
import com.zennorex.active.shield.engine.threat.ThreatCategory;
import com.zennorex.active.shield.engine.threat.ThreatSeverity;
import com.zennorex.active.shield.engine.threat.ThreatType;
import com.calveria.log.KLog;
import com.tab.ui.IIsolatedService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds configuration only; every collectThreats call builds its own DeviceIntegrity and result
 * list, so nothing found in one call carries into the next.
 */
public class DeviceThreatCollector implements Collector {

    /**
     * Used to build DeviceIntegrity and to reach the PackageManager when package names from the
     * unknown-sources check are turned into App entries.
     */
    private Context mContext;

    /**
     * Passed to both the device administrator check and the encryption check.
     */
    private String mAdminReceiverClass;

    /**
     * Stays null until set; it is passed as is to the device administrator check only.
     */
    private String[] mWhitelistedAdminPackages = null;

    /**
     * Stays null until set; it is shared by four checks: unknown sources, third-party stores,
     * non-Play installs and accessibility apps.
     */
    private String[] mWhitelistedUnknownPackages = null;

    /**
     * Stays null until set; it is passed only to the fake SSL certificate check.
     */
    private String[] mWhitelistedCertificates = null;

    /**
     * The default of -1 is passed unchanged to checkOutdatedOS when no setter call has replaced
     * it.
     */
    private int minAPILevel = -1;

    /**
     * Passed with mUuid and timeoutInSeconds to checkDeviceRooted; nothing else reads it.
     */
    private String mSafetyNetAPIKey;

    private String mUuid;

    /**
     * Forwarded to the root check, which runs first in collectThreats.
     */
    private int timeoutInSeconds = 10;

    /**
     * When false, which is the default, the accessibility check is skipped entirely and that
     * threat can never be reported.
     */
    private boolean detectAccessibilityPermission = false;

    /**
     * Passed as the first argument of the unknown-sources check.
     */
    private boolean installFromUnknownSourceToIncludeSystemApps = false;

    /**
     * Given to the DeviceIntegrity built in each collectThreats call, which is later asked
     * isAppTampered.
     */
    private String[] mAppSingingCertificateHash;

    /**
     * Optional; while null the extra root-hiding query is skipped and only checkDeviceRooted
     * decides the ROOT threat.
     */
    private IIsolatedService mIsolatedService;

    public DeviceThreatCollector(Context context, String uuid, String mAdminReceiverClass, String[] appSingingCertificateHash) {
        this.mContext = context;
        this.mUuid = uuid;
        this.mAdminReceiverClass = mAdminReceiverClass;
        this.mAppSingingCertificateHash = appSingingCertificateHash;
    }

    public String getAdminReceiverClass() {
        return mAdminReceiverClass;
    }

    public void setAdminReceiverClass(String adminReceiverClass) {
        this.mAdminReceiverClass = adminReceiverClass;
    }

    public void setWhitelistedAdminPackages(String[] whitelistedAdminPackages) {
        this.mWhitelistedAdminPackages = whitelistedAdminPackages;
    }

    public void setWhitelistedCertificates(String[] whitelistedCertificates) {
        this.mWhitelistedCertificates = whitelistedCertificates;
    }

    public void setWhitelistedUnknownPackages(String[] whitelistedUnknownPackages) {
        this.mWhitelistedUnknownPackages = whitelistedUnknownPackages;
    }

    public int getMinAPILevel() {
        return minAPILevel;
    }

    public void setMinAPILevel(int minAPILevel) {
        this.minAPILevel = minAPILevel;
    }

    public String[] getWhitelistedAdminPackages() {
        return mWhitelistedAdminPackages;
    }

    public String[] getWhitelistedCertificates() {
        return mWhitelistedCertificates;
    }

    public String[] getWhitelistedUnknownPackages() {
        return mWhitelistedUnknownPackages;
    }

    public void setSafetyNetAPIKey(String mSafetyNetAPIKey) {
        this.mSafetyNetAPIKey = mSafetyNetAPIKey;
    }

    /**
     * The binder is read during each collectThreats call, so setting it to null later turns the
     * extra root query off again.
     */
    public void setIsolatedServiceBinder(IIsolatedService service) {
        this.mIsolatedService = service;
    }

    @Override
    public ArrayList<DeviceThreat> collectThreats() {
        // A new list per call, so callers may keep or change the returned list freely.
        ArrayList<DeviceThreat> threats = new ArrayList<>();
        DeviceIntegrity deviceIntegrity = new DeviceIntegrity(mContext, mAppSingingCertificateHash);
        Pair<Boolean, EngineRootCheck> rootCheckPair = deviceIntegrity.checkDeviceRooted(mSafetyNetAPIKey, mUuid, timeoutInSeconds);
        // Can only become true when checkDeviceRooted reported no root, because the service is
        // consulted only in that case.
        boolean isNachos = false;
        // When no root was found, ask the isolated service whether root-hiding tools are present
        if(!rootCheckPair.first && mIsolatedService != null) {
            try {
                KLog.d("consulting isolated service ...");
                isNachos = mIsolatedService.nachosCheck();
                KLog.d("msk present --> " + String.valueOf(isNachos));
            } catch (Exception e) {
                KLog.e(e);
            }
        }
        // Severity HIGH is used for root, tampering and SELinux; unknown sources, stores, non-Play
        // installs and fake certificates are MEDIUM; the rest are LOW.
        if(isNachos || (rootCheckPair.first)) {
            DeviceThreat rootDeviceThreat = new DeviceThreat();
            rootDeviceThreat.setThreatType(ThreatType.ROOT);
            rootDeviceThreat.setSeverity(ThreatSeverity.HIGH);
            rootDeviceThreat.setThreatCategory(ThreatCategory.DEVICE);
            StringBuilder rootDetected = new StringBuilder();
            // Local reasons take precedence: with reasons ["a", "b"] the reason becomes
            // "-a\n-b\n", and neither the SafetyNet reason nor the root-evading text is added.
            if(!rootCheckPair.second.getReasonLocal().isEmpty()) {
                for(int i=0; i<rootCheckPair.second.getReasonLocal().size(); i++) {
                    rootDetected.append("-");
                    rootDetected.append(rootCheckPair.second.getReasonLocal().get(i));
                    rootDetected.append("\n");
                }
            }
            else{

                // Since isNachos is true only when rootCheckPair.first is false, at most one of
                // these two appends runs, so the texts are never concatenated.
                if (rootCheckPair.first && rootCheckPair.second.getSafetyNetReason() != null) {
                    rootDetected.append(rootCheckPair.second.getSafetyNetReason());
                }
                if(isNachos) {
                    rootDetected.append("Root evading tools present!");
                }
            }
            rootDeviceThreat.setReason(rootDetected.toString());
            threats.add(rootDeviceThreat);
        }

        if(deviceIntegrity.isAppTampered()) {
            DeviceThreat tamperThreat = new DeviceThreat();
            tamperThreat.setThreatType(ThreatType.APP_TAMPERED);
            tamperThreat.setSeverity(ThreatSeverity.HIGH);
            tamperThreat.setThreatCategory(ThreatCategory.DEVICE);
            threats.add(tamperThreat);
        }

        ArrayList<String> unknownSourcesAllowedReason = deviceIntegrity.checkInstallationFromUnknownSourcesAllowed(installFromUnknownSourceToIncludeSystemApps, mWhitelistedUnknownPackages);
        // The threat is raised when either the package list is non-empty or the global setting
        // allows unknown sources; with only the setting, the affected package list ends up empty.
        if(!unknownSourcesAllowedReason.isEmpty() || deviceIntegrity.isInstallationFromUnknownSourcesAllowed()) {
            DeviceThreat unknownInstallFromSource = new DeviceThreat();
            unknownInstallFromSource.setThreatType(ThreatType.UNKNOWN_SOURCE_INSTALLATION);
            unknownInstallFromSource.setSeverity(ThreatSeverity.MEDIUM);
            unknownInstallFromSource.setThreatCategory(ThreatCategory.DEVICE);
            ArrayList<App> appList = new ArrayList<>();
            for(int i=0; i<unknownSourcesAllowedReason.size(); i++) {
                // Each package name from the check is resolved through the PackageManager; a
                // package that is no longer installed is left out.
                App app = DeviceApps.GetInfo(mContext.getPackageManager(), unknownSourcesAllowedReason.get(i));
                if (app != null) {
                    appList.add(app);
                }
            }
            // Affected packages keep the order returned by the check, minus entries GetInfo could
            // not resolve.
            unknownInstallFromSource.setAffectedPackages(appList);
            threats.add(unknownInstallFromSource);
        }

        if(!deviceIntegrity.checkIfSeLinuxIsEnforcing()) {
            DeviceThreat seThreat = new DeviceThreat();
            seThreat.setThreatType(ThreatType.SE_LINUX_SECURITY);
            seThreat.setSeverity(ThreatSeverity.HIGH);
            seThreat.setThreatCategory(ThreatCategory.DEVICE);
            threats.add(seThreat);
        }

        // Shares the unknown-package whitelist with the unknown-sources, non-Play and
        // accessibility checks.
        ArrayList<App> thirdPartyStores = deviceIntegrity.checkIfThirdPartyStoresExist(mWhitelistedUnknownPackages);
        if(!thirdPartyStores.isEmpty()) {
            DeviceThreat thirdPartyThreat = new DeviceThreat();
            thirdPartyThreat.setThreatType(ThreatType.THIRD_PARTY_STORES);
            thirdPartyThreat.setSeverity(ThreatSeverity.MEDIUM);
            thirdPartyThreat.setThreatCategory(ThreatCategory.DEVICE);
            thirdPartyThreat.setAffectedPackages(thirdPartyStores);
            threats.add(thirdPartyThreat);
        }

        ArrayList<App> nonGooglePlayStoreinstalledApps = deviceIntegrity.checkAppsInstalledFromNonGooglePlayStore(mWhitelistedUnknownPackages);
        if(!nonGooglePlayStoreinstalledApps.isEmpty()) {
            DeviceThreat nonPlayStoreInstalled = new DeviceThreat();
            nonPlayStoreInstalled.setThreatType(ThreatType.APP_FROM_UNKNOWN_SOURCE);
            nonPlayStoreInstalled.setSeverity(ThreatSeverity.MEDIUM);
            nonPlayStoreInstalled.setThreatCategory(ThreatCategory.DEVICE);
            nonPlayStoreInstalled.setAffectedPackages(nonGooglePlayStoreinstalledApps);
            threats.add(nonPlayStoreInstalled);
        }

        // Uses minAPILevel as set, or -1 when it was never set.
        if(deviceIntegrity.checkOutdatedOS(minAPILevel)) {
            DeviceThreat outdatedOSThreat = new DeviceThreat();
            outdatedOSThreat.setThreatType(ThreatType.OUT_OF_DATE_OS);
            outdatedOSThreat.setSeverity(ThreatSeverity.LOW);
            outdatedOSThreat.setThreatCategory(ThreatCategory.DEVICE);
            threats.add(outdatedOSThreat);
        }

        // The same admin receiver class is reused below for the encryption check.
        ArrayList<App> deviceAdministrators = deviceIntegrity.checkDeviceAdministrators(mAdminReceiverClass, mWhitelistedAdminPackages);
        if(!deviceAdministrators.isEmpty()) {
            DeviceThreat deviceAdminThreat = new DeviceThreat();
            deviceAdminThreat.setThreatType(ThreatType.DEVICE_ADMIN_LIST);
            deviceAdminThreat.setSeverity(ThreatSeverity.LOW);
            deviceAdminThreat.setThreatCategory(ThreatCategory.DEVICE);
            deviceAdminThreat.setAffectedPackages(deviceAdministrators);
            threats.add(deviceAdminThreat);
        }

        // Raised when the check returns false, as with the SELinux and passcode checks above and
        // below.
        if(!deviceIntegrity.checkIfDeviceIsEncrypted(mAdminReceiverClass)) {
            DeviceThreat deviceEncryptionThreat = new DeviceThreat();
            deviceEncryptionThreat.setThreatType(ThreatType.DEVICE_ENCRYPTED);
            deviceEncryptionThreat.setSeverity(ThreatSeverity.LOW);
            deviceEncryptionThreat.setThreatCategory(ThreatCategory.DEVICE);
            threats.add(deviceEncryptionThreat);

        }

        if(detectAccessibilityPermission) {
            // Runs only when detectAccessibilityPermission was enabled through its setter before
            // this call.
            ArrayList<App> accessibilityApps = deviceIntegrity.checkAppsWithAccessibilityPermissions(mWhitelistedUnknownPackages);
            if (!accessibilityApps.isEmpty()) {
                DeviceThreat accessibilityThreat = new DeviceThreat();
                accessibilityThreat.setThreatType(ThreatType.DEVICE_ACCESSIBILITY_OPTION);
                accessibilityThreat.setSeverity(ThreatSeverity.LOW);
                accessibilityThreat.setThreatCategory(ThreatCategory.DEVICE);
                accessibilityThreat.setAffectedPackages(accessibilityApps);
                threats.add(accessibilityThreat);

            }
        }

        if(!deviceIntegrity.checkScreenPasscode()) {
            DeviceThreat screenPasscodeNotSetThreat = new DeviceThreat();
            screenPasscodeNotSetThreat.setThreatType(ThreatType.SCREEN_PASS_CODE_NOT_PRESENT);
            screenPasscodeNotSetThreat.setSeverity(ThreatSeverity.LOW);
            screenPasscodeNotSetThreat.setThreatCategory(ThreatCategory.DEVICE);
            threats.add(screenPasscodeNotSetThreat);
        }

        if(deviceIntegrity.checkUSBDebuggingEnabled()) {
            DeviceThreat usbDebuggingEnabledThreat = new DeviceThreat();
            usbDebuggingEnabledThreat.setThreatType(ThreatType.USB_DEBUGGING_ENABLED);
            usbDebuggingEnabledThreat.setSeverity(ThreatSeverity.LOW);
            usbDebuggingEnabledThreat.setThreatCategory(ThreatCategory.DEVICE);
            threats.add(usbDebuggingEnabledThreat);
        }

        if(deviceIntegrity.checkDevSettingsEnabled()) {
            DeviceThreat devModeEnabledThreat = new DeviceThreat();
            devModeEnabledThreat.setThreatType(ThreatType.DEV_MODE_ENABLED);
            devModeEnabledThreat.setSeverity(ThreatSeverity.LOW);
            devModeEnabledThreat.setThreatCategory(ThreatCategory.DEVICE);
            threats.add(devModeEnabledThreat);
        }

        // The raw certificates go into the threat, and a JSON summary of each one is also stored
        // as the reason.
        ArrayList<X509Certificate> fakeCertificates = deviceIntegrity.checkFakeSSLCertificates(mWhitelistedCertificates);
        if(!fakeCertificates.isEmpty()) {
            DeviceThreat fakeSSLCertificateThreat = new DeviceThreat();
            fakeSSLCertificateThreat.setThreatType(ThreatType.FAKE_SSL_CERTIFICATES);
            fakeSSLCertificateThreat.setSeverity(ThreatSeverity.MEDIUM);
            fakeSSLCertificateThreat.setThreatCategory(ThreatCategory.DEVICE);
            fakeSSLCertificateThreat.setFakeCertificates(fakeCertificates);
            JSONArray fakeCertArray = new JSONArray();
            for(int i=0; i<fakeCertificates.size();i++) {
                String fingerprint = null;
                try {
                    // A new SHA1 digest instance per certificate, so no digest state is shared
                    // between iterations.
                    MessageDigest sha1 = MessageDigest.getInstance("SHA1");
                    // Holds the SHA-1 digest of the whole encoded certificate, which becomes the
                    // fingerprint text.
                    byte[] publicKey = sha1.digest(fakeCertificates.get(i).getEncoded());
                    // On either caught exception fingerprint stays null for this certificate and
                    // processing continues.
                    fingerprint = DeviceIntegrity.byte2HexFormatted(publicKey);
                } catch (NoSuchAlgorithmException e) {
                } catch (CertificateEncodingException e) {
                }
                // org.json drops a key whose value is null, so a certificate without a fingerprint
                // gets an object with no "SHA1 Fingerprint" key.
                JSONObject certObject = new JSONObject();
                try {
                    // Base64.DEFAULT wraps long output and ends it with a newline, so the stored
                    // signature string contains line breaks.
                    String signatureBase64 = new String(Base64.encode(fakeCertificates.get(i).getSignature(), Base64.DEFAULT));
                    certObject.put("IssuerDN Name", fakeCertificates.get(i).getIssuerDN().getName());
                    certObject.put("Signature (Base64 encoded)", signatureBase64);
                    certObject.put("SHA1 Fingerprint", fingerprint);
                    certObject.put("SignatureAlgorithm", fakeCertificates.get(i).getSigAlgName());
                } catch (JSONException e) {
                }
                fakeCertArray.put(certObject);
            }
            // The reason is a JSON array string with one object per certificate, in the same order
            // as fakeCertificates.
            fakeSSLCertificateThreat.setReason(fakeCertArray.toString());
            threats.add(fakeSSLCertificateThreat);
        }

        // An empty list means every check passed, or was skipped as in the accessibility case.
        return threats;
    }

    public int getTimeoutInSeconds() {
        return timeoutInSeconds;
    }

    /**
     * Takes effect at the next collectThreats call, where it is handed to the root check.
     */
    public void setTimeoutInSeconds(int timeoutInSeconds) {
        this.timeoutInSeconds = timeoutInSeconds;
    }

    public boolean isInstallFromUnknownSourceToIncludeSystemApps() {
        return installFromUnknownSourceToIncludeSystemApps;
    }

    /**
     * Read at the next collectThreats call and passed to the unknown-sources check.
     */
    public void setInstallFromUnknownSourceToIncludeSystemApps(boolean installFromUnknownSourceToIncludeSystemApps) {
        this.installFromUnknownSourceToIncludeSystemApps = installFromUnknownSourceToIncludeSystemApps;
    }

    public boolean isDetectAccessabilityPermission() {
        return detectAccessibilityPermission;
    }

    /**
     * Must be called before collectThreats for accessibility apps to be checked at all.
     */
    public void setDetectAccessabilityPermission(boolean detectAccessibilityPermission) {
        this.detectAccessibilityPermission = detectAccessibilityPermission;
    }
}
