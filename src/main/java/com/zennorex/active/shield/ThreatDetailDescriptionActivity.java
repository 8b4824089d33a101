/*
 * Shows one threat and opens the screen that removes it. onCreate reads the extras once and fills
 * the views, keeping only the action and package name in fields for later. The button's label
 * comes from the "action_description" extra, or from getActionLabel when that is empty. A click
 * runs takeAction, which maps the same action to a Settings or uninstall intent and starts it. A
 * missing handler is logged rather than crashing.
 */
package com.zennorex.active.shield;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zennorex.active.shield.model.ActiveShieldEvent;
import com.zennorex.active.shield.model.ActiveShieldRisk;
import com.calveria.log.KLog;

/**
 * Details of one threat, opened from ThreatDetailsActivity.threatDetails: its title, date, the
 * vulnerability text, the app icon for app threats, and a button that opens the remedy named by
 * the "action" extra. The toolbar takes the color of the device risk.
 */
public class ThreatDetailDescriptionActivity extends AppCompatActivity {

    /**
     * Read by takeAction at click time. It is null when the extra is absent: the label then falls
     * back to the disconnect text, and a click opens nothing.
     */
    private String mAction;
    /**
     * Used only by the "uninstall" branch of takeAction, to build the "package:" URI.
     */
    private String mPackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threat_detail_description);

        // The extra keys are the ones ThreatDetailsActivity.threatDetails puts.
        Intent intent = getIntent();
        String date = intent.getStringExtra("date");
        String title = intent.getStringExtra("title");
        String vulnerability = intent.getStringExtra("vulnerability");
        mAction = intent.getStringExtra("action");
        String actionDescription = intent.getStringExtra("action_description");
        mPackageName = intent.getStringExtra("package_name");
        // Used here only for the debug log below.
        ActiveShieldEvent event = intent.getParcelableExtra("threat");
        Bitmap icon = intent.getParcelableExtra("icon");
        // The cast accepts null, so a missing extra gives a null risk.
        ActiveShieldRisk risk = (ActiveShieldRisk) intent.getSerializableExtra("risk");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // There is no else branch: a null risk, or any value outside these three, leaves the
        // toolbar with its layout background.
        if (risk == ActiveShieldRisk.LOW) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.low_trust_card_color_dark));
        } else if (risk == ActiveShieldRisk.MEDIUM) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.medium_trust_card_color_dark));
        } else if (risk == ActiveShieldRisk.HIGH) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.high_trust_card_color_dark));
        }

        ImageView threatIcon = (ImageView) findViewById(R.id.threat_description_icon);
        TextView threatTitle = (TextView) findViewById(R.id.threat_description_title);
        TextView threatDate = (TextView) findViewById(R.id.threat_description_date);
        TextView threatText = (TextView) findViewById(R.id.threat_description_text);
        Button threatAction = (Button) findViewById(R.id.threat_description_action);

        threatTitle.setText(title);
        threatDate.setText(date);
        threatText.setText(vulnerability);
        // Only app threats carry an icon.
        if (icon != null) {
            threatIcon.setImageBitmap(icon);
        } else {
            // GONE rather than INVISIBLE, so the missing icon takes no space.
            threatIcon.setVisibility(View.GONE);
        }
        if (event != null) {
            KLog.d("threat details of " + event.getEventType());
        }

        // TextUtils.isEmpty is true for both null and "", so either falls back to the default
        // label. For example, no description with action "about_device" shows R.string.update.
        threatAction.setText(TextUtils.isEmpty(actionDescription) ? getActionLabel(mAction) : actionDescription);
        // The lambda reads mAction when clicked, not when set.
        threatAction.setOnClickListener(v -> takeAction());
    }

    /**
     * Button label for an action when the starter gave no description.
     */
    private String getActionLabel(String action) {
        // Each comparison calls equals on the literal, so a null action matches no branch and gets
        // the default label.
        if ("uninstall".equals(action)) {
            return getResources().getString(R.string.uninstall);
        } else if ("airplane_mode".equals(action)) {
            return getResources().getString(R.string.airplane_mode);
        } else if ("dev_mod_settings".equals(action) || "unknown_source_install_oreo".equals(action)) {
            return getResources().getString(R.string.disable);
        } else if ("about_device".equals(action)) {
            return getResources().getString(R.string.update);
        } else if ("security_settings".equals(action)) {
            return getResources().getString(R.string.security_settings);
        }
        // Default for "disconnect_wifi", for any unlisted action, and for null.
        return getResources().getString(R.string.disconnect);
    }

    /**
     * Opens the screen where the user removes the threat. The Settings screens are the ones
     * ShowThreatsFragment opens for the same threats.
     */
    private void takeAction() {
        // Stays null when mAction matches no branch.
        Intent intent = null;
        if ("uninstall".equals(mAction)) {
            // Device threats sharing this action (root) carry no package, so there is no app to
            // remove.
            if (mPackageName == null) {
                return;
            }
            // Below API 26 (Android 8.0), the intent asks the package installer to uninstall
            // directly. From 26 on, it opens the app's info screen, where the user uninstalls.
            if (Build.VERSION.SDK_INT < 26) {
                intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + mPackageName));
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + mPackageName));
            }
        } else if ("security_settings".equals(mAction)) {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        } else if ("dev_mod_settings".equals(mAction)) {
            intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        } else if ("about_device".equals(mAction)) {
            intent = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        } else if ("unknown_source_install_oreo".equals(mAction)) {
            intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        } else if ("airplane_mode".equals(mAction)) {
            intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        } else if ("disconnect_wifi".equals(mAction)) {
            intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        }
        // An unknown or null action ends here, with nothing started.
        if (intent == null) {
            return;
        }
        // startActivity throws ActivityNotFoundException when no installed activity handles the
        // intent. It is caught and logged so the click does not crash the screen.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            KLog.e(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id of the up arrow that onCreate enabled on the action bar.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        // Any other item gets the default handling.
        return super.onOptionsItemSelected(item);
    }
}
