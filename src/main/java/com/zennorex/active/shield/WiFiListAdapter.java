/*
 * The adapter owns its list; updateData replaces its contents, and the caller then notifies. Each
 * bound row shows one WiFi entry's name, MAC address and open or secured label. Every row's click
 * calls the same listener method, whichever network was tapped.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.model.WiFi;

import java.util.ArrayList;

/**
 * Rows of nearby Wi-Fi networks: name, MAC address and whether the network is open. Tapping a row
 * asks the listener to open the Wi-Fi settings.
 */
public class WiFiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to read the security label strings.
     */
    private Context mContext;
    /**
     * Called from any row click, so it must be non-null by the time rows are shown.
     */
    private Listener mListener;
    private ArrayList<WiFi> data;

    public WiFiListAdapter(Context context, Listener listener) {
        mContext = context;
        mListener = listener;
        // Starts empty, so the count is 0 until the first updateData.
        data = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list. Callers must call notifyDataSetChanged
     * afterwards.
     */
    public void updateData(ArrayList<WiFi> wiFis) {
        // Clearing and then adding fills the adapter's own list, so later changes to the caller's
        // list do not affect it. A null argument makes addAll throw NullPointerException after the
        // clear.
        data.clear();
        data.addAll(wiFis);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wifi_list_row, parent, false);
        return new WiFiViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only makes WiFiViewHolder.
        WiFiViewHolder wiFiViewHolder = (WiFiViewHolder) holder;
        WiFi wiFi = data.get(position);
        wiFiViewHolder.ssid.setText(wiFi.getSsid());
        wiFiViewHolder.macAddress.setText(wiFi.getMacAddress());
        // isOpen true shows R.string.unsecure_wifi; false shows R.string.secured_wifi.
        wiFiViewHolder.security.setText(mContext.getResources().getString(
                wiFi.isOpen() ? R.string.unsecure_wifi : R.string.secured_wifi));
        // Set on every bind, which replaces the listener left on a recycled row.
        wiFiViewHolder.itemView.setOnClickListener(v -> mListener.openWiFiSettings());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private static class WiFiViewHolder extends RecyclerView.ViewHolder {

        TextView ssid;
        TextView macAddress;
        TextView security;

        WiFiViewHolder(View view) {
            super(view);
            ssid = view.findViewById(R.id.wifi_ssid);
            macAddress = view.findViewById(R.id.wifi_mac_address);
            security = view.findViewById(R.id.wifi_security);
        }
    }

    public interface Listener {
        void openWiFiSettings();
    }
}
