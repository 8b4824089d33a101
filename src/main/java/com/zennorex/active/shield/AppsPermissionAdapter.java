/*
 * Binds a list of AppPermission entries to rows that show the app icon, name, version and a
 * readable summary of dangerous permission groups. The list starts empty and is replaced whole by
 * setData, after which the caller must call notifyDataSetChanged. Each bind loads the icon by
 * package name and builds the summary with GetPermissionString.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.engine.utils.AppIcon;
import com.zennorex.active.shield.model.AppPermission;

import java.util.ArrayList;

public class AppsPermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AppPermission> mAppPermissions;
    private Context mContext;

    AppsPermissionAdapter(Context context) {
        mContext = context;
        mAppPermissions = new ArrayList<>();
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up on the next bind.
     * The list must not be null, since getItemCount calls size on it.
     */
    public void setData(ArrayList<AppPermission> appPermissions) {
        mAppPermissions = appPermissions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_permission_row, parent,
                false);
        return new AppPermissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only creates AppPermissionViewHolder,
        // so this cast holds.
        AppPermissionViewHolder appPermissionViewHolder = (AppPermissionViewHolder) holder;
        // A new AppIcon is created on every bind, and the icon is requested at 150 by 150.
        appPermissionViewHolder.mIcon.setImageBitmap(new AppIcon(mContext)
                .getIcon(mAppPermissions.get(position).getApp().getPackageName(), 150, 150));
        appPermissionViewHolder.mAppName.setText(mAppPermissions.get(position).getApp().getName());
        appPermissionViewHolder.mAppVersion.setText(mAppPermissions.get(position).getApp().getVersionName());
        appPermissionViewHolder.mPermissionInfo.setText(GetPermissionString(mContext, mAppPermissions.get(position)));
    }

    @Override
    public int getItemCount() {
        return mAppPermissions.size();
    }

    /**
     * Appends each granted group's label and ", " in a fixed order, then cuts at the last comma to
     * drop the trailing separator. With labels "SMS" and "Camera" granted, the text ends "SMS,
     * Camera, " before trimming and "SMS, Camera" after. When nothing was appended there is no
     * comma, so the no-dangerous-permission text is returned instead; this test relies on the
     * permissions label itself holding no comma.
     */
    private static String GetPermissionString(Context context, AppPermission appPermission) {
        String permList = context.getString(R.string.permissions) + " = ";
        if (appPermission.hasSMSPermission())
            permList = permList + context.getString(R.string.sms) + ", ";
        if (appPermission.hasContactPermission())
            permList = permList + context.getString(R.string.contact) + ", ";
        if (appPermission.hasMicrophonePermission())
            permList = permList + context.getString(R.string.microphone) + ", ";
        if (appPermission.hasPhonePermission())
            permList = permList + context.getString(R.string.phone) + ", ";
        if (appPermission.hasLocationPermission())
            permList = permList + context.getString(R.string.location) + ", ";
        if (appPermission.hasCalenderPermission())
            permList = permList + context.getString(R.string.calender) + ", ";
        if (appPermission.hasCameraPermission())
            permList = permList + context.getString(R.string.camera) + ", ";
        if (appPermission.hasStoragePermission())
            permList = permList + context.getString(R.string.storage) + ", ";
        if (permList.contains(","))
            permList = permList.substring(0, permList.lastIndexOf(","));
        else permList = context.getString(R.string.no_dangerous_permission);
        return permList;
    }

    /**
     * Looks up the four row views once per inflated row, so binding only sets their content.
     */
    private static class AppPermissionViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mAppName;
        TextView mAppVersion;
        TextView mPermissionInfo;

        AppPermissionViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.app_perm_icon);
            mAppName = itemView.findViewById(R.id.name_app_);
            mAppVersion = itemView.findViewById(R.id.version_app_);
            mPermissionInfo = itemView.findViewById(R.id.permission_info);
        }
    }

}
