/*
 * Sends installed apps to an app-insight service in one bulk request and turns the results of each
 * source into AppThreat entries. The constructor stores the hashed tenant, the device token and
 * the agent identity, then builds the ApiClient with an insight header and an HTTP logging
 * interceptor. serverCheck skips the request for an empty list and otherwise hands off to
 * serverCheckImpl. That method builds one AppWithInsight per app, posts them all, and maps each
 * returned entry back to its App by package name, so the checks inherited from AppCheck can judge
 * each source's raw result. The Boolean in the result reports whether the request succeeded, and
 * threats are collected only on success.
 */
package com.zennorex.active.shield.engine.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zennorex.active.shield.engine.SDKApplication;
import com.zennorex.active.shield.engine.api.ApiClient;
import com.zennorex.active.shield.engine.api.AppList;
import com.zennorex.active.shield.engine.api.AppWithInsight;
import com.zennorex.active.shield.engine.api.ApplicationsApi;
import com.zennorex.active.shield.engine.api.InsightSource;
import com.zennorex.active.shield.engine.api.auth.InsightHeader;
import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.threat.AppThreat;
import com.zennorex.active.shield.engine.utils.HttpLoggingInterceptor;
import com.calveria.log.KLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.threeten.bp.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Response;

public class AppServerCheck extends AppCheck {
    private String mTenant;
    /**
     * The same value is also passed to the AppCheck constructor.
     */
    private float mVTRatio;
    private String mDeviceToken;
    private String mAgentPackageName;
    private String mAgentSigningCertificate;

    private String mAppInsightURL;
    private ApiClient mAPIClient;

    public AppServerCheck(Context context, String appInsightURL, float vtRatio, String hashedTenant, String hashedDevicetoken, String agentPackageName, String agentSigningCert){
        super(context, vtRatio);

        mTenant = hashedTenant;
        mVTRatio = vtRatio;
        mDeviceToken = hashedDevicetoken;
        mAgentPackageName = agentPackageName;
        mAgentSigningCertificate = agentSigningCert;
        mAppInsightURL = appInsightURL;

        initAPIClient();
    }

    public float getVTRatio() {
        return mVTRatio;
    }

    public void setVTRatio(float VTRatio) {
        this.mVTRatio = VTRatio;
    }

    private void initAPIClient(){
        String url = mAppInsightURL;
        // A null URL falls back to the production endpoint, with a trailing slash added because
        // Retrofit resolves relative paths against the base URL; a URL passed in is used as given.
        if (url == null){
            String dev_endpoint = ApiClient.INSIGHT_APP_ENDPOINT_DEV;
            String prod_endpoint = ApiClient.INSIGHT_APP_ENDPOINT_PROD;
            //change the endpoint to true if you want to test on the dev endpoint
            boolean insight_is_dev = false;
            url = insight_is_dev ? dev_endpoint : prod_endpoint;
            if (!url.endsWith("/")) {
                url = url + "/";
            }
        }

        mAPIClient = new ApiClient(url);
        // The header carries the tenant, agent package, device token and signing certificate given
        // to the constructor.
        InsightHeader insightHeader = new InsightHeader(mTenant, mAgentPackageName, mDeviceToken, mAgentSigningCertificate);
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(SDKApplication.getInstance().getLogger(), SDKApplication.getInstance().getLoggingLevel());
        mAPIClient.addAuthorization("insight-parameters", insightHeader);
        mAPIClient.addAuthorization("logging", httpLoggingInterceptor);
        // The X pattern letter reads and writes a zone offset such as Z or +02 directly after the
        // seconds.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssX");
        mAPIClient.setOffsetDateTimeFormat(dateTimeFormatter);
    }

    public Pair<Boolean, List<AppThreat>> serverCheck( ArrayList<App> launchedApps, HashMap<String, String> binaryDownloadUrls, boolean isReadOnly){
        // An empty list counts as success with no threats, and no request is made.
        Pair<Boolean, List<AppThreat>> result = new Pair<>(true, new ArrayList<>());
        if (launchedApps.isEmpty()){
            return result;
        }

        result = serverCheckImpl(mAPIClient.createService(ApplicationsApi.class), launchedApps.toArray(new App[0]), binaryDownloadUrls, isReadOnly);

        // A failed request yields false with an empty list.
        if (!result.first){
            return new Pair<>(false, new ArrayList<>());
        }

        List<AppThreat> threats = new ArrayList<>(result.second);

        /*add app threat */
        if (!threats.isEmpty()){
            KLog.d("App Threats found -> " + threats.size());
            KLog.d(threats.toString());
        }

        return new Pair<>(true, threats);

    }

    private Pair<Boolean, List<AppThreat>> serverCheckImpl(ApplicationsApi applicationsApi,
                                                                         App[] launchedApps, HashMap<String, String> binaryDownloadUrls, boolean isReadyOnly){
        Pair<Boolean, List<AppThreat>> result = new Pair<>(false, new ArrayList<>());
        List<AppThreat> threats = new ArrayList<>();
        AppList applications = new AppList();
        for (App app: launchedApps){
            // An app is left out only when both its version code and its hash are empty, so either
            // one is enough for it to be sent.
            if (TextUtils.isEmpty(app.getVersionCode()) && TextUtils.isEmpty(app.getSHA256())){
                continue;
            }
            AppWithInsight appAddRequest = new AppWithInsight();
            appAddRequest.setBundleId(app.getPackageName());
            appAddRequest.setPlatform(AppWithInsight.PlatformEnum.ANDROID);
            appAddRequest.setSha256(app.getSHA256());
            appAddRequest.setVersion(app.getVersionCode());
            // The Google Play source is requested only for apps that were not installed from the
            // Play Store package and are neither system nor preloaded; every app that is sent gets
            // the VIRUSTOTAL source.
            if ((app.getInstallationSource() == null || !app.getInstallationSource().equals("com.android.vending")) && !app.isSystemApp() && !app.isPreloaded()) {
                InsightSource googleSource = new InsightSource();
                googleSource.setName(InsightSource.NameEnum.GOOGLEPLAYPROCESSOR);
                // The same isReadyOnly flag is set on every source of every app.
                googleSource.setReadOnly(isReadyOnly);
                appAddRequest.addSourcesItem(googleSource);
            }
            InsightSource vtSource = new InsightSource();
            vtSource.setName(InsightSource.NameEnum.VIRUSTOTAL);
            vtSource.setReadOnly(isReadyOnly);
            appAddRequest.addSourcesItem(vtSource);

            if (binaryDownloadUrls != null) {

                // The download URL map is keyed by SHA-256, not by package name. An app with a
                // non-empty URL also gets its binary URL set and a DEEPTHINKER source.
                String binUrl = binaryDownloadUrls.get(app.getSHA256());

                if (!TextUtils.isEmpty(binUrl)) {
                    KLog.d("Requesting deep thinker for " + app.getPackageName(), binUrl);
                    appAddRequest.setBinaryUrl(binUrl);
                    InsightSource deepsource = new InsightSource();
                    deepsource.setName(InsightSource.NameEnum.DEEPTHINKER);
                    deepsource.setReadOnly(isReadyOnly);
                    appAddRequest.addSourcesItem(deepsource);
                }
            }
            applications.addApplicationsItem(appAddRequest);
        }

        // One request covers all the apps, and call.execute blocks the calling thread until a
        // response arrives or an IOException is thrown.
        Call<AppList> call = applicationsApi.applicationsBulkAdd(applications);

        try {
            Response<AppList> responseList = call.execute();

            if (responseList.isSuccessful()) {
                AppList appList = responseList.body();
                if (appList != null) {
                    if (appList.getApplications() != null){
                        for (int i = 0; i < appList.getApplications().size(); i++) {
                            AppWithInsight appWithInsight = appList.getApplications().get(i);
                            // Each returned entry is matched to a local app by bundle id, and
                            // searchApp gives the first index with that package name.
                            App app = launchedApps[searchApp(launchedApps, appWithInsight.getBundleId())];

                            // Each break stops at the first source that yields a threat, so each
                            // app adds at most one AppThreat, taken from the earliest such source
                            // in the response order.
                            for (int j = 0; j < appWithInsight.getSources().size(); j++){
                                String rawSourceResult = appWithInsight.getSources().get(j).getResult();
                                // Sources that have no result are skipped.
                                if (rawSourceResult == null){
                                    continue;
                                }

                                //process insight from google play processor
                                if (appWithInsight.getSources().get(j).getName().equals(InsightSource.NameEnum.GOOGLEPLAYPROCESSOR)){
                                    AppThreat repackaged = checkRepackaged(app, rawSourceResult);
                                    if (repackaged != null) {
                                        threats.add(repackaged);
                                        break;
                                    }
                                }


                                //process insight from virus total
                                if (appWithInsight.getSources().get(j).getName().equals(InsightSource.NameEnum.VIRUSTOTAL)){
                                    AppThreat virusApp = checkVTMalicious(app, rawSourceResult);

                                    if (virusApp != null) {
                                        threats.add(virusApp);
                                        break;
                                    }
                                }

                                //process insight from deep thinker
                                if (appWithInsight.getSources().get(j).getName().equals(InsightSource.NameEnum.DEEPTHINKER)){
                                    AppThreat deepthinkerapp = checkDeepThinker(app, rawSourceResult);
                                    if (deepthinkerapp != null) {
                                        threats.add(deepthinkerapp);
                                        break;
                                    }
                                }

                            }

                        }
                    }
                }
                // Success is set whenever the HTTP status is successful, even if the body or its
                // list is null; in that case the threat list stays empty.
                result = new Pair<>(true, threats);
            } else {
                // A response with an error status only logs its error body, and the result stays
                // false with an empty list.
                ResponseBody errorBody = responseList.errorBody();
                if (errorBody != null) {
                    KLog.e(errorBody.string());
                }
            }
        } catch (IOException e) {
            // Network and conversion failures also leave the result false.
            KLog.e(e);
        }
        return result;
    }

    /**
     * The scan is linear over exact package names and returns -1 when none match.
     */
    private int searchApp(App[] LaunchedApps, String packageName) {
        for (int i = 0; i < LaunchedApps.length; i++) {
            if (LaunchedApps[i].getPackageName().equals(packageName))
                return i;
        }
        return -1;
    }
}
