/*
 * Switches the tunnel service on or off, or hands it a new policy, based on a DLP policy, and then
 * closes itself. TakeAction launches it with a flag and a DLPPolicy in the intent. onCreate builds
 * the tunnel policy with VpnPolicyAssembler before branching. With the flag off, it stops a
 * running tunnel. With the flag on, it always goes through startVpnService, and if the tunnel was
 * already enabled it also sends the new policy. The assembler is kept in a field because
 * onActivityResult reads its policy after the consent screen returns.
 */
package com.zennorex.active.shield.dlp;

import android.app.Activity;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.zennorex.active.shield.R;
import com.zennorex.active.shield.policy.Policy;
import com.zennorex.active.shield.policy.Shield;
import com.zennorex.active.shield.setup.CompanyInfo;
import com.zennorex.active.shield.utils.BetterDevice;
import com.zennorex.active.shield.utils.ForegroundUtils;
import com.belbefen.poseidon.DMVPNService;
import com.belbefen.poseidon.TunnelSetting;
import com.belbefen.poseidon.VPNNativeLoader;
import com.belbefen.poseidon.traffic.endpoint.policy.DLPPolicy;
import com.calveria.log.KLog;

public class DLPActivity extends Activity {

    private static final String DLP_CHECK = "dlp_check";
    private static final String DLP_POLICY = "dlp_policy";
    private static final int REQUEST_INSTALL_CERTIFICATE = 1003;
    private static final int VPN_REQUEST_ = 1004;

    Handler mHandler;
    ProgressDialog mProgressDialog;

    /**
     * Set from the DLP_CHECK extra, and false when the extra is absent.
     */
    boolean vpnControl = false;
    /**
     * Read once in onCreate, before anything is started or stopped, so the branches see the state
     * from before this launch.
     */
    boolean currentVPNStatus;

    private VpnPolicyAssembler vpnPolicyAssembler;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a context that is not an Activity, where
     * startActivity would otherwise throw.
     */
    public static void TakeAction(Context context, boolean check, DLPPolicy dlpPolicy){
        Intent intent = new Intent(context, DLPActivity.class);
        intent.putExtra(DLP_CHECK, check);
        intent.putExtra(DLP_POLICY, dlpPolicy);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlp);
        // Loaded before any of the tunnel calls below.
        VPNNativeLoader.load();

        mHandler = new Handler();
        if(mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Initializing ...");
            mProgressDialog.setOnCancelListener(dialogInterface -> {

            });
        }


        vpnControl = getIntent().getBooleanExtra(DLP_CHECK, false);
        DLPPolicy dlpPolicy = (DLPPolicy) getIntent().getParcelableExtra(DLP_POLICY);
        Policy policy = Shield.getInstance().getPolicy();
        vpnPolicyAssembler = new VpnPolicyAssembler(getApplicationContext(), policy);
        // Built before the branch, so the start path and the update path use the same assembled
        // policy.
        vpnPolicyAssembler.assemble(dlpPolicy, CompanyInfo.getCompanyServerAddress(getApplicationContext()),
                BetterDevice.GetDeviceUUID(getApplicationContext()), CompanyInfo.getUserID(getApplicationContext()), "Android");
        currentVPNStatus = TunnelSetting.getInstance().isEnabled();
        boolean closeActivity = false;

        // Flag off: stop the tunnel only if it is enabled, then close in either case.
        if(!vpnControl) {
            if(currentVPNStatus) {
                DMVPNService.Stop(getApplicationContext());
            }
            closeActivity = true;
        } else {
            // Flag on, tunnel off, consent still needed: the consent screen opens and the activity
            // stays until onActivityResult finishes it. Flag on, tunnel already enabled: the start
            // path runs, the new policy is sent, and the activity closes.
            startVpnService();
            if(currentVPNStatus) {
                DMVPNService.UpdateVPNPolicy(getApplicationContext(), vpnPolicyAssembler.getVpnPolicy());
                closeActivity = true;
            }
        }

        if(closeActivity){
            closeActivity();
        }
    }

    private void closeActivity(){
        KLog.d("finishing dlp activity ...");
        finish();
    }

    private void startVpnService(){
        // A non-null intent is a screen the user must answer first. With null, the code proceeds
        // as if that screen had returned RESULT_OK.
        Intent intent = DMVPNService.prepare(getApplicationContext());
        if(intent != null){
            startActivityForResult(intent, VPN_REQUEST_);
        }else{
            // Calling onActivityResult directly reuses the start path, which also finishes the
            // activity.
            onActivityResult(VPN_REQUEST_, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == VPN_REQUEST_){
            if(resultCode == RESULT_OK){
                try {
                    Notification notification = ForegroundUtils.GetScanningNotification(getApplicationContext());
                    DMVPNService.StartTunnelService(getApplicationContext(), vpnPolicyAssembler.getVpnPolicy(), 4006, notification);
                } catch (DMVPNService.DMVPNServiceException e) {
                    KLog.e(e);
                    Toast.makeText(getApplicationContext(), "Unable to initialize", Toast.LENGTH_LONG).show();
                }
            }
            // Finishes after the consent result whether or not it was granted. A failed start is
            // logged and the user sees a toast.
            finish();
        }else if(requestCode == REQUEST_INSTALL_CERTIFICATE){
            // A certificate result of OK retries the VPN start; any other result shows a toast and
            // closes.
            if(resultCode == RESULT_OK){
                startVpnService();
            }else {
                Toast.makeText(getApplicationContext(), "Unable to initialize", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
