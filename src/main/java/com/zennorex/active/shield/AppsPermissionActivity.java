/*
 * Hosts AppsPermissionActivityFragment in apps_permission_content under an app-bar toolbar, adding
 * the fragment on first creation only, and handles the up arrow as a back press.
 */
package com.zennorex.active.shield;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * App permission summary screen: a toolbar with an up button over AppsPermissionActivityFragment.
 */
public class AppsPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_permission);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the framework restores the fragment itself.
        if (savedInstanceState == null) {
            // getFragmentManager is the platform manager, not the support one, so the fragment
            // must be an android.app.Fragment.
            getFragmentManager().beginTransaction()
                    .add(R.id.apps_permission_content, new AppsPermissionActivityFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true consumes the item; other items go to the default handling.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
