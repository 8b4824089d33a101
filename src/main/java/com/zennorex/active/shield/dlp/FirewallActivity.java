/*
 * Hosts the firewall screen: a toolbar with an up button and a ViewPager of three fragments,
 * titled IP, App and Geo in that order. setupViewPager fills the pager's adapter before the
 * TabLayout is linked, and the tabs take their titles from that adapter.
 */
package com.zennorex.active.shield.dlp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.zennorex.active.shield.R;
import com.google.android.material.tabs.TabLayout;

public class FirewallActivity extends AppCompatActivity {

    ViewPagerAdapter mViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firewall);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Firewall");
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar set on the line before, so it is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewPager mViewPager = (ViewPager)findViewById(R.id.firewall_pager);
        setupViewPager(mViewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.firewall_tab);
        // Reads titles from the pager's adapter, so it must come after setupViewPager.
        tabLayout.setupWithViewPager(mViewPager);


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow just finishes this activity; the call below still runs.
        if ( id == android.R.id.home) {
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupViewPager(ViewPager mViewPager){
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPagerAdapter.addFrag(IpFilterFragment.newInstance(), "IP");
        mViewPagerAdapter.addFrag(AppFirewallFragment.newInstance(), "App");
        mViewPagerAdapter.addFrag(GeoFilterFragment.newInstance("", ""), "Geo");
        mViewPager.setAdapter(mViewPagerAdapter);
    }
}
