/*
 * Collects a snapshot of device status rows in the background. The rows cover memory, battery and
 * disk use as percentages rated by fixed thresholds; root status from stored ROOT events;
 * screen-lock status; OS release with the manufacturer; and, on API 23 and above, the security
 * patch date. On API 21 and above the battery level comes from BatteryManager. Below that it comes
 * from the battery broadcast, which a caller subscribes to through registerForBatteryResult; the
 * receiver stores the level, unregisters itself and forces a reload. The last list is cached in a
 * field that onStartLoading redelivers, and an empty cache forces a new load.
 */
package com.zennorex.active.shield.system;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.loader.content.AsyncTaskLoader;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.database.events.ActiveShieldEventRoutines;
import com.zennorex.active.shield.model.EventType;
import com.zennorex.active.shield.utils.ScreenPassCodeUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SystemInformationLoader extends AsyncTaskLoader<ArrayList<SystemInfo>> {

    /**
     * -1 means no battery broadcast has arrived yet, which hasValidBatteryLevel reports.
     */
    private int batteryLevel = -1;
    private ArrayList<SystemInfo> systemInfos;
    private BroadcastReceiver onBatteryChanged;
    private Context mContext;

    public SystemInformationLoader(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        systemInfos = new ArrayList<>();

        // The battery-changed broadcast is sticky, so the receiver gets the current state soon
        // after registration.
        onBatteryChanged = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Turns the raw level into a percentage with integer division; for example, level
                // 3 on a scale of 5 gives 60. A missing extra defaults to 1.
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1) * 100 / intent
                        .getIntExtra(BatteryManager.EXTRA_SCALE, 1);

                // Unregistered after the first reading, so one registration yields one value and
                // one reload; a further reading needs registerForBatteryResult again.
                unregisterBatteryReceiver();
                forceLoad();
            }
        };
    }

    public boolean hasValidBatteryLevel() {
        return batteryLevel != -1;
    }

    /**
     * Needed only where getBatteryLevel reads the stored field, which is below API 21.
     */
    public void registerForBatteryResult() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(onBatteryChanged, filter);
    }

    private void unregisterBatteryReceiver() {
        mContext.unregisterReceiver(onBatteryChanged);
    }

    @Override
    public ArrayList<SystemInfo> loadInBackground() {

        systemInfos = new ArrayList<>();
        systemInfos.clear();

        // Memory
        int memoryUsage = getMemoryUsage();
        SystemInfo memoryInfo = new SystemInfo(memoryUsage,
                SystemInfoType.MEMORY);

        memoryInfo.setLabel(mContext.getResources().getString(R.string.memory_usage));

        // Memory is rated with highIsBad, so 75 percent or more is BAD and below 15 is GOOD.
        memoryInfo.setSystemInfoHealth(getInfoColorLevel(SystemInfoType.MEMORY, memoryUsage));

        // Gives status text such as "43 %". The width of 1 is only a minimum, so the number is not
        // padded.
        memoryInfo.setStatusText(String.format(Locale.US, "%1d %%", memoryUsage));

        // Battery

        int levelOfBattery = getBatteryLevel();

        SystemInfo batteryInfo = new SystemInfo(levelOfBattery, SystemInfoType.BATTERY);

        batteryInfo.setLabel(mContext.getResources().getString(R.string.battery));

        // Battery inverts the rating: below 15 percent is BAD and 75 or more is GOOD.
        batteryInfo.setSystemInfoHealth(getInfoColorLevel(
                SystemInfoType.BATTERY, levelOfBattery));

        batteryInfo.setStatusText(String.format(Locale.US, "%1d %%", levelOfBattery));

        // Disk Usage

        int diskUsage = getDiskUsage();

        SystemInfo diskInfo = new SystemInfo(diskUsage, SystemInfoType.DISK);

        diskInfo.setLabel(mContext.getResources().getString(R.string.disk_usage));

        diskInfo.setSystemInfoHealth(getInfoColorLevel(SystemInfoType.DISK, diskUsage));
        diskInfo.setStatusText(String.format(Locale.US, "%1d %%", diskUsage));

        // Root status comes from stored events, not a live check: any ROOT event on record shows
        // yes and rates BAD.
        boolean hasRootEvent = !ActiveShieldEventRoutines.GetEventsByType(EventType.ROOT).isEmpty();

        // Yes/no rows use a fixed level of 100, and their health is set directly rather than
        // through the thresholds.
        SystemInfo rootedInfo = new SystemInfo(100, SystemInfoType.ROOTED);
        rootedInfo.setLabel(mContext.getResources().getString(R.string.rooted));
        if (hasRootEvent) {
            rootedInfo.setStatusText(mContext.getResources().getString(R.string.yes));
            rootedInfo.setSystemInfoHealth(SystemInfo.SystemInfoHealth.BAD);
        } else {
            rootedInfo.setStatusText(mContext.getResources().getString(R.string.no));
            rootedInfo.setSystemInfoHealth(SystemInfo.SystemInfoHealth.GOOD);
        }

        boolean hasScreenLock = ScreenPassCodeUtils.doesDeviceHaveSecuritySetup(mContext);

        SystemInfo passcodeInfo = new SystemInfo(100, SystemInfoType.PASSCODE);
        passcodeInfo.setLabel(mContext.getResources().getString(R.string.passcode));

        if (hasScreenLock) {
            passcodeInfo.setStatusText(mContext.getResources().getString(R.string.on));
            passcodeInfo.setSystemInfoHealth(SystemInfo.SystemInfoHealth.GOOD);
        } else {
            passcodeInfo.setSystemInfoHealth(SystemInfo.SystemInfoHealth.BAD);
            passcodeInfo.setStatusText(mContext.getResources().getString(R.string.off));
        }

        // OS Name
        SystemInfo osVersionInfo = new SystemInfo(100, SystemInfoType.OS_VERSION);
        osVersionInfo.setLabel(mContext.getString(R.string.os_version_label));
        osVersionInfo.setSystemInfoHealth(SystemInfo.SystemInfoHealth.GOOD);
        osVersionInfo.setStatusText(
                android.os.Build.VERSION.RELEASE + String.format(Locale.US, " (%s)", android.os.Build.MANUFACTURER));

        // The security patch field exists only from API 23, so older devices get no patch row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            SystemInfo secPatch = new SystemInfo(100, SystemInfoType.OS_VERSION);
            secPatch.setLabel(mContext.getResources().getString(R.string.security_path));
            secPatch.setSystemInfoHealth(SystemInfo.SystemInfoHealth.GOOD);

            try {

                SimpleDateFormat secDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The patch string is parsed as year-month-day and reformatted as short month
                // name, day, then year. If parsing fails, the row is left out and only a stack
                // trace is printed.
                Date gdate = secDate.parse(Build.VERSION.SECURITY_PATCH);
                secDate = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
                String resultDate = secDate.format(gdate);
                secPatch.setStatusText(resultDate);

                systemInfos.add(secPatch);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Final order is the patch row when present, then memory, OS version, battery, disk, root
        // and passcode.
        systemInfos.add(memoryInfo);
        systemInfos.add(osVersionInfo);
        systemInfos.add(batteryInfo);
        systemInfos.add(diskInfo);
        systemInfos.add(rootedInfo);
        systemInfos.add(passcodeInfo);

        return systemInfos;
    }

    /**
     * Sends the result of the load to the registered listener.
     *
     * @param data The result of the load
     */
    @Override
    public void deliverResult(ArrayList<SystemInfo> data) {

        if (isReset() && data != null)
            onReleaseResources(data);

        // The cache is refilled from the delivered list only when it is empty; a cache that
        // already holds rows is left unchanged.
        if (data != null && systemInfos.isEmpty())
            systemInfos.addAll(data);

        if (isStarted()) {
            super.deliverResult(data);
        }

    }

    @Override
    protected void onStartLoading() {
        if (!systemInfos.isEmpty()) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(systemInfos);
        }

        // An empty cache counts as no result, including a cache cleared by onReset.
        if (takeContentChanged() || systemInfos.isEmpty()) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(ArrayList<SystemInfo> data) {
        super.onCanceled(data);

        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        if (systemInfos != null) {
            onReleaseResources(systemInfos);
            // Cleared in place, so the empty check in onStartLoading forces a fresh load on the
            // next start.
            systemInfos.clear();
        }

    }

    private void onReleaseResources(ArrayList<SystemInfo> data) {

    }

    private int getCpuLoad() {
        return 65;
    }

    /**
     * Computes used memory as a share of total from ActivityManager. Below API 16 it reports a
     * fixed 50, which rates NORMAL.
     */
    private int getMemoryUsage() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);

        double percent = 50d;

        if (isDeviceAbove16()) {
            double availableMemory = memoryInfo.availMem;
            double totalMemory = memoryInfo.totalMem;

            percent = (totalMemory - availableMemory) / totalMemory;
        }
        // The used share, truncated toward zero, e.g. a ratio of 0.437 gives 43.
        return (int) (percent * 100);
    }

    /**
     * On API 21 and above this reads the capacity percentage directly. Below that it returns the
     * broadcast-derived field, which stays -1 until the receiver has run.
     */
    private int getBatteryLevel() {
        int battery;
        if (isDeviceAbove21()) {
            BatteryManager bm = (BatteryManager) getContext().getSystemService(
                    Context.BATTERY_SERVICE);
            battery = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else
            battery = batteryLevel;

        return battery;
    }

    /**
     * @return percent
     */
    private int getDiskUsage() {
        // Measures the data partition: API 18 and above use the long getters, and older versions
        // use the int ones.
        double percent;
        File data = Environment.getDataDirectory();
        StatFs stat = new StatFs(data.getAbsolutePath());

        if (isDeviceAbove18()) {
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            long sdAvailBlockSize = blockSize;
            long sdAvailBlocks;

            double total = totalBlocks * (double) sdAvailBlockSize;
            StatFs sdStat = new StatFs(data.getPath());
            sdAvailBlocks = sdStat.getAvailableBlocksLong();
            double available = sdAvailBlocks * (double) sdAvailBlockSize;
            // Used blocks as a percentage of total blocks, e.g. 2,000,000 available of 8,000,000
            // gives 75. This is truncated when returned.
            percent = ((total - available) / total) * 100d;
        } else {
            int blockSize = stat.getBlockSize();
            int totalBlocks = stat.getBlockCount();
            int sdAvailBlockSize = blockSize;
            int sdAvailBlocks;

            // multiply as double so large partitions do not overflow int
            double total = totalBlocks * (double) sdAvailBlockSize;
            StatFs sdStat = new StatFs(data.getPath());
            sdAvailBlocks = sdStat.getAvailableBlocks();
            double available = sdAvailBlocks * (double) sdAvailBlockSize;
            percent = ((total - available) / total) * 100d;
        }

        return (int) percent;
    }

    /**
     * Only the four percentage types go through the thresholds; any other type is rated NORMAL.
     */
    private SystemInfo.SystemInfoHealth getInfoColorLevel(SystemInfoType systemInfoType, int value) {

        switch (systemInfoType) {

            case CPU:
                return GetStatus(mContext, value, true);

            case MEMORY:
                return GetStatus(mContext, value, true);

            case BATTERY:
                return GetStatus(mContext, value, false);

            case DISK:
                return GetStatus(mContext, value, true);
        }
        return SystemInfo.SystemInfoHealth.NORMAL;
    }

    private static SystemInfo.SystemInfoHealth GetStatus(Context context,
                                                         int value, boolean highIsBad) {

        // Thresholds shared by all percentage rows are under 15, 15 to 74, and 75 or more, with
        // highIsBad deciding which end is BAD. For example, a value of 80 is BAD for memory but
        // GOOD for battery.
        if (value < 15)
            return highIsBad ? SystemInfo.SystemInfoHealth.GOOD :
                    SystemInfo.SystemInfoHealth.BAD;

        else if (value >= 15 && value < 75)
            return SystemInfo.SystemInfoHealth.NORMAL;

        else
            return highIsBad ? SystemInfo.SystemInfoHealth.BAD :
                    SystemInfo.SystemInfoHealth.GOOD;

    }

    /**
     * These version checks compare raw API levels.
     */
    private static boolean isDeviceAbove16() {
        return android.os.Build.VERSION.SDK_INT >= 16;
    }

    private static boolean isDeviceAbove18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private static boolean isDeviceAbove21() {
        return Build.VERSION.SDK_INT >= 21;
    }

}
