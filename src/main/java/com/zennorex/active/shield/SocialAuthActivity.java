package com.zennorex.active.shield;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zennorex.active.shield.engine.BetterURLLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.calveria.log.KLog;

/**
 * The type Social auth activity.
 */
public class SocialAuthActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * The constant TAG.
     */
    private static final String TAG = "SocialAuthActivity";

    /**
     * The m google api client.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * The constant RC_SIGN_IN.
     */
    private static final int RC_SIGN_IN = 0;
    private static final int GOOGLE_PLAY_SERVICE_REQUEST = 3005;

    /**
     * The m intent in progress.
     */
    private boolean mIntentInProgress;

    /**
     * The m connection progress dialog.
     */
    private ProgressDialog mConnectionProgressDialog;

    /**
     * The Guest sign in.
     */
    private Button guestSignIn;
    /**
     * The Sign in button.
     */
    private SignInButton signInButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_auth);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();

        guestSignIn = (Button) findViewById(R.id.guest_sign_in);
        // The guest choice is saved before leaving, so later screens see the guest auth type.
        guestSignIn.setOnClickListener(v -> {
            AuthTypePreference.setGuest(getApplicationContext(), true);
            proceed();
        });

        signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setColorScheme(SignInButton.COLOR_LIGHT);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A connection is tried only when a network is available and the client is not
                // already connected.
                if (BetterURLLoader.isNetworkAvailable(getApplicationContext())) {
                    if (!mGoogleApiClient.isConnected()) {
                        googleApiConnect();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mConnectionProgressDialog = new ProgressDialog(this);
        mConnectionProgressDialog.setMessage("Signing in...");

        // Users who are already authenticated skip this screen. proceed() also finishes this
        // activity.
        if (AuthTypePreference.getAuthType(this.getApplicationContext()) == AuthTypePreference.AuthType.AUTHENTICATED) {
            proceed();
        }
    }

    /**
     * Google api connect.
     */
    private void googleApiConnect() {
        // Shows the dialog only if it is not already visible. It is dismissed on the "Unable to
        // Sign In" path and when the resolution screen is cancelled.
        if (!mConnectionProgressDialog.isShowing()) {
            mConnectionProgressDialog.show();
        }
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Play services availability is rechecked on every resume. A single non-cancelable error
        // dialog is kept and reshown rather than stacking new ones.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (errorCode != ConnectionResult.SUCCESS) {
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } else {
                dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, GOOGLE_PLAY_SERVICE_REQUEST);
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects when the activity stops. The null check covers a client that was never set
        // up.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // This is the result of the resolution screen started in onConnectionFailed. The flag is
        // cleared; only a completed resolution retries the connection, unless one is already
        // under way, and a cancel just removes the progress dialog.
        if (requestCode == RC_SIGN_IN) {
            mIntentInProgress = false;

            if (resultCode != RESULT_OK) {
                mConnectionProgressDialog.dismiss();
            } else if (!mGoogleApiClient.isConnecting()) {
                googleApiConnect();
            }
        }
    }

    Dialog dialog;

    /**
     * On connected.
     *
     * @param connectionHint the connection hint
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        KLog.d(TAG, "connected");
        // The signed-in account is saved as the auth type, so later starts skip this screen.
        mConnectionProgressDialog.dismiss();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        AuthTypePreference.setAuthType(getApplicationContext(), AuthTypePreference.AuthType.AUTHENTICATED,
                account != null ? account.getEmail() : null);
        proceed();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        googleApiConnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {


        // mIntentInProgress allows only one resolution screen at a time, so repeated failures
        // while it is open do not launch more.
        if (!mIntentInProgress && result.hasResolution()) {
            try {
                mIntentInProgress = true;
                startIntentSenderForResult(result.getResolution().getIntentSender(),
                        RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                googleApiConnect();
            }
        } else {
            // The failure has no resolution, or one is already showing. The user is told, and the
            // progress dialog is removed.
            Toast.makeText(getApplicationContext(), "Unable to Sign In", Toast.LENGTH_SHORT).show();
            mConnectionProgressDialog.dismiss();
        }
    }



    private void proceed() {
        Intent intent = new Intent(this.getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back does not return to sign-in.
        finish();
    }
}
