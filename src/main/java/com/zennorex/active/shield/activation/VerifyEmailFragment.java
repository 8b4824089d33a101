/*
 * The host activity must implement Listener. onAttach casts it and onDetach clears it, so
 * presenter callbacks after detach are dropped. The presenter is built in onViewCreated, after
 * onCreateView has wired the buttons. Their lambdas read mPresenter only when clicked. Buttons
 * pass trimmed text to the presenter. The presenter answers through the
 * VerificationPresenter.Listener methods: loading toggles the progress bar and buttons, and
 * showActivationCodeComponents switches between the e-mail stage and the code stage. Failures and
 * completion reach the host as verificationCompleted.
 */
package com.zennorex.active.shield.activation;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zennorex.active.shield.R;

/**
 * The manual activation form: the user's e-mail and name, then the activation code once the
 * e-mail is verified. VerificationPresenter runs the checks; the outcome goes to the hosting
 * activity's Listener.
 */
public class VerifyEmailFragment extends Fragment implements VerificationPresenter.Listener {
    public static final String TAG = VerifyEmailFragment.class.getSimpleName();

    /**
     * Null before onAttach and after onDetach; each callback to the host checks it first.
     */
    private Listener mListener;
    private VerificationPresenter mPresenter;
    private EditText mEmail;
    private EditText mFirstName;
    private EditText mLastName;
    private EditText mActivationCode;
    private Button mVerifyEmailButton;
    private Button mActivateButton;
    private ProgressBar mProgress;

    public static VerifyEmailFragment newInstance() {
        return new VerifyEmailFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement Listener.
        mListener = (Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_email, container, false);
        mEmail = view.findViewById(R.id.verify_email);
        mFirstName = view.findViewById(R.id.verify_first_name);
        mLastName = view.findViewById(R.id.verify_last_name);
        mActivationCode = view.findViewById(R.id.verify_activation_code);
        mVerifyEmailButton = view.findViewById(R.id.verify_email_button);
        mActivateButton = view.findViewById(R.id.verify_activate_button);
        mProgress = view.findViewById(R.id.verify_progress);

        // Leading and trailing spaces are trimmed from every field before the presenter sees them.
        mVerifyEmailButton.setOnClickListener(v -> mPresenter.startEmailVerification(
                mEmail.getText().toString().trim(),
                mFirstName.getText().toString().trim(),
                mLastName.getText().toString().trim()));
        mActivateButton.setOnClickListener(v -> mPresenter.startActivation(mActivationCode.getText().toString().trim()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter gets the application context and this fragment as its listener. initialize
        // runs right after construction.
        mPresenter = new VerificationPresenter(getActivity().getApplicationContext(), this);
        mPresenter.initialize();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void emailVerificationFailed() {
        // Any e-mail verification failure is reported to the host as an unverified outcome.
        if (mListener != null) {
            mListener.verificationCompleted(false);
        }
    }

    @Override
    public void showActivationCodeComponents(boolean animate, String email, String firstName, String last) {
        // A null argument leaves that field's current text unchanged.
        if (email != null) {
            mEmail.setText(email);
        }
        if (firstName != null) {
            mFirstName.setText(firstName);
        }
        if (last != null) {
            mLastName.setText(last);
        }
        // The code can only be checked once the e-mail is verified.
        boolean emailVerified = mPresenter.ismEmailVerified();
        mEmail.setEnabled(!emailVerified);
        mFirstName.setEnabled(!emailVerified);
        mLastName.setEnabled(!emailVerified);
        mVerifyEmailButton.setVisibility(emailVerified ? View.GONE : View.VISIBLE);
        mActivationCode.setVisibility(emailVerified ? View.VISIBLE : View.GONE);
        mActivateButton.setVisibility(emailVerified ? View.VISIBLE : View.GONE);
        if (emailVerified) {
            mActivationCode.requestFocus();
        }
    }

    @Override
    public void activationCodeVerificationFailed() {
        if (mListener != null) {
            mListener.verificationCompleted(false);
        }
    }

    @Override
    public void activationCompleted(boolean b) {
        // The presenter's result is passed to the host unchanged.
        if (mListener != null) {
            mListener.verificationCompleted(b);
        }
    }

    @Override
    public void showLoading() {
        mProgress.setVisibility(View.VISIBLE);
        // Both buttons are disabled, so neither can start another request until hideLoading.
        mVerifyEmailButton.setEnabled(false);
        mActivateButton.setEnabled(false);
    }

    @Override
    public void hideLoading() {
        mProgress.setVisibility(View.GONE);
        // Both are re-enabled even when hidden; visibility is set only in
        // showActivationCodeComponents.
        mVerifyEmailButton.setEnabled(true);
        mActivateButton.setEnabled(true);
    }

    public interface Listener {
        void verificationCompleted(boolean verified);
    }
}
