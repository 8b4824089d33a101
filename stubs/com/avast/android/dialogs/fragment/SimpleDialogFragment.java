// Stand-in for android-styled-dialogs' SimpleDialogFragment (com.avast:android-styled-dialogs, not
// served): a DialogFragment backed by an AlertDialog. Its listeners are the target fragment or the
// host activity when they implement ISimpleDialogListener / ISimpleDialogCancelListener.
package com.avast.android.dialogs.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.avast.android.dialogs.iface.ISimpleDialogCancelListener;
import com.avast.android.dialogs.iface.ISimpleDialogListener;

public class SimpleDialogFragment extends DialogFragment {
    public static final String TAG = "simple_dialog";

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive_button";
    private static final String ARG_REQUEST_CODE = "request_code";

    /**
     * The context is ignored in this stub; the library's builder keeps it to resolve string
     * resources.
     */
    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(fragmentManager);
    }

    private int requestCode() {
        return requireArguments().getInt(ARG_REQUEST_CODE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getCharSequence(ARG_TITLE))
                .setMessage(args.getCharSequence(ARG_MESSAGE));
        CharSequence positive = args.getCharSequence(ARG_POSITIVE);
        if (positive != null) {
            builder.setPositiveButton(positive, (dialog, which) -> {
                ISimpleDialogListener listener = listener(ISimpleDialogListener.class);
                if (listener != null) {
                    listener.onPositiveButtonClicked(requestCode());
                }
                dismiss();
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        ISimpleDialogCancelListener listener = listener(ISimpleDialogCancelListener.class);
        if (listener != null) {
            listener.onCancelled(requestCode());
        }
    }

    private <T> T listener(Class<T> type) {
        Fragment target = getTargetFragment();
        if (type.isInstance(target)) {
            return type.cast(target);
        }
        if (type.isInstance(getActivity())) {
            return type.cast(getActivity());
        }
        return null;
    }

    public static class SimpleDialogBuilder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private String tag = TAG;

        SimpleDialogBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public SimpleDialogBuilder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(CharSequence text) {
            args.putCharSequence(ARG_POSITIVE, text);
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            args.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        public SimpleDialogBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public DialogFragment show() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(new Bundle(args));
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
