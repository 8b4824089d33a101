/*
 * Callback that DeviceLocation invokes with each new fused location fix.
 */
package com.zennorex.active.shield.location;

import android.location.Location;

public interface LocationUpdates {
    void locationChanged(Location location);
}
