/*
 * Keeps its own list of SystemInfo entries, which updateData replaces as a whole; the caller must
 * then call notifyDataSetChanged, as SystemInformationActivity does. onCreateViewHolder inflates
 * one row layout and caches its views in a holder, and onBindViewHolder fills that holder from the
 * entry at the position and shades it by parity.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.system.SystemInfo;

import java.util.ArrayList;

/**
 *         This adapter is responsible for showing the SystemInformation
 *         as rows of label and status text.
 *         It is used in SystemInformationActivity to display system information.
 * */

public class SystemInformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Created empty in the constructor and only ever cleared and refilled, so the list reference
     * never changes.
     */
    private ArrayList<SystemInfo> data;

    public SystemInformationAdapter(Context context) {
        mContext = context;
        data = new ArrayList<>();
    }

    /**
     * Copies the entries rather than keeping the caller's list, so later changes to that list do
     * not reach the adapter; a null argument makes addAll throw.
     */
    public void updateData(ArrayList<SystemInfo> systemInfos) {
        data.clear();
        data.addAll(systemInfos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself; there is one
        // view type, so viewType is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.system_info_row, parent, false);
        return new SystemInformationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SystemInformationViewHolder sivHolder = (SystemInformationViewHolder)holder;
        sivHolder.systemInfoName.setText(data.get(position).getLabel());
        sivHolder.systemInfoValue.setText(data.get(position).getStatusText());
        // Position 0 gets the row color, 1 white, 2 the row color again; both branches set a color
        // because a recycled holder keeps its previous background.
        if (position % 2 == 0) {
            sivHolder.container.setBackgroundColor(mContext.getResources().getColor(R.color.app_security_row_color));
        } else {
            sivHolder.container.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        if (data != null) {
            return data.size();
        }
        return 0;
    }

    /**
     * Looks up the three views once per inflated row so binding does no findViewById calls.
     */
    private static class SystemInformationViewHolder extends RecyclerView.ViewHolder {

        View container;
        TextView systemInfoName;
        TextView systemInfoValue;

        SystemInformationViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.system_info_row_container);
            systemInfoName = view.findViewById(R.id.system_info_name);
            systemInfoValue = view.findViewById(R.id.system_info_value);
        }
    }
}
