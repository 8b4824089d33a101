package com.zennorex.active.shield.dlp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.policy.DBCountry;
import com.zennorex.active.shield.policy.DBDLPPolicy;
import com.zennorex.active.shield.policy.DBDLPProfile;
import com.calveria.log.KLog;

import java.util.ArrayList;
import java.util.Locale;

import io.realm.Realm;

/**
 * Geo tab of the firewall screen: lists the countries that the stored DLP policy's profiles name,
 * one row per country with the profile it comes from.
 */
public class GeoFilterFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView geoList;
    GeoFirewallAdapter geoFirewallAdapter;

    public GeoFilterFragment() {
    }

    public static GeoFilterFragment newInstance(String param1, String param2) {
        GeoFilterFragment fragment = new GeoFilterFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geo_filter, container, false);
        geoList = (RecyclerView) view.findViewById(R.id.geo_firewall_list);
        geoList.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        geoFirewallAdapter = new GeoFirewallAdapter(getActivity().getApplicationContext());
        geoList.setAdapter(geoFirewallAdapter);

        geoFirewallAdapter.setData(loadCountries());
        geoFirewallAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Reads the country short codes of every profile in the stored DLP policy. No stored policy
     * gives an empty list.
     */
    private ArrayList<GeoFirewallModel> loadCountries() {
        ArrayList<GeoFirewallModel> countries = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        DBDLPPolicy dlpPolicy = realm.where(DBDLPPolicy.class).findFirst();
        if (dlpPolicy != null && dlpPolicy.getProfiles() != null) {
            for (DBDLPProfile profile : dlpPolicy.getProfiles()) {
                if (profile.getCountry() == null) {
                    continue;
                }
                for (DBCountry country : profile.getCountry()) {
                    String name = new Locale("", country.getShortCode()).getDisplayCountry();
                    countries.add(new GeoFirewallModel(name, null, profile.getName()));
                }
            }
        }
        // Values are copied into plain objects before the instance is closed.
        realm.close();
        KLog.d("geo firewall countries " + countries.size());
        return countries;
    }
}
