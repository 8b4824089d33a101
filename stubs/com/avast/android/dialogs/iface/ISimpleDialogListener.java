// Stand-in for android-styled-dialogs' ISimpleDialogListener (com.avast:android-styled-dialogs, not
// served): button callbacks of a SimpleDialogFragment, given the dialog's request code.
package com.avast.android.dialogs.iface;

public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
