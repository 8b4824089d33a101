/*
 * Runs two root and integrity checks. One is a local RootBeer scan. The other is a SafetyNet
 * attestation whose signed payload is decoded and whose nonce is compared with the one this
 * instance generated. Attestation results are kept in fields that start at true and change only
 * when a response with a matching nonce arrives. safetyNetCheck returns them as a pair.
 * isSuccessInObtainingResultFromSafetyNet and getSafetyNetReason expose whether that happened and
 * its summary text.
 */
package com.zennorex.active.shield.engine.device.root;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Tasks;
import com.calveria.log.KLog;
import com.tab.ui.check.RootBeer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;

/**
 * {@link RootCheck} runs check on device
 * When we call the constructor for {@link RootCheck}, we are initializing
 * {@link RootBeer}
 * {@link #localCheck()} simply calls {@link RootBeer#isRooted()} to retrieve the result
 * {@link #getLocalCheckReason()} call {@link RootBeer#getReason()} to retrieve the reason
 * for the result
 *
 * @see RootBeer
 * @see RootBeer#isRooted()
 * @see RootBeer#getReason()
 */

public class RootCheck {
    /**
     * Both flags default to true and keep that value whenever attestation fails, times out or
     * returns a mismatched nonce.
     */
    private boolean profileMatch = true;
    private boolean basicIntegrity = true;
    private Context mContext;
    private Logger mLogger;
    private final Random mRandom;
    private RootBeer mRootBeer;

    private String safetyNetReason;
    /**
     * Generated once in the constructor and sent with every attestation made by this instance.
     */
    private byte[] nonce;

    /**
     * Set to true only on a verified response and never reset, so one success stays visible for
     * the life of the instance.
     */
    private boolean successInObtainingResultFromSafetyNet = false;

    public RootCheck(Context context,
              Logger logger,
              final String nonceSeed) {
        mRootBeer = new RootBeer(context,
                logger);
        mContext = context;
        mLogger = logger;
        mRandom = new SecureRandom();
        // For example, a seed "ab" plus a 13-digit millisecond time gives 24 random bytes followed
        // by 15 data bytes, 39 in all.
        nonce = getRequestNonce(nonceSeed + System.currentTimeMillis());
    }

    /**
     * Any exception from RootBeer is logged and reported as not rooted.
     */
    public boolean localCheck() {
        boolean status = false;
        try {
            status = mRootBeer.isRooted();
        } catch (final Exception e) {
            KLog.e(e);
        }
        return status;
    }

    public ArrayList<String> getLocalCheckReason() {
        return mRootBeer.getReason();
    }

    public String getSafetyNetReason() {
        return safetyNetReason;
    }

    /**
     * When called on the main thread, the check runs on a worker thread and is
     * waited for at most safetyNetCheckTime seconds; otherwise it runs directly.
     *
     * @param apiKey             Google safety API Key needed to query safety net
     * @param safetyNetCheckTime Time provided to obtain the answer
     * @return {@link Pair} {profileMatch, basicIntegrity}
     */
    public Pair<Boolean, Boolean> safetyNetCheck(final String apiKey, final int safetyNetCheckTime) {
        // Tasks.await must not block the main thread, so on the main looper the work moves to a
        // worker with a timeout. Other threads run it directly and wait without a limit.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            safetyNetCheckImpl(apiKey, safetyNetCheckTime);
        } else {
            processSafetyNetResultsImpl(apiKey);
        }

        // Reflects whatever the fields hold after the attempt, which may still be the true
        // defaults.
        return new Pair<>(profileMatch, basicIntegrity);
    }

    /**
     * A new thread pool is created per call. If the result does not arrive within
     * safetyNetCheckTime seconds, the error is logged and the fields stay as they were.
     */
    private void safetyNetCheckImpl(final String apiKey, final int safetyNetCheckTime) {
        ExecutorService service = Executors.newCachedThreadPool();
        Future<Void> future = service.submit(new Callable<Void>() {
            @Override
            public Void call() {
                processSafetyNetResultsImpl(apiKey);
                return null;
            }
        });

        try {
            future.get(safetyNetCheckTime, TimeUnit.SECONDS);
            KLog.d("Safety-net result arrived");
        } catch (final TimeoutException e) {
            KLog.e("Unable to connect to safety net (timed-out)");
        } catch (final InterruptedException | ExecutionException e) {
            KLog.e(e);
        } finally {
            // Interrupts the worker if it is still waiting, which ends its Tasks.await with an
            // InterruptedException. It has no effect once the task has finished.
            future.cancel(true);
        }
    }

    private void processSafetyNetResultsImpl(final String apiKey) {
        SafetyNetResponse response;
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        final int connectionResult = googleApiAvailability.isGooglePlayServicesAvailable(mContext);

        // Without Google Play services no request is made, and the flags keep their current
        // values.
        if (connectionResult == ConnectionResult.SUCCESS) {
            try {
                SafetyNetClient client = SafetyNet.getClient(mContext);
                SafetyNetApi.AttestationResponse attestationResponse =
                        Tasks.await(
                                client.attest(nonce,
                                        apiKey));

                if (attestationResponse.getJwsResult() != null) {
                    response = parseJsonWebSignature(attestationResponse.getJwsResult());
                    KLog.d(response);
                    // Encodes the sent nonce the same way the payload reports it, so a plain
                    // string comparison ties the response to this request.
                    final String nonceString = Base64.encodeToString(nonce, Base64.NO_WRAP);

                    // An unparsable payload or a nonce from another request forces both flags back
                    // to true instead of trusting the response.
                    if (response == null || response.getNonce() == null || !(response.getNonce().equals(nonceString))) {

                        mLogger.error("safety net check - unable to parse jws result!");

                        profileMatch = true;
                        basicIntegrity = true;

                    } else {

                        successInObtainingResultFromSafetyNet = true;
                        safetyNetReason = String.format(Locale.US,
                                "safety net check result => `CtsProfileMatch=%s` + `BasicIntegrity=%s`",
                                String.valueOf(response.isCtsProfileMatch()),
                                String.valueOf(response.isBasicIntegrity()));

                        mLogger.info(safetyNetReason);
                        mLogger.info(String.format(Locale.US,
                                "safety net check result => package %s, nonce %s",
                                response.getApkPackageName(),
                                response.getNonce()));

                        profileMatch = response.isCtsProfileMatch();
                        basicIntegrity = response.isBasicIntegrity();

                    }
                } else {
                    mLogger.error("safety net check - jws result is NULL!");
                }

            } catch (final ExecutionException | InterruptedException e) {
                KLog.e(e);
            }

        } else {
            mLogger.error("safety net check failed because google play services is not available");
        }
    }

    public boolean isSuccessInObtainingResultFromSafetyNet() {
        return successInObtainingResultFromSafetyNet;
    }

    /**
     * Prepends 24 SecureRandom bytes to the seed text, encoded in the platform default charset, so
     * each instance's nonce differs even for the same seed.
     */
    private byte[] getRequestNonce(final String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        mRandom.nextBytes(nonce);
        try {
            bytes.write(nonce);
            bytes.write(data.getBytes());
        } catch (IOException e) {
            KLog.e(e.toString());
            return null;
        }
        byte[] byteArray = bytes.toByteArray();
        return byteArray;
    }

    /**
     * Expects a compact JWS of exactly three dot-separated parts and decodes only the middle
     * payload as URL-safe Base64. For example, "h.p.s" parses "p", while a string with two or four
     * parts returns null without decoding.
     */
    private static SafetyNetResponse parseJsonWebSignature(final String jwsResult) {
        if (jwsResult == null) {
            return null;
        }
        final String[] jwtParts = jwsResult.split("\\.");
        if (jwtParts.length == 3) {
            final String payload = jwtParts[1];
            return SafetyNetResponse.parse(new String(Base64.decode(payload, Base64.URL_SAFE)));
        }
        return null;
    }
}
