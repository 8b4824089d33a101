// Stand-in for android-styled-dialogs' ISimpleDialogCancelListener (com.avast:android-styled-dialogs,
// not served): called when a SimpleDialogFragment is cancelled (back key, touch outside).
package com.avast.android.dialogs.iface;

public interface ISimpleDialogCancelListener {
    void onCancelled(int requestCode);
}
