/*
 * Binds firewall entries to rows showing app icon, name, IP and an on/off switch, and reports
 * switch changes to a Listener. The fragment fills it through setData and then notifies it. When
 * the user flips a switch to a state that differs from the stored entry, the adapter updates that
 * entry in place and passes it to Listener.saveIpFirewall. The Firewall objects are shared with
 * the caller, so the change is visible wherever they are held.
 */
package com.zennorex.active.shield.dlp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.model.Firewall;

import java.util.ArrayList;

public class IpFirewallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * setData copies references into this list, so later changes to the caller's list do not alter
     * the rows, but the Firewall objects themselves are shared.
     */
    private ArrayList<Firewall> mData = new ArrayList<>();
    private Listener mListener;

    public IpFirewallAdapter(Listener listener) {
        mListener = listener;
    }

    /**
     * Replaces all rows without notifying the view; callers must call notifyDataSetChanged
     * afterwards, as the fragment does.
     */
    public void setData(ArrayList<Firewall> firewalls) {
        mData.clear();
        mData.addAll(firewalls);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ip_filter_raw, parent, false);
        IpFirewallAdapterViewHolder viewHolder = new IpFirewallAdapterViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final IpFirewallAdapterViewHolder ipFirewallAdapterViewHolder = (IpFirewallAdapterViewHolder) holder;
        ipFirewallAdapterViewHolder.icon.setImageBitmap(mData.get(position).getAppIcon());
        ipFirewallAdapterViewHolder.appName.setText(mData.get(position).getAppName());
        ipFirewallAdapterViewHolder.ip.setText(mData.get(position).getIp());
        // setChecked runs while the listener from the holder's previous bind is still attached, so
        // that old listener may fire here.
        if (mData.get(position).isStatus()) {
               ipFirewallAdapterViewHolder.ipSwitch.setChecked(true);
        } else {
            ipFirewallAdapterViewHolder.ipSwitch.setChecked(false);
        }
        ipFirewallAdapterViewHolder.ipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the switch changes, not captured at bind time. The
                // comparison with the stored status stops a rebind's setChecked, which matches the
                // entry, from triggering a save.
                if (isChecked != mData.get(ipFirewallAdapterViewHolder.getAdapterPosition()).isStatus()) {
                    mData.get(ipFirewallAdapterViewHolder.getAdapterPosition()).setStatus(isChecked);
                    mListener.saveIpFirewall(mData.get(ipFirewallAdapterViewHolder.getAdapterPosition()));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }



    private static class IpFirewallAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView ip;
        TextView appName;
        ImageView icon;
        Switch ipSwitch;

        IpFirewallAdapterViewHolder(View v) {
            super(v);
            ip =  v.findViewById(R.id.ip_);
            appName = v.findViewById(R.id.ip_app_name);
            icon = v.findViewById(R.id.ip_app_icon);
            ipSwitch = v.findViewById(R.id.firewall_ip_switch_);
        }
    }

    public interface Listener {
        public void saveIpFirewall(Firewall data);
    }
}
