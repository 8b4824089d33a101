/*
 * Drives a two-step activation: first the email, then an activation code, each verified by its own
 * AsyncTask whose callback lands back here. Progress is saved in the activation_status
 * SharedPreferences, so a recreated screen resumes at the code step. A stored company server
 * address skips both steps. mEmailVerified and mActivationCodeVerified decide which step may
 * start. Each task field is cleared in its callback, so a start request is dropped while a task
 * runs. Every UI change goes through Listener.
 */
package com.zennorex.active.shield.activation;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennorex.active.shield.setup.CompanyInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VerificationPresenter
        implements VerifyEmailAsyncTask.VerifyEmailAsyncTaskListener,
        VerifyActivationCodeAsyncTask.VerifyActivationCodeAsyncTaskListener {

    private static Logger LOGGER = LoggerFactory.getLogger(VerificationPresenter.class);


    private static final String ACTIVATION_CODE_SHARED_PREF = "activation_status";
    private static final String ACTIVATION_WAITING_STATUS = "waiting_status";
    private static final String ACTIVATION_LAST_NAME = "last_name";
    private static final String ACTIVATION_FIRST_NAME = "first_name";
    private static final String ACTIVATION_ACCOUNT = "activation_account";

    private Listener mListener;
    private Context mContext;
    private SharedPreferences mActivationCodePref;
    private VerifyEmailAsyncTask mVerifyEmailAsyncTask;
    private VerifyActivationCodeAsyncTask mVerifyActivationCodeAsyncTask;
    /**
     * Set from saved state in initialize or by a successful email callback; startActivation
     * refuses to run until it is true.
     */
    private boolean mEmailVerified = false;
    private boolean mActivationCodeVerified = false;
    private String firstName;
    private String lastName;
    private String email;

    /**
     * Restores the email and names saved after a successful email step so the code step can
     * display them; each is null before that step has ever succeeded.
     */
    VerificationPresenter(Context context, Listener listener) {
        mContext = context;
        setListener(listener);
        mActivationCodePref = context.getSharedPreferences(ACTIVATION_CODE_SHARED_PREF, Context.MODE_PRIVATE);
        firstName = mActivationCodePref.getString(ACTIVATION_FIRST_NAME,null);
        lastName = mActivationCodePref.getString(ACTIVATION_LAST_NAME,null);
        email = mActivationCodePref.getString(ACTIVATION_ACCOUNT,null);
    }


    /**
     * When CompanyInfo already has a server address, this passes it and the stored user id to
     * activationCodeVerified without any network call. That callback reports completion if the
     * user id is non-null, and code verification failure otherwise.
     */
    public void initialize() {
        final String serverAddress = CompanyInfo.getCompanyServerAddress(mContext);
        if (serverAddress != null) {
            mEmailVerified = true;
            mActivationCodeVerified = true;
            activationCodeVerified(true,serverAddress, CompanyInfo.getUserID(mContext));
        } else {
            // The waiting flag is written only after a successful email check, so true means only
            // the code step remains; it also makes the listener animate.
            if (isASWaitingForActivation()) {
                mEmailVerified = true;
                mListener.showActivationCodeComponents(true, email, firstName, lastName);
            }else{
                mListener.showActivationCodeComponents(false, email, firstName, lastName);
            }
        }
    }

    private boolean isASWaitingForActivation(){
        return mActivationCodePref.getBoolean(ACTIVATION_WAITING_STATUS, false);
    }

    private void setWaitingForActivationStatus(boolean isWaiting, String email, String firstName, String lastName) {
        SharedPreferences.Editor editor = mActivationCodePref.edit();
        editor.putBoolean(ACTIVATION_WAITING_STATUS, isWaiting);
        editor.putString(ACTIVATION_ACCOUNT, email);
        editor.putString(ACTIVATION_FIRST_NAME, firstName);
        editor.putString(ACTIVATION_LAST_NAME, lastName);
        // commit writes synchronously, so the state is stored before the listener shows the code
        // step.
        editor.commit();
    }

    private void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * If the email step already passed, no request is sent and the callback runs directly with the
     * new values, saving them again. While a task is running, further requests are dropped.
     */
    void startEmailVerification(String email,String firstName,String lastName) {
        if (!mEmailVerified) {
            if (mVerifyEmailAsyncTask == null) {
                mVerifyEmailAsyncTask = new VerifyEmailAsyncTask(this);
                mVerifyEmailAsyncTask.execute(email,firstName,lastName);
                mListener.showLoading();
            }
        }else{
            emailVerified(email,firstName,lastName);
        }
    }


    /**
     * Ignored unless the email step has passed and no code has been accepted yet, and also while a
     * code task is running.
     */
    void startActivation(String activationCode) {
        if (mEmailVerified && !mActivationCodeVerified) {
            if (mVerifyActivationCodeAsyncTask == null) {
                mVerifyActivationCodeAsyncTask = new VerifyActivationCodeAsyncTask(mContext,this);
                mVerifyActivationCodeAsyncTask.execute(activationCode);
                mListener.showLoading();
            }
        }
    }

    @Override
    public void emailVerified(String email, String firstName, String lastName) {
        mListener.hideLoading();
        mVerifyEmailAsyncTask = null;
        // VerifyEmailAsyncTask reports failure as a null email.
        boolean result = email != null;
        if(result) {
            mEmailVerified = true;
            setWaitingForActivationStatus(true,email,firstName,lastName);
            mListener.showActivationCodeComponents(true, email, firstName, lastName);
        }
        if (!result) {
            mListener.emailVerificationFailed();
        }
    }

    boolean ismEmailVerified() {
        return mEmailVerified;
    }

    /**
     * Clears every key, including the waiting flag and saved names, so the next presenter starts
     * at the email step.
     */
    public static void ClearActivationPreference(Context context) {
        SharedPreferences activationPreference = context.getSharedPreferences(ACTIVATION_CODE_SHARED_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = activationPreference.edit();
        editor.clear();
        editor.commit();
    }

    @Override
    public void activationCodeVerified(boolean isVerified, String companyServerAddress, String userID) {
        mListener.hideLoading();
        mVerifyActivationCodeAsyncTask = null;
        // Set from the flag alone, before the address and user id are checked.
        mActivationCodeVerified = isVerified;
        boolean result = (isVerified && companyServerAddress != null && userID != null);
        if (result) {
            // An existing stored address is kept; a new one is written only when none exists,
            // which also covers initialize passing the stored values back in.
            if (CompanyInfo.getCompanyServerAddress(mContext) == null) {
                CompanyInfo.SetCompanyServerAddress(mContext, companyServerAddress, userID);
                LOGGER.info("Company Server Address -> " + companyServerAddress);
                LOGGER.info("UserID -> " + userID);
            }
            mListener.activationCompleted(true);
        }else{
            mListener.activationCodeVerificationFailed();
        }
    }

    interface Listener {
        void emailVerificationFailed();
        void showActivationCodeComponents(boolean animate,String email,String firstName, String last);
        void activationCodeVerificationFailed();
        void activationCompleted(boolean b);
        void showLoading();
        void hideLoading();
    }

}
