// Stand-in for the Poseidon VPN SDK's model.NetflowEvent (native VPN SDK, not served): a flow record sent
// as the "netflow_event" broadcast extra. The app reads no field of it, so this stand-in carries none.
package com.belbefen.poseidon.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NetflowEvent implements Parcelable {

    public NetflowEvent() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetflowEvent> CREATOR = new Creator<NetflowEvent>() {
        @Override
        public NetflowEvent createFromParcel(Parcel source) {
            return new NetflowEvent();
        }

        @Override
        public NetflowEvent[] newArray(int size) {
            return new NetflowEvent[size];
        }
    };
}
