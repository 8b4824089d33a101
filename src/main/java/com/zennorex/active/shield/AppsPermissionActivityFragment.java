/*
 * Shows a scrollable list of installed apps with their permissions. onCreate creates the adapter
 * and starts a PermissionAsyncTask, onCreateView attaches that adapter to a RecyclerView, and
 * permissionResult pushes the task's list into it. The adapter exists before the view, so a result
 * that arrives before or after the view is built lands in the same adapter.
 */
package com.zennorex.active.shield;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.model.AppPermission;

import java.util.ArrayList;

public class AppsPermissionActivityFragment extends Fragment implements PermissionAsyncTask.PermissionResultInterface {
    AppsPermissionAdapter mAppsPermissionAdapter;
    RecyclerView mRecyclerView;
    PermissionAsyncTask mPermissionAsyncTask;

    public AppsPermissionActivityFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionAsyncTask = new PermissionAsyncTask(getActivity().getApplicationContext(), this);
        mAppsPermissionAdapter = new AppsPermissionAdapter(getActivity().getApplicationContext());
        // The task starts at creation, before any view exists; the adapter shows an empty list
        // until the result comes in.
        mPermissionAsyncTask.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_apps_permission, container, false);
        mRecyclerView = v.findViewById(R.id.app_permission_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAppsPermissionAdapter);
        return v;
    }

    @Override
    public void permissionResult(boolean result, ArrayList<AppPermission> applicationInfos) {
        // The result flag is not consulted, and setData only swaps the list, so
        // notifyDataSetChanged is needed to redraw the rows.
        mAppsPermissionAdapter.setData(applicationInfos);
        mAppsPermissionAdapter.notifyDataSetChanged();
    }
}
