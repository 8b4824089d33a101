/*
 * Fills the two about-screen text views from string resources and the build's version values, and
 * treats the toolbar's up arrow as a back press.
 */
package com.zennorex.active.shield;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * About screen: the app name and the version of this build.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView appName = (TextView) findViewById(R.id.about_app_name);
        TextView version = (TextView) findViewById(R.id.about_version);
        appName.setText(getResources().getString(R.string.app_name));
        // BuildConfig.VERSION_NAME and VERSION_CODE are the format arguments of the about_version
        // string, in that order.
        version.setText(getResources().getString(R.string.about_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts as back and returns to the previous screen rather than opening a parent;
            // returning true marks the item as handled.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
