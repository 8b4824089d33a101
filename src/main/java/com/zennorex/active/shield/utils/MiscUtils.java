/*
 * Hands a log archive to whatever app handles ACTION_SEND, pre-filled as a support email with the
 * file attached through a FileProvider content URI.
 */
package com.zennorex.active.shield.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zennorex.active.shield.R;
import com.calveria.log.KLog;

import java.io.File;

public class MiscUtils
{
    public static void EmailLogs(Activity currentActivity, File logs)
    {
        try
        {
            // The authority comes from a string resource and must match a FileProvider whose
            // configured paths cover the file, or getUriForFile throws. Only
            // ActivityNotFoundException is caught below.
            final Uri logsURI = FileProvider.getUriForFile(currentActivity, currentActivity.getResources().getString(R.string.as_file_provider), logs);

            final Intent intent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI without needing its own storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "[Android] Device Support Logs");
            intent.putExtra(Intent.EXTRA_STREAM, logsURI);
            // If no app handles the intent, the catch logs the failure and shows a toast instead.
            currentActivity.startActivity(intent);
        }
        catch (ActivityNotFoundException ae)
        {
            KLog.e(ae);

            if (currentActivity != null)
            {
                Toast.makeText(currentActivity.getApplicationContext(), "No handler to send support logs found!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
