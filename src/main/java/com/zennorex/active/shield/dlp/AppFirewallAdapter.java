/*
 * Shows one row per Firewall entry in a RecyclerView, with the app name, icon, package name and an
 * on/off switch, and reports switch changes to a Listener. setData copies the given entries into
 * the adapter's own list, and the caller must notify the adapter afterwards for rows to redraw.
 * When the user flips a switch, the entry's status is changed in place and the same entry is
 * handed to saveAppFirewall.
 */
package com.zennorex.active.shield.dlp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.model.Firewall;

import java.util.ArrayList;

public class AppFirewallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Created once and never replaced, only cleared and refilled. getData returns this same
     * object, so changes made through it show up in the rows.
     */
    private ArrayList<Firewall> mData = new ArrayList<>();
    private Listener mListener;

    public AppFirewallAdapter(Listener listener){
        this.mListener = listener;
    }

    /**
     * Copies the elements rather than keeping the caller's list, so later changes to that list
     * don't reach the rows. It does not notify the adapter.
     */
    public void setData(ArrayList<Firewall> data){
        mData.clear();
        mData.addAll(data);
    }

    public ArrayList<Firewall> getData(){
        return mData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firewall_app_row, parent, false);
        return new AppFirewallAdapter.AppFirewallAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        AppFirewallAdapter.AppFirewallAdapterViewHolder appFirewallAdapterViewHolder = (AppFirewallAdapter.AppFirewallAdapterViewHolder) holder;
        appFirewallAdapterViewHolder.mAppName.setText(mData.get(position).getAppName());
        appFirewallAdapterViewHolder.mIcon.setImageBitmap(mData.get(position).getAppIcon());
        appFirewallAdapterViewHolder.mSwitch.setChecked(mData.get(position).isStatus());
        // The field named for consumption shows the package name here.
        appFirewallAdapterViewHolder.mConsumption.setText(mData.get(position).getAppPackageName());

        if(mData.get(position).isStatus()){
            appFirewallAdapterViewHolder.mSwitch.setChecked(true);
        }else{
            appFirewallAdapterViewHolder.mSwitch.setChecked(false);
        }

        appFirewallAdapterViewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A recycled switch still carries the listener from its previous binding, so
                // setChecked above fires it with the new item's status. That listener reads the
                // holder's new position, finds that the status already matches, and saves nothing.
                // Only a real change by the user gets past this check.
                if(isChecked != mData.get(appFirewallAdapterViewHolder.getAdapterPosition()).isStatus()){
                    mData.get(appFirewallAdapterViewHolder.getAdapterPosition()).setStatus(isChecked);
                    // The entry passed on is the same object held in mData, already updated.
                    mListener.saveAppFirewall(mData.get(appFirewallAdapterViewHolder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the row's four views once, so binding doesn't search the view tree on every scroll.
     */
    private static class AppFirewallAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView mAppName;
        ImageView mIcon;
        TextView mConsumption;

        Switch mSwitch;

        AppFirewallAdapterViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.firewall_app_icon_);
            mAppName = itemView.findViewById(R.id.firewall_name_app_);
            mConsumption  = itemView.findViewById(R.id.firewall_data_consumption_size);
            mSwitch = itemView.findViewById(R.id.firewall_switch_);
        }
    }

    /**
     * Implemented by the owner to store an entry after its switch changes. It is called on the UI
     * thread from the switch callback.
     */
    public interface Listener{
        void saveAppFirewall(Firewall firewall);
    }
}
