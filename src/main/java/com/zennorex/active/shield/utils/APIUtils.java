package com.zennorex.active.shield.utils;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.calveria.log.KLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;

/**
 * Headers of the reports sent to the company server: the caller's package, the agent version and
 * the request body signed with the device's private key (the key of its CSR, BetterCertUtils).
 */
public class APIUtils {
    /**
     * @return the headers, or null when the body cannot be signed (no device key yet)
     */
    public static ArrayList<Pair<String, String>> GetHeader(Context context, String requestBody) {
        try {
            PrivateKey key = KeyFileUtils.LoadPrivateKey(
                    new File(context.getFilesDir(), BetterCertUtils.PRIVATE_KEY_FILE), BetterCertUtils.KEY_ALGORITHM);
            if (key == null) {
                return null;
            }
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(requestBody.getBytes(StandardCharsets.UTF_8));

            ArrayList<Pair<String, String>> headers = new ArrayList<>();
            headers.add(new Pair<>("X-Caller-PN", context.getPackageName()));
            headers.add(new Pair<>("X-Agent-Version", AgentVersionUtil.GetAppVersion(context)));
            headers.add(new Pair<>("X-Signature", Base64.encodeToString(signature.sign(), Base64.NO_WRAP)));
            return headers;
        } catch (Exception e) {
            KLog.e(e);
            return null;
        }
    }
}
