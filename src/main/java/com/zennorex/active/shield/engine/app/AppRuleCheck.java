/*
 * Scans the dex files inside each app's APK with a YARA binary and rule file bundled as assets,
 * stops at the first app that matches, and caches each app's result in private SharedPreferences.
 * check installs the binary for the device ABI and the rule file under files/moon when they are
 * absent. For each app it then extracts the .dex entries into a per-package folder under
 * cache/moon, runs the binary on each one and stores the outcome. The cache key joins the app's
 * SHA-256, this hosting app's version code and the app's version code, so updating either app
 * gives a fresh key.
 */
package com.zennorex.active.shield.engine.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.engine.utils.ExecShell;
import com.zennorex.active.shield.engine.utils.FileUtils;
import com.calveria.log.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AppRuleCheck {

    /**
     * This names the private preferences file that holds the scan cache.
     */
    private static final String JACK_M_PREF = "jack_m";
    private Context mContext;
    private SharedPreferences mSharedPref;
    /**
     * The value is part of every cache key, and it stays "" if the lookup of this app's own
     * package fails.
     */
    private String hostingAppVersionCode="";

    public AppRuleCheck(Context context){
        mContext = context;
        mSharedPref = mContext.getSharedPreferences(JACK_M_PREF, Context.MODE_PRIVATE);

        try {
            hostingAppVersionCode = String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {

        }

    }

    /*
    scan the dex files of the apps with the bundled yara rules, stopping at the first match
    */
    boolean check(ArrayList<App> apps){
        boolean jackMfound = false;
        try{

            File moonDir = new File(mContext.getFilesDir(), "moon");
            moonDir.mkdirs();

            File yara_install_file = new File(moonDir, "yara");
            File yara_mk_file = new File(moonDir, "mk.ya");

            InputStream yara_stream = null;

            // The binary is copied only when absent, so an existing file is reused and the
            // executable bit is set only on first install; Build.CPU_ABI picks the asset
            // subfolder.
            if (!yara_install_file.exists()) {
                String yara_abi = String.format("yara/%s/yara", Build.CPU_ABI);
                KLog.d(yara_abi);
                yara_stream = mContext.getAssets().open(yara_abi);
                KLog.d("obtained asset input stream for "+yara_abi);
                FileUtils.Copy(yara_stream, yara_install_file);

                if (yara_install_file.setExecutable(true)){
                    KLog.d("Yara is now executable");
                }

                yara_stream.close();
            }

            if (!yara_mk_file.exists()) {
                yara_stream = mContext.getAssets().open("yara/mk.ya");
                FileUtils.Copy(yara_stream, yara_mk_file);

                yara_stream.close();
            }

            File cacheDir = new File(mContext.getCacheDir(), "moon");
            cacheDir.mkdirs();

            for (int i=0; i<apps.size();i++){
                // Only a cached true counts, because getBoolean defaults to false; a cached
                // negative result and an uncached app both lead to a fresh scan.
                if (isCachedYaraResultsAvailable(apps.get(i).getSHA256(), apps.get(i).getVersionCode())){
                    KLog.d(String.format("Msk app %s is found on cache", apps.get(i).getPackageName()));
                    jackMfound = true;
                    break;
                }

                KLog.d(String.format("Checking dex files for [App %s with Hash %s]", apps.get(i).getPackageName(), apps.get(i).getSHA256()));

                File ad = new File(cacheDir, apps.get(i).getPackageName());
                ad.mkdirs();

                String bin_apk_path = apps.get(i).getOnDeiceBinaryLocation();

                try (ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(bin_apk_path)))) {
                    ZipEntry zipEntry = zis.getNextEntry();

                    while (zipEntry != null) {
                        String selectedDexFile = ad.getAbsolutePath() + File.separator + zipEntry.getName();
                        // Entries whose canonical path would land outside the per-package folder,
                        // such as names containing "../", are skipped without being written.
                        if (!isInsideDirectory(ad, new File(selectedDexFile))) {
                            zis.closeEntry();
                            zipEntry = zis.getNextEntry();
                            continue;
                        }
                        if (zipEntry.getName().endsWith(".dex") && !(new File(selectedDexFile).exists())) {
                            KLog.d(String.format("copying %s into sandbox %s", zipEntry.getName(), selectedDexFile));
                            FileUtils.Copy(zis, new File(selectedDexFile), false);
                        }
                        zis.closeEntry();

                        // This runs for any entry whose target file exists, including dex files
                        // extracted earlier. With -c, YARA prints the count of matching rules, so
                        // only the exact output "1" is read as a match.
                        if (new File(selectedDexFile).exists()) {
                            String[] args = new String[]{yara_install_file.getAbsolutePath(), "-c", yara_mk_file.getAbsolutePath(), selectedDexFile};

                            try {
                                String response = ExecShell.ExecuteCommand(args);
                                KLog.d(String.format("%s, response for -> %s", Arrays.toString(args), response));
                            /*
                                if result is 1, mean the file is matched on the rule
                             */
                                if (response.equals("1")) {
                                    KLog.d(String.format("magisk found inside %s", apps.get(i).getPackageName()));
                                    jackMfound = true;
                                    // This break leaves only the entry loop; the flag then stops
                                    // the app loop once the result has been cached.
                                    break;
                                }
                            } catch (IOException e) {
                                KLog.d(String.format(Locale.ROOT, "yara execution exception during %s --> %s", Arrays.toString(args), e.toString()));
                            }

                        }

                        zipEntry = zis.getNextEntry();
                    }
                } catch (IOException e) {
                    KLog.d(e.toString());
                }


                // The result is also stored when the APK could not be read, in which case false is
                // cached for that app.
                addToYaraCheckCache(apps.get(i).getSHA256(), apps.get(i).getVersionCode(), jackMfound);

                if (jackMfound){
                    break;
                }
            }

            if (cacheDir.isDirectory()) {
                // The extracted files are removed on every call, so the next call starts with an
                // empty extraction folder.
                deleteRecursive(cacheDir);
            }
        }catch (Exception e){
            // Any other failure, such as a missing asset for this ABI, is logged and the flag as
            // it stood is returned.
            KLog.d(e.toString());
        }
        return jackMfound;
    }

    /*
        Cache the scan result keyed by the app SHA 256 and its version
     */
    private void addToYaraCheckCache(String appsha256, String versionCode, boolean jackmfound){
        SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
        sharedPrefEditor.putBoolean(getCacheKey(appsha256, versionCode), jackmfound);
        sharedPrefEditor.apply();
    }

    /**
     * The appended separator stops a sibling folder that shares the prefix, such as moon/appX
     * against moon/app, from passing the check.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    private boolean isCachedYaraResultsAvailable(String appsha256, String versionCode){
        return mSharedPref.getBoolean(getCacheKey(appsha256, versionCode), false);
    }

    /**
     * The parts are joined with no separator; for example hash "ab", host version 12 and app
     * version 3 give "ab123".
     */
    private String getCacheKey(String appsha256, String appVersioncode){
        return appsha256 + hostingAppVersionCode + appVersioncode;
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty directory.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
