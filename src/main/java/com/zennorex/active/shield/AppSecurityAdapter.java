/*
 * Renders the app security list with one header row at position 0 and one row per app after it.
 * Position p maps to apps[p - 1]. update fills the rows from an AppSecurityStatus. Each row's
 * label, colour and indicator come from the first status list that contains the app, checked in
 * this order: malicious, suspicious, blacklisted, unknown source, then safe. Severities come from
 * the Shield policy. A tap on a row is passed to the Listener only when the app is in the
 * malicious list.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.engine.model.App;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.system.AppSecurityStatus;

import java.util.ArrayList;

public class AppSecurityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Null until the first update; getItemCount reports 0 while it is null.
     */
    private AppSecurityStatus mAppSecurityStatus;
    /**
     * Apps in display order, without the header. Filled only by update.
     */
    private ArrayList<App> apps;
    private Listener mListener;

    public interface Listener {
        public void maliciousAppSelected(App app);
    }

    /**
     * Binds nothing; the header layout is static.
     */
    private static class AppSecurityHeader extends RecyclerView.ViewHolder {
        AppSecurityHeader(View itemView) {
            super(itemView);
        }
    }

    private static class AppSecurityViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView mAppName;
        TextView mAppSize;
        View status;
        TextView mStatusText;
        TextView maliciousIndicator;

        AppSecurityViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.application_security_container);
            maliciousIndicator = itemView.findViewById(R.id.malicious_indicator);
            mAppName = itemView.findViewById(R.id.app_sec_name);
            mAppSize = itemView.findViewById(R.id.app_sec_data_size);
            status = itemView.findViewById(R.id.circle_status);
            mStatusText = itemView.findViewById(R.id.safety_status_label);
        }
    }

    public AppSecurityAdapter(Context mContext, AppSecurityStatus mAppSecurityStatus, Listener listener) {
        this.mContext = mContext;
        this.mAppSecurityStatus = mAppSecurityStatus;
        this.apps = new ArrayList<App>();
        this.mListener = listener;
    }

    /**
     * Does not notify the RecyclerView, so the caller must call notifyDataSetChanged afterwards.
     * In filtered mode the malicious, blacklisted and suspicious lists are appended in that order,
     * with no duplicate removal. An app in two of those lists appears twice.
     */
    public void update(AppSecurityStatus appSecurityStatus, boolean showAllApps) {
        this.mAppSecurityStatus = appSecurityStatus;
        apps.clear();
        if (showAllApps) {
            apps.addAll(appSecurityStatus.getApps());
        } else {
            apps.addAll(appSecurityStatus.getMaliciousApps());
            apps.addAll(appSecurityStatus.getBlacklistedApps());
            apps.addAll(appSecurityStatus.getSuspiciousApps());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types are the layout resource IDs returned by getItemViewType, so the type is
        // inflated directly.
        if (viewType == R.layout.app_sec_header_row) {
            // Header
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_sec_header_row, parent, false);
            return new AppSecurityHeader(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_status_row, parent, false);
            return new AppSecurityViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) { // First one is always header.
            AppSecurityHeader appSecurityHeader = (AppSecurityHeader) holder;
        } else if (position <= apps.size()) {
            int position1 = position - 1;
            AppSecurityViewHolder appSecurityViewHolder = (AppSecurityViewHolder) holder;
            appSecurityViewHolder.mAppName.setText(apps.get(position1).getName());

            // Membership is tested by building an App from the package name, so the result depends
            // on how App compares instances. Apps in the malicious list take the repackaged-app
            // policy severity.
            if (mAppSecurityStatus.getMaliciousApps().indexOf(new App(apps.get(position1).getPackageName())) != -1) {
                // determine which policy was violated and set the status based on it.
                String severity = Shield.getInstance().getPolicy().getRepackagedApp().severity;
                setStatus(severity, appSecurityViewHolder);
            } else {
                if (mAppSecurityStatus.getSuspiciousApps().indexOf(new App(apps.get(position1).getPackageName())) != -1) {
                    // Apps in the suspicious list take the malicious-app policy severity.
                    String severity = Shield.getInstance().getPolicy().getMaliciousApp().severity;
                    setStatus(severity, appSecurityViewHolder);
                } else {
                    if (mAppSecurityStatus.getBlacklistedApps().indexOf(new App(apps.get(position1).getPackageName())) != -1) {
                        // Blacklisted apps always show the blacklisted label in yellow, whatever
                        // the policy says.
                        appSecurityViewHolder.mStatusText.setText(mContext.getResources().getString(R.string.blacklisted_app));
                        appSecurityViewHolder.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.yellow_circle));
                        appSecurityViewHolder.maliciousIndicator.setVisibility(View.VISIBLE);
                        appSecurityViewHolder.maliciousIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.medium_trust_card_color_dark));
                    } else {
                        if (mAppSecurityStatus.getUnknownSourceApps().indexOf(new App(apps.get(position1).getPackageName())) != -1) {
                            String severity = Shield.getInstance().getPolicy().getUnknownSource().severity;
                            setStatus(severity, appSecurityViewHolder);
                        } else {
                            // Apps in no status list are shown as safe with the indicator hidden.
                            appSecurityViewHolder.mStatusText.setText(mContext.getResources().getString(R.string.safe));
                            appSecurityViewHolder.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.green_circle));
                            appSecurityViewHolder.maliciousIndicator.setVisibility(View.INVISIBLE);
                            appSecurityViewHolder.maliciousIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.high_trust_card_color_dark));
                        }
                    }
                }
            }
            // Rows alternate colours by app index: index 0 uses the tinted row colour, index 1
            // white, and so on.
            if (position1 % 2 == 0) {
                appSecurityViewHolder.container.setBackgroundColor(mContext.getResources().getColor(R.color.app_security_row_color));
            } else {
                appSecurityViewHolder.container.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
            }

            appSecurityViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row's current adapter position at click time, minus one for the
                    // header, so it reflects any moves since binding.
                    int position = appSecurityViewHolder.getAdapterPosition() - 1;
                    // Only malicious apps call the listener; taps on other rows do nothing.
                    if (mAppSecurityStatus.getMaliciousApps().indexOf(new App(apps.get(position).getPackageName())) != -1) {
                        mListener.maliciousAppSelected(apps.get(position));
                    }
                }
            });
        }
    }

    /**
     * Compares ignoring case. A null severity or any word other than high, medium or low changes
     * nothing.
     */
    private void setStatus(String severity, AppSecurityViewHolder appSecurityViewHolder) {
        if (severity != null) {
            if (severity.equalsIgnoreCase("high")) {
                setHigh(appSecurityViewHolder);
            } else if (severity.equalsIgnoreCase("medium")) {
                setMedium(appSecurityViewHolder);
            } else if (severity.equalsIgnoreCase("low")) {
                setLow(appSecurityViewHolder);
            }
        }
    }

    /**
     * High severity shows the malicious label, a red circle and a visible indicator.
     */
    private synchronized void setHigh(AppSecurityViewHolder appSecurityViewHolder) {
        appSecurityViewHolder.mStatusText.setText(mContext.getResources().getString(R.string.malicious));
        appSecurityViewHolder.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.red_circle));
        appSecurityViewHolder.maliciousIndicator.setVisibility(View.VISIBLE);
        appSecurityViewHolder.maliciousIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.low_trust_card_color_dark));
    }

    /**
     * Medium severity shows the suspicious label, a yellow circle and a visible indicator.
     */
    private synchronized void setMedium(AppSecurityViewHolder appSecurityViewHolder) {
        appSecurityViewHolder.mStatusText.setText(mContext.getResources().getString(R.string.suspicious));
        appSecurityViewHolder.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.yellow_circle));
        appSecurityViewHolder.maliciousIndicator.setVisibility(View.VISIBLE);
        appSecurityViewHolder.maliciousIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.medium_trust_card_color_dark));
    }

    /**
     * Low severity looks the same as a safe app: green circle, safe label, indicator hidden.
     */
    private synchronized void setLow(AppSecurityViewHolder appSecurityViewHolder) {
        appSecurityViewHolder.mStatusText.setText(mContext.getResources().getString(R.string.safe));
        appSecurityViewHolder.status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.green_circle));
        appSecurityViewHolder.maliciousIndicator.setVisibility(View.INVISIBLE);
        appSecurityViewHolder.maliciousIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.high_trust_card_color_dark));
    }

    @Override
    public int getItemCount() {
        if (this.mAppSecurityStatus == null) {
            return 0;
        }
        // For example, 4 apps give 5 items. An empty list with a loaded status gives 1, the header
        // alone.
        return this.apps.size() + 1; // Because we have header.
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return R.layout.app_sec_header_row;
        }
        return R.layout.app_status_row; // Return app status.
    }
}
