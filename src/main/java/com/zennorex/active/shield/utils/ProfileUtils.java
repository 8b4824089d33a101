/*
 * Inspects the Android user profiles around the calling app to tell whether it runs in a work
 * profile or in the primary personal user. It also derives a profile identifier from the user
 * serial number and creation time. Work-profile detection walks every installed device-admin
 * receiver and asks DevicePolicyManager whether that receiver's package owns the calling profile.
 * The profile lists come from UserManager, and below Lollipop each profile query returns null or
 * false.
 */
package com.zennorex.active.shield.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Base64;
import android.util.Pair;

import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.List;

public class ProfileUtils
{
    private static List<ComponentName> GetAllDeviceAdmins(final Context context)
    {
        final List<ComponentName> admins = new ArrayList<>();
        final Intent intent = new Intent(android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED, null);
        // Finds receivers in all installed packages that declare the device-admin-enabled action,
        // not only this app's.
        final List<ResolveInfo> pkgs = context.getPackageManager().queryBroadcastReceivers(intent, 0);

        for (final ResolveInfo info : pkgs)
        {
            final ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
            admins.add(name);
        }

        return admins;
    }

    private static boolean IsRunningUnderWorkProfile(final Context context)
    {
        final DevicePolicyManager devicePolicyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        final List<ComponentName> deviceAdmins = GetAllDeviceAdmins(context);
        boolean isProfileOwnerApp = false;

        for (int index = 0; index < deviceAdmins.size(); ++index)
        {
            // isProfileOwnerApp answers for the calling user, so true means the current profile is
            // owned by that admin package. The loop stops at the first owner, and an empty list
            // leaves the result false.
            isProfileOwnerApp = devicePolicyManager.isProfileOwnerApp(deviceAdmins.get(index).getPackageName());

            if (isProfileOwnerApp)
            {
                break;
            }
        }

        return isProfileOwnerApp;
    }

    public static Pair<String, String> GetWorkProfileSerialNumber(Context context)
    {
        Pair<String, String> result = null;

        final UserManager manager = (UserManager)context.getSystemService(Context.USER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final List<UserHandle> profiles = manager.getUserProfiles();

            for (int i = 0; i < profiles.size(); i++)
            {
                // The work-profile test does not depend on i, so a match only needs some running
                // profile plus a profile owner for the caller.
                final boolean isRunning = manager.isUserRunning(profiles.get(i));

                // We want to take only the running profile.
                // If the condition is true, then the device is running under managed profile
                if (isRunning && IsRunningUnderWorkProfile(context))
                {
                    // The identifier is built from the caller's own user handle, not from the
                    // profile at index i. The pair's second element is always empty, and null is
                    // returned when nothing matches.
                    final String deviceId = GetHashedSerialNumberForWorkProfileConfigurations(Process.myUserHandle(), context);
                    result = new Pair<>(deviceId, "");
                    break;
                }
            }
        }

        return result;
    }

    public static boolean IsRunningUnderPersonalProfile(final Context context)
    {
        final UserManager manager = (UserManager)context.getSystemService(Context.USER_SERVICE);
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final List<UserHandle> profiles = manager.getUserProfiles();
            final UserHandle myUserHandle = Process.myUserHandle();

            // A device with a single profile is never treated as personal here, so the result
            // stays false.
            if (profiles.size() >= 2)
            {
                for (int i = 0; i < profiles.size(); i++)
                {
                    if (profiles.get(i).equals(myUserHandle))
                    {
                        // Logs the serial number of the caller's own profile.
                        KLog.d(Long.valueOf(manager.getSerialNumberForUser(profiles.get(i))));

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            // From M on the system-user flag decides; on earlier versions, serial
                            // 0 is taken as the primary user.
                            result = manager.isSystemUser();
                        }
                        else
                        {
                            result = (manager.getSerialNumberForUser(profiles.get(i)) == 0);
                        }
                    }

                    // The result only changes on the caller's own entry, so the break fires right
                    // after that entry when it is the personal one.
                    if (result)
                    {
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static UserHandle GetWorkUserHandler(final Context context)
    {
        final UserManager manager = (UserManager)context.getSystemService(Context.USER_SERVICE);

        // First we only want to run on api above we have a work profile,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            final List<UserHandle> profiles = manager.getUserProfiles();

            for (int i = 0; i < profiles.size(); i++)
            {
                // in case work profile is available the result of the serial number for the current profile will be non zero.
                // So we return that profile.
                if (manager.getSerialNumberForUser(profiles.get(i)) != 0)
                {
                    return profiles.get(i);
                }
            }
        }
        // Returns null below Lollipop or when every listed profile has serial 0.
        return null;
    }

    public static String GetHashedSerialNumberForWorkProfileConfigurations(final UserHandle userHandle, final Context context)
    {
        final UserManager manager = (UserManager)context.getSystemService(Context.USER_SERVICE);
        final StringBuilder builder = new StringBuilder();
        KLog.d("Serial Number --> " + manager.getSerialNumberForUser(userHandle));
        // The serial number, and from M on the creation time, are appended as decimal text with no
        // separator.
        builder.append(manager.getSerialNumberForUser(userHandle));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            KLog.d("Creation Time --> " + manager.getUserCreationTime(userHandle));
            builder.append(manager.getUserCreationTime(userHandle));
        }

        // The result is Base64 of that text rather than a digest, so it can be decoded back:
        // serial 10 and creation time 123 give "10123", encoded as "MTAxMjM=".
        return Base64.encodeToString(builder.toString().getBytes(), Base64.NO_WRAP);
    }
}
