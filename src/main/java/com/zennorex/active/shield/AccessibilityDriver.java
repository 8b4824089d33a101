/*
 * Exposes a static start hook that takes a context; its body runs no code.
 */
package com.zennorex.active.shield;

import android.content.Context;

public class AccessibilityDriver {

    public static void start(Context context) {
    }
}
