/*
 * Keeps a local Realm store of app records (package, version, SHA-256, certificate hashes, scan
 * counts and verdict) filled from three sources in a fixed order. UpdateCache first writes a
 * hard-coded set of records. It then copies a bundled asset into the files directory and parses it
 * until one parse stores rows. Last, it asks a server for metadata and downloads a pipe-separated
 * list when the server date is later than the saved one. One shared preferences file holds the
 * parse flag, the last fetch time in device milliseconds and the last server date as a UTC string,
 * and every helper reads or writes that file.
 */
package com.zennorex.active.shield.engine.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zennorex.active.shield.engine.EngineModule;
import com.zennorex.active.shield.engine.db.model.MalwareCache;
import com.zennorex.active.shield.engine.utils.FileUtils;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.calveria.log.KLog;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DeclaredCache {

    private static final String MALWARE_PREF_CACHE = "fuz1.bin";
    /**
     * Six hours, that is 21,600,000 ms, compared in UpdateCache with the time since the saved
     * fetch.
     */
    private final static long FETCH_INTERVAL = TimeUnit.HOURS.toMillis(6);
    private static final String LAST_FETCHED_DATE = "last_fetched";
    private static final String ASSET_PARSED = "asset_parsed";
    private static final String LAST_UPDATED_DATE = "last_updated";
    private static final String MAL_CACHE_FILE = "fuz1.bin";
    /**
     * Used for both parsing and formatting, each in UTC with Locale.US, so a string written by
     * ToStringDate reads back through GetMalwareCacheDateImpl.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS";


    /**
     * Order matters: copyToRealmOrUpdate replaces records that share a primary key, so the asset
     * rows override the built-in ones and server rows override both. The network calls are
     * synchronous OkHttp calls, so this must run off the Android main thread.
     */
    public static void UpdateCache(Context context, String url) {

        DeclaredCache.SaveInitial();
        ParseAssetCache(context);

        long lastFetchedTimeStamp = GetLastFetchedTimestamp(context);

        // A stored -1 means no fetch time was ever saved. For example, a fetch saved 7 hours ago
        // gives 25,200,000 ms, which is at least 21,600,000, so a request is made. IO and JSON
        // failures are only logged and are not rethrown.
        if (lastFetchedTimeStamp == -1 || (System.currentTimeMillis() - lastFetchedTimeStamp) >= FETCH_INTERVAL) {
            try {
                ParseServerCache(context, url);
            } catch (IOException | JSONException ex) {
                KLog.e(ex);
            }
        }
    }

    /**
     * Same name as the bundled asset, which ParseAssetCache copies here on each call.
     */
    private static File GetMalwareCacheFile(Context context) {
        return new File(context.getFilesDir(), MAL_CACHE_FILE);
    }

    /**
     * Defaults to false, so the asset is parsed on first run. It is set only after a non-empty
     * asset list was stored.
     */
    private static boolean IsAssetParsed(Context context) {

        SharedPreferences pref = context.getSharedPreferences(MALWARE_PREF_CACHE, Context.MODE_PRIVATE);

        return pref.getBoolean(ASSET_PARSED, false);
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory value is visible to the next read
     * at once.
     */
    private static void SaveAssetParsedStatus(Context context, boolean status) {

        SharedPreferences pref = context.getSharedPreferences(MALWARE_PREF_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ASSET_PARSED, status);
        editor.apply();
    }

    /**
     * Both callers pass a non-null date: the server date or the current time after a download, or
     * the already saved date when the server date is not newer.
     */
    private static void SaveLastFetched(Context context, long lastFetch, Date lastUpdated) {

        SharedPreferences pref = context.getSharedPreferences(MALWARE_PREF_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(LAST_FETCHED_DATE, lastFetch);
        editor.putString(LAST_UPDATED_DATE, ToStringDate(lastUpdated));
        editor.apply();
    }

    /**
     * Returns null both when nothing was saved and when the saved text fails to parse. Either case
     * makes ParseServerCache treat the server data as new.
     */
    private static Date GetLastUpdated(Context context) {

        SharedPreferences pref = context.getSharedPreferences(MALWARE_PREF_CACHE, Context.MODE_PRIVATE);
        String updated = pref.getString(LAST_UPDATED_DATE, null);

        if (updated != null) {

            return GetMalwareCacheDateImpl(updated);
        }


        return null;
    }

    /**
     * -1 marks that no fetch was ever recorded.
     */
    private static long GetLastFetchedTimestamp(Context context) {

        SharedPreferences pref = context.getSharedPreferences(MALWARE_PREF_CACHE, Context.MODE_PRIVATE);
        return pref.getLong(LAST_FETCHED_DATE, -1);
    }

    /**
     * The asset is copied on every call, before the flag is checked, and the copy is parsed only
     * while the flag is false. Any IOException from opening, copying or reading is logged and
     * swallowed, which leaves the flag unchanged.
     */
    private static void ParseAssetCache(Context context) {

        File cacheFile = GetMalwareCacheFile(context);
        try {

            //First copy it from the assets
            FileUtils.Copy(context.getAssets().open(MAL_CACHE_FILE), cacheFile);


            if (!IsAssetParsed(context) && cacheFile.exists()) {

                BufferedReader br = null;
                String line;
                List<MalwareCache> malwareDataList = new ArrayList<>();

                br = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
                int lineNum = 0;
                try {
                while ((line = br.readLine()) != null) {


                    lineNum++;

                    // first line is the header
                    if (lineNum <= 1)
                        continue;

                    // Limit -1 keeps trailing empty fields, so indexes 0 to 10 exist even for a
                    // row ending in separators. For example, "pkg|1|hash|None|None|0|60|0|||"
                    // gives eleven fields, the last three empty.
                    malwareDataList.add(GetMalwareCacheFromLineImpl(line.trim().split("\\|", -1)));
                }
                } finally {
                    // Closed in finally, so a read error still releases the file before the outer
                    // catch logs it.
                    br.close();
                }


                // An asset holding only a header gives an empty list, which leaves the flag false,
                // so the next call parses it again.
                if (!malwareDataList.isEmpty()) {

                    RealmConfiguration config = EngineModule.GetConfiguration();

                    // Each write opens its own Realm instance and closes it after the commit.
                    Realm realm = Realm.getInstance(config);
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(malwareDataList);
                    realm.commitTransaction();
                    realm.close();

                    SaveAssetParsedStatus(context, true);
                }

            }
        } catch (IOException ex) {
            KLog.e(ex);
        }
    }

    /**
     * Two requests: the given url returns JSON with "download_url" and "updated", and the list
     * behind download_url is fetched only when no date was saved or the server date is later.
     */
    private static void ParseServerCache(Context context, String url) throws IOException, JSONException {

        OkHttpClient client = new OkHttpClient();
        // FirebasePerfOkHttpClient.execute runs the call synchronously and records it for Firebase
        // Performance Monitoring.
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(new Request.Builder().url(url).get().build()));

        ResponseBody body = response.body();

        String downloadUrl = null;

        Date updated = null;

        if (body != null) {
            // On a non-success status the body is only logged, so downloadUrl and updated stay
            // null.
            if (response.isSuccessful()) {

                JSONObject responseObj = new JSONObject(body.string());
                downloadUrl = responseObj.optString("download_url", null);
                String updatedDate = responseObj.optString("updated", null);

                if (updatedDate != null) {
                    // An unparseable server date becomes null here. That blocks a download unless
                    // no date was saved.
                    updated = GetMalwareCacheDateImpl(updatedDate);
                }
            } else {
                KLog.e(body.string());
            }
        }

        //Find last updated date from  SharedPreferences
        Date lastUpdated = GetLastUpdated(context);


        //No previous data exist or the server has newer data, so lets download
        if (lastUpdated == null ||
                (updated != null && updated.after(lastUpdated))) {

            // Reached when no date was saved or the server date is later. For example, a server
            // date one second after the saved one downloads, while equal dates do not. Without a
            // download URL nothing is saved, so the next UpdateCache requests again.
            if (!TextUtils.isEmpty(downloadUrl)) {

                Response downloadResponse = FirebasePerfOkHttpClient.execute(new OkHttpClient().newCall(new Request.Builder().url(downloadUrl).get().build()));

                ResponseBody downloadBody = downloadResponse.body();
                List<MalwareCache> malwareDataList = new ArrayList<>();

                if (downloadResponse.isSuccessful()) {

                    if (downloadBody != null) {

                        int lineNum = 0;

                        // String.split drops trailing empty strings, so a final newline adds no
                        // row, and trim removes the carriage return left by CRLF line ends.
                        for (String downloadLine : downloadBody.string().split("\n")) {
                            lineNum++;

                            // first line is the header
                            if (lineNum <= 1)
                                continue;

                            malwareDataList.add(GetMalwareCacheFromLineImpl(downloadLine.trim().split("\\|", -1)));
                        }
                    }


                    // A missing server date is replaced by the current time, so GetLastUpdated
                    // returns a date on later calls.
                    if (updated == null) {
                        //no date from the server, fall back to now
                        updated = Calendar.getInstance().getTime();
                    }

                    // Saved as soon as the download succeeds, before the rows are written to
                    // Realm.
                    SaveLastFetched(context, System.currentTimeMillis(), updated);
                } else {
                    // Nothing is saved on a failed download, so the next UpdateCache call requests
                    // again.
                    downloadResponse.close();
                }

                if (!malwareDataList.isEmpty()) {

                    RealmConfiguration config = EngineModule.GetConfiguration();

                    Realm realm = Realm.getInstance(config);
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(malwareDataList);
                    realm.commitTransaction();
                    realm.close();
                }
            }
        } else if (updated != null) {
            // The server date is not newer, so only the fetch time is refreshed and the saved date
            // is kept, which defers the next request by six hours. When the server gave no usable
            // date, nothing is saved and the next call asks again.
            SaveLastFetched(context, System.currentTimeMillis(), lastUpdated);
        }
    }

    /**
     * Fields by index are package, version, SHA-256, source, certificate hashes, positives, total,
     * malicious flag, convicted-by, description and family. "None" in any letter case leaves a
     * field unset. A non-numeric count makes Integer.valueOf throw NumberFormatException, which
     * none of the shown callers catches.
     */
    private static MalwareCache GetMalwareCacheFromLineImpl(String[] dataSet) {

        MalwareCache cache = new MalwareCache();

        cache.setPackageName(dataSet[0]);
        cache.setVersion(dataSet[1]);
        cache.setSha256(dataSet[2]);

        String source = dataSet[3];
        if (!source.equalsIgnoreCase("None")) {
            cache.setSource(source);
        }


        String certificates = dataSet[4];
        if (!certificates.equalsIgnoreCase("None")) {

            // "a;;b;" splits to a, empty, b, because trailing empties are dropped. The isEmpty
            // check skips the empty entry, so two hashes are added.
            for (String certHash : certificates.split(";")) {

                if (!TextUtils.isEmpty(certHash) && !certHash.equalsIgnoreCase(";"))
                    cache.addCertificateHash(certHash);
            }

        }

        String vtPositives = String.valueOf(dataSet[5]);
        if (!vtPositives.equalsIgnoreCase("None")) {
            cache.setVtPositives(Integer.valueOf(vtPositives));
        }

        String vtTotal = String.valueOf(dataSet[6]);
        if (!vtTotal.equalsIgnoreCase("None")) {
            cache.setVtTotal(Integer.valueOf(vtTotal));
        }

        String malicious = dataSet[7];
        if (!malicious.equalsIgnoreCase("None")) {
            // Only the exact text "1" gives true, so "0", "true" or "TRUE" all give false.
            cache.setMalicious(malicious.equals("1"));
        }

        String convictedBy = dataSet[8];
        // Unlike source, fields 8 to 10 also treat an empty string as unset.
        if (!TextUtils.isEmpty(convictedBy) && !convictedBy.equalsIgnoreCase("None")) {
            cache.setConvictedBy(convictedBy);
        }

        String description = dataSet[9];
        if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("None")) {
            cache.setDescription(description);
        }

        String family = dataSet[10];
        if (!TextUtils.isEmpty(family) && !family.equalsIgnoreCase("None")) {
            cache.setFamily(family);
        }

        return cache;
    }

    /**
     * Writes six fixed records in one transaction each time it runs. Because UpdateCache calls it
     * first, a record sharing a key with an asset or server row is written before that row on each
     * update. Four records carry a source and one certificate hash and are marked not malicious.
     * Two carry neither and are marked malicious.
     */
    public static void SaveInitial() {

        List<MalwareCache> malwareData = new ArrayList<>();

        RealmConfiguration config = EngineModule.GetConfiguration();

        // The instance is opened before the list is built and closed only after the commit.
        Realm realm = Realm.getInstance(config);


        // Built-in entries stored on every update

        {
            MalwareCache data = new MalwareCache();
            data.setPackageName("com.concur.breeze");
            data.setVersion("2018090712");
            data.setSource("com.android.vending");
            data.setSha256("7033c19494e5156541badf38dde832b777efcf601aceb170260fb41fe3326363");
            data.addCertificateHash("d8b907fcd0d324c4ebdd102ef78600f7e626e6a2");
            data.setVtPositives(0);
            data.setVtTotal(60);
            data.setConvictedBy(null);
            data.setMalicious(false);
            data.setDescription(null);
            data.setFamily(null);
            malwareData.add(data);
        }

        {
            MalwareCache data = new MalwareCache();
            data.setPackageName("com.application.zomato");
            data.setVersion("1710012290");
            data.setSource("com.android.vending");
            data.setSha256("9669634e5eeadd658e584241813522e70e4cc93aba82834c929bf265a17be925");
            data.addCertificateHash("08b0e4fd1da1a2fd3084fa9b6ff4f9e6b389b371");
            data.setVtPositives(0);
            data.setVtTotal(60);
            data.setConvictedBy(null);
            data.setMalicious(false);
            data.setDescription(null);
            data.setFamily(null);
            malwareData.add(data);
        }

        {
            MalwareCache data = new MalwareCache();
            data.setPackageName("in.swiggy.android");
            data.setVersion("308");
            data.setSource("com.android.vending");
            data.setSha256("d9e24168fa53696f67adc29967b16801dacf26a24fc1b8d41439c76a59d09c22");
            data.addCertificateHash("1d55c1a861e5211af08b1c1b6dc3c989412a04a9");
            data.setVtPositives(0);
            data.setVtTotal(60);
            data.setConvictedBy(null);
            data.setMalicious(false);
            data.setDescription(null);
            data.setFamily(null);
            malwareData.add(data);
        }

        {
            MalwareCache data = new MalwareCache();
            data.setPackageName("com.skype.raider");
            data.setVersion("134314067");
            data.setSource("com.android.vending");
            data.setSha256("251a06b4cb7255799b05e2c691857c9d512f0ad87a606a9b0f3cec20bf5eacc5");
            data.addCertificateHash("771807d1b8414d6989e7d8ef0b9797243b931f95");
            data.setVtPositives(0);
            data.setVtTotal(60);
            data.setConvictedBy(null);
            data.setMalicious(false);
            data.setDescription(null);
            data.setFamily(null);
            malwareData.add(data);
        }

        {
            MalwareCache data = new MalwareCache();
            data.setPackageName("com.wipe.mal");
            data.setVersion("134314067");
            data.setSha256("ed0b2b40daafd7486f8dea5745a69dc1de810bc2f3dffe73b00cdd4b99dbff3d");
            data.setVtPositives(0);
            data.setVtTotal(60);
            data.setConvictedBy("scorpion");
            data.setMalicious(true);
            data.setDescription(null);
            data.setFamily(null);
            malwareData.add(data);
        }

        {
            MalwareCache data = new MalwareCache();
            data.setPackageName("com.bugsec.callsmonitor");
            data.setVersion("134314067");
            data.setSha256("d24917ec10ae52bd5a39717d984e46f8cd13099db7153bfc95509cfd456bed91");
            data.setVtPositives(0);
            data.setVtTotal(60);
            data.setConvictedBy("scorpion");
            data.setMalicious(true);
            data.setDescription(null);
            data.setFamily(null);
            malwareData.add(data);
        }

        realm.beginTransaction();
        realm.copyToRealmOrUpdate(malwareData);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Logs the ParseException and returns null on text that does not match DATE_FORMAT.
     */
    private static Date GetMalwareCacheDateImpl(String dateToParse) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date parsed = null;
        try {
            parsed = dateFormat.parse(dateToParse);
        } catch (ParseException e) {
            KLog.e(e);
        }

        return parsed;
    }

    /**
     * Formats in UTC so the stored text matches what GetMalwareCacheDateImpl expects.
     */
    private static String ToStringDate(Date date) {

        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        return dateFormat.format(date);
    }

}
