/*
 * Runs all three upload commands on one activated device and checks the objects the local company
 * server then holds. The test builds its own environment and installs a package whose source path
 * points to a small file in the cache directory. It then pushes the three commands without
 * settling and polls until three objects exist, each keyed by the bucket named in its message and
 * the device UUID.
 */
package com.zennorex.active.shield.fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.firebase.messaging.RemoteMessage;
import com.zennorex.active.shield.AppStart;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;

import companyserver.CompanyServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On an activated device the upload commands send the app's log, its app list and an APK to the S3 bucket named. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @After
    public void tearDown() {
        CompanyServer.stop();
    }

    /**
     * Unlike RemoteCommandTest's push, the "event" key comes from the pairs and nothing settles
     * here, so the test waits once for all three uploads.
     */
    private static void push(String... pairs) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("server@fcm.example");
        for (int i = 0; i < pairs.length; i += 2) message.addData(pairs[i], pairs[i + 1]);
        Robolectric.buildService(ActiveShieldMessagingServiceService.class).create().get()
                .onMessageReceived(message.build());
    }

    @Test
    public void uploadCommandsReachS3() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.SERVICES.clear();
        AppStart.device();
        CompanyServer.start(0);
        CompanyServer.startTls(443);
        AppStart.installProviders();
        CompanyInfo.SetCompanyServerAddress(app, CompanyServer.url(), "alice@corp.example");
        File apk = new File(app.getCacheDir(), "side.apk");
        Files.write(apk.toPath(), "PK apk".getBytes());
        AppStart.install("com.side.loaded", "Side");
        // Points the installed package at the file just written, so the APK upload must carry
        // exactly the bytes "PK apk".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.side.loaded").applicationInfo.sourceDir = apk.getPath();

        push("event", "upload_logs", "bucket", "logs-bucket", "folder", "case-7");
        push("event", "upload_device_apps_list", "bucket", "apps-bucket");
        push("event", "upload_app_for_analysis", "bucket", "apk-bucket", "package_name", "com.side.loaded");
        String uuid = BetterDevice.GetDeviceUUID(app);
        Map<String, byte[]> s3 = CompanyServer.s3Objects();
        // Re-reads the map after each settle and stops once three objects exist, or after fifteen
        // settles.
        for (int i = 0; i < 15 && s3.size() < 3; i++, s3 = CompanyServer.s3Objects()) AppStart.settle();
        String log = new String(s3.get("logs-bucket/" + uuid + "/case-7/_app.log"));
        // The uploaded log already contains the upload's own log line, naming folder case-7 under
        // the device's UUID.
        assertTrue(log, log.contains("uploading _app.log to logs-bucket/" + uuid + "/case-7"));
        assertArrayEquals("PK apk".getBytes(), s3.get("apk-bucket/" + uuid + "/com.side.loaded"));
        String list = null;
        // The app list's name after the UUID is not fixed, so entries are matched by prefix; if
        // none matches, list stays null and the assertion below throws.
        for (Map.Entry<String, byte[]> o : s3.entrySet()) {
            if (o.getKey().startsWith("apps-bucket/" + uuid + "/")) list = new String(o.getValue());
        }
        // Each package name in the uploaded list is followed by a comma.
        assertTrue(list, list.contains("com.side.loaded,"));
    }
}
