// Stand-in for Samsung Knox SDK's android.app.enterprise.ApplicationPolicy (vendor SDK, not served): a
// device that keeps the app-installation blacklist it is given, and uninstalls through PackageInstaller.
package android.app.enterprise;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApplicationPolicy {
    public static final String ACTION_UNINSTALL_RESULT = "android.app.enterprise.action.UNINSTALL_RESULT";

    private final Context context;
    private final Set<String> blacklist = new LinkedHashSet<>();

    ApplicationPolicy(Context context) {
        this.context = context;
    }

    public synchronized boolean addAppPackageNameToBlackList(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        blacklist.add(packageName);
        return true;
    }

    public synchronized boolean removeAppPackageNameFromBlackList(String packageName) {
        return blacklist.remove(packageName);
    }

    /** Empties the package lists this administrator set. */
    public synchronized boolean clearAppPackageNameFromList() {
        blacklist.clear();
        return true;
    }

    /** A copy of the blacklist, one AppControlInfo for this (the only) administrator. */
    public synchronized List<AppControlInfo> getAppPackageNamesAllBlackLists() {
        List<AppControlInfo> lists = new ArrayList<>();
        if (!blacklist.isEmpty()) {
            AppControlInfo info = new AppControlInfo();
            info.entries = new ArrayList<>(blacklist);
            lists.add(info);
        }
        return lists;
    }

    /** Uninstalls silently as an enterprise administrator may; app data is not kept either way. */
    public boolean uninstallApplication(String packageName, boolean keepDataAndCache) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent result = new Intent(ACTION_UNINSTALL_RESULT).setPackage(context.getPackageName());
        PendingIntent pending = PendingIntent.getBroadcast(context, packageName.hashCode(), result,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        context.getPackageManager().getPackageInstaller().uninstall(packageName, pending.getIntentSender());
        return true;
    }
}
