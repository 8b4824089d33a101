/*
 * Shows one row per GeoFirewallModel with the country name, flag bitmap and consumption text.
 * setData copies the entries into the adapter's own list without notifying, so the caller must
 * call a notify method afterwards. Each row has a switch that the holder looks up, but binding
 * neither sets it nor listens to it.
 */
package com.zennorex.active.shield.dlp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.R;

import java.util.ArrayList;

public class GeoFirewallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Created once in the constructor and never replaced, only cleared and refilled.
     */
    private ArrayList<GeoFirewallModel> mData;
    private Context mContext;

    public GeoFirewallAdapter(Context context){
        this.mContext = context;
        this.mData = new ArrayList<>();
    }

    /**
     * The parameter has the field's name, so this.mData is the field and mData is the caller's
     * list. The elements are copied, not the list.
     */
    public void setData(ArrayList<GeoFirewallModel> mData){
        this.mData.clear();
        this.mData.addAll(mData);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.geo_firewall_row, parent, false);
        return new GeoFirewallAdapter.GeoFirewallAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        GeoFirewallAdapter.GeoFirewallAdapterViewHolder geoFirewallAdapterViewHolder = (GeoFirewallAdapter.GeoFirewallAdapterViewHolder) holder;
        geoFirewallAdapterViewHolder.mCountryName.setText(mData.get(position).getCountryName());
        geoFirewallAdapterViewHolder.mCountryFlag.setImageBitmap(mData.get(position).getCountryFlag());
        geoFirewallAdapterViewHolder.mCountryConsumption.setText(mData.get(position).getCountryConsumption());

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's views once per holder, so binding doesn't search the view tree each time.
     */
    private static class GeoFirewallAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView mCountryName;
        ImageView mCountryFlag;
        TextView mCountryConsumption;

        Switch mCountrySwitch;

        GeoFirewallAdapterViewHolder(View itemView) {
            super(itemView);
            mCountryFlag = itemView.findViewById(R.id.firewall_country_flag);
            mCountryName = itemView.findViewById(R.id.firewall_country_name);
            mCountryConsumption  = itemView.findViewById(R.id.firewall_data_consumption_size_geo);
            mCountrySwitch = itemView.findViewById(R.id.firewall_geo_switch_);
        }
    }
}
