package com.zennorex.active.shield;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zennorex.active.shield.privacy.PrivacyPolicy;
import com.zennorex.active.shield.setup.CompanyInfo;

/**
 * Shows the company's privacy policy as PrivacyPolicy last saved it from the company server, and
 * marks it shown so HomeActivity does not open it by itself again.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView privacyPolicyView = (WebView) findViewById(R.id.privacy_policy_view);
        PrivacyPolicy privacyPolicy = new PrivacyPolicy(getApplicationContext(),
                CompanyInfo.getCompanyServerAddress(getApplicationContext()));
        String text = privacyPolicy.getPrivacyPolicy();
        // The policy is saved as HTML.
        if (!TextUtils.isEmpty(text)) {
            privacyPolicyView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
            privacyPolicy.setPrivacyPolicyShown();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
