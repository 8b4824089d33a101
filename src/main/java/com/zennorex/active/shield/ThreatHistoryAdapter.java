/*
 * The view type is the layout resource id itself, so onCreateViewHolder can inflate it directly.
 * An empty list reports one item of the empty-row type; its plain holder is skipped by
 * onBindViewHolder. Otherwise each position binds the pair's first value as the title, and the
 * event's timestamp and state as date and status. The list is shared with the caller, so its
 * changes show only after the caller notifies the adapter.
 */
package com.zennorex.active.shield;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.model.ActiveShieldEvent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Rows of the threat history: the title HistoryFragment made for each event, when it was found,
 * and whether it was resolved or its risk accepted. An empty list shows one empty-state row.
 */
public class ThreatHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to read string resources.
     */
    private Context mContext;
    /**
     * The caller's own list: HistoryFragment appends to it and then notifies this adapter.
     */
    private ArrayList<Pair<String, ActiveShieldEvent>> mList;

    public ThreatHistoryAdapter(Context context, ArrayList<Pair<String, ActiveShieldEvent>> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, not on the position. With an empty
        // list, position 0 is the only one.
        return mList.isEmpty() ? R.layout.threat_history_empty_row : R.layout.threat_history_row;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.threat_history_empty_row) {
            // RecyclerView.ViewHolder is abstract, so the empty row gets an empty anonymous
            // subclass.
            return new RecyclerView.ViewHolder(v) {
            };
        }
        return new ThreatHistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty-state row has nothing to bind. Returning here also avoids calling mList.get on
        // an empty list.
        if (!(holder instanceof ThreatHistoryViewHolder)) {
            return;
        }
        ThreatHistoryViewHolder historyHolder = (ThreatHistoryViewHolder) holder;
        ActiveShieldEvent event = mList.get(position).second;
        // Dates and times in the device's default locale and style.
        DateFormat formatter = DateFormat.getDateTimeInstance();

        historyHolder.title.setText(mList.get(position).first);
        // Date(long) takes milliseconds since the epoch.
        historyHolder.date.setText(formatter.format(new Date(event.getTimestamp())));
        // A resolved date wins over suppression. An event that is both resolved and suppressed
        // shows "resolved" with its date.
        if (event.getResolvedDate() != null) {
            historyHolder.status.setText(mContext.getResources().getString(R.string.threat_resolved,
                    formatter.format(event.getResolvedDate())));
        } else if (event.isSuppressed()) {
            historyHolder.status.setText(mContext.getResources().getString(R.string.risk_accepted));
        } else {
            historyHolder.status.setText(mContext.getResources().getString(R.string.threat_active));
        }
    }

    @Override
    public int getItemCount() {
        // One row for the empty state.
        return mList.isEmpty() ? 1 : mList.size();
    }

    /**
     * Finds the three text views once per inflated row so that binding does not search again.
     */
    private static class ThreatHistoryViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView date;
        TextView status;

        ThreatHistoryViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.threat_history_title);
            date = view.findViewById(R.id.threat_history_date);
            status = view.findViewById(R.id.threat_history_status);
        }
    }
}
