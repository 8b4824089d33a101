/*
 * A detection event that keeps the state inherited from Event, exposes it through the EventActions
 * accessors, and adds flags for sync, notification display, server conviction response and
 * conviction source, plus a severity string and a last enforcement time. Two events are equal and
 * hash alike by eventId alone, so sets and maps treat objects with the same id as one event
 * whatever their other fields hold. writeToParcel flattens the event into an Android Parcel and
 * CREATOR rebuilds it by reading the values back in the same order. compareTo sorts MALICIOUS_IP
 * events ahead of every other type and treats all other pairs as equal.
 */
package com.zennorex.active.shield.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ActiveShieldEvent extends Event implements EventActions, Comparable<ActiveShieldEvent>, Parcelable {

    private boolean mSyncRequired = false;
    private boolean notificationShown = false;
    private boolean serverConvictionRespondedSuccessfully;
    private boolean convictedByScorpion;
    private String mSeverity;
    /**
     * Stays -1 until setLastEnforceTimestamp is called, which lets callers tell an unset time from
     * a real one.
     */
    private long lastEnforceTimestamp = -1;

    /**
     * Rebuilds an event from a parcel written by writeToParcel. Each read must match the write
     * order exactly, because Parcel values carry no names. Only the fields written there survive
     * the round trip; reported, rating, feedback, the dates, the location flag and this class's
     * own flags other than severity come back at their defaults.
     */
    public static final Parcelable.Creator<ActiveShieldEvent> CREATOR = new Parcelable.Creator<ActiveShieldEvent>() {

        @Override
        public ActiveShieldEvent createFromParcel(Parcel in) {
            // The event type travels as its enum ordinal and is mapped back by indexing values().
            // Adding or reordering EventType constants therefore changes which type an existing
            // parcel decodes to, and an ordinal past the end throws
            // ArrayIndexOutOfBoundsException.
            ActiveShieldEvent eventObj = new ActiveShieldEvent(in.readString(), com.zennorex.active.shield.model.EventType.values()[in.readInt()]);

            eventObj.setName(in.readString());
            eventObj.setTimestamp(in.readLong());
            eventObj.setExtraDataOne(in.readString());
            eventObj.setExtraDataTwo(in.readString());
            eventObj.setPackageName(in.readString());
            eventObj.setSeverity(in.readString());

            // Suppression is stored as an int: 1 means suppressed, and any other value, including
            // 0, means not suppressed.
            int suppress = in.readInt();
            if (suppress == 1)
                eventObj.setSuppressed(true);
            else
                eventObj.setSuppressed(false);

            eventObj.setExtraDescription(in.readString());
            eventObj.setLongitude(in.readDouble());
            eventObj.setLatitude(in.readDouble());

            return eventObj;
        }

        @Override
        public ActiveShieldEvent[] newArray(int size) {
            return new ActiveShieldEvent[size];
        }
    };

    /**
     * Only the id and type are set here; every other field keeps the default declared in Event or
     * above, such as rating 0 and suppressed false.
     */
    public ActiveShieldEvent(String eventId, com.zennorex.active.shield.model.EventType eventType) {
        this.eventId = eventId;
        this.eventType = eventType;
    }

    @Override
    public boolean isResolvedStatusSent() {
        return resolvedStatusSent;
    }

    @Override
    public void setResolvedStatus(boolean resolvedStatusSent) {
        this.resolvedStatusSent = resolvedStatusSent;
    }

    @Override
    public Date getResolvedDate() {
        return resolvedDate;
    }

    @Override
    public void setResolvedDate(Date resolvedDate) {
        this.resolvedDate = resolvedDate;
    }

    @Override
    public Date getSuppressedDate() {
        return suppressedDate;
    }

    @Override
    public void setSuppressedDate(Date suppressedDate) {
        this.suppressedDate = suppressedDate;
    }

    @Override
    public int getRating() {
        return rating;
    }

    @Override
    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public String getFeedback() {
        return feedback;
    }

    @Override
    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    @Override
    public String getEventId() {
        return eventId;
    }

    @Override
    public void setEventType(com.zennorex.active.shield.model.EventType eventType) {
        this.eventType = eventType;
    }

    @Override
    public com.zennorex.active.shield.model.EventType getEventType() {
        return eventType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getExtraDataOne() {
        return extraDataOne;
    }

    @Override
    public void setExtraDataOne(String extraDataOne) {
        this.extraDataOne = extraDataOne;
    }

    @Override
    public String getExtraDataTwo() {
        return extraDataTwo;
    }

    @Override
    public void setExtraDataTwo(String extraDataTwo) {
        this.extraDataTwo = extraDataTwo;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getExtraDescription() {
        return extraDescription;
    }

    @Override
    public void setExtraDescription(String extraDescription) {
        this.extraDescription = extraDescription;
    }

    @Override
    public boolean isReported() {
        return reported;
    }

    @Override
    public void setReported(boolean reported) {
        this.reported = reported;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Returns a flag stored separately through setValidLocation; it is not worked out from the
     * latitude and longitude values.
     */
    @Override
    public boolean hasValidLocation() {
        return isValidLocation;
    }

    @Override
    public void setValidLocation(boolean validLocation) {
        isValidLocation = validLocation;
    }

    public boolean isServerConvictionRespondedSuccessfully() {
        return serverConvictionRespondedSuccessfully;
    }

    public void setServerConvictionRespondedSuccessfully(boolean serverConvictionRespondedSuccessfully) {
        this.serverConvictionRespondedSuccessfully = serverConvictionRespondedSuccessfully;
    }

    public boolean isConvictedByScorpion() {
        return convictedByScorpion;
    }

    public void setConvictedByScorpion(boolean convictedByScorpion) {
        this.convictedByScorpion = convictedByScorpion;
    }

    public String getSeverity() {
        return mSeverity;
    }

    public void setSeverity(String mSeverity) {
        this.mSeverity = mSeverity;
    }

    public boolean isSyncRequired() {
        return mSyncRequired;
    }

    public void setSyncRequired(boolean mSyncRequired) {
        this.mSyncRequired = mSyncRequired;
    }

    public boolean isNotificationShown() {
        return notificationShown;
    }

    public void setNotificationShown(boolean notificationShown) {
        this.notificationShown = notificationShown;
    }

    public long getLastEnforceTimestamp() {
        return lastEnforceTimestamp;
    }

    public void setLastEnforceTimestamp(long lastEnforceTimestamp) {
        this.lastEnforceTimestamp = lastEnforceTimestamp;
    }

    @Override
    public boolean isSuppressed() {
        return suppressed;
    }

    @Override
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }


    /**
     * Ranks events only by whether they are MALICIOUS_IP. For example, a MALICIOUS_IP event
     * compared with a ROOT event returns -1, and the reverse returns 1, so a sort puts
     * MALICIOUS_IP events first. Two events of the same type, or two different types that are not
     * MALICIOUS_IP, return 0. A result of 0 therefore does not mean equals is true, since equals
     * compares eventId.
     */
    @Override
    public int compareTo(ActiveShieldEvent someEvent) {
        if (getEventType().equals(someEvent.getEventType())) {
            return ThreatCompareEnum.IS_EQUAL_TO;
        } else if (getEventType().equals(EventType.MALICIOUS_IP)) {
            return ThreatCompareEnum.IS_LOWER_THAN_THIS;
        } else if (someEvent.getEventType().equals(EventType.MALICIOUS_IP)) {
            return ThreatCompareEnum.IS_GREATER_THAN_THIS;
        } else {
            return ThreatCompareEnum.IS_EQUAL_TO;
        }
    }

    /**
     * Named results for compareTo, following the usual negative, zero and positive convention.
     */
    private interface ThreatCompareEnum {
        int IS_GREATER_THAN_THIS = 1;
        int IS_LOWER_THAN_THIS = -1;
        int IS_EQUAL_TO = 0;
    }

    @Override
    public String toString() {

        return eventId + " , " + name;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the layout CREATOR reads. Any field added on one side must be
     * added at the same position on the other. A null eventType throws NullPointerException at
     * ordinal().
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(eventId);
        dest.writeInt(eventType.ordinal());
        dest.writeString(name);
        dest.writeLong(timestamp);
        dest.writeString(extraDataOne);
        dest.writeString(extraDataTwo);
        dest.writeString(packageName);
        dest.writeString(mSeverity);

        // Encodes the boolean as 1 or 0, which CREATOR maps back to true or false.
        int suppress = 0;
        if (suppressed)
            suppress = 1;
        dest.writeInt(suppress);

        dest.writeString(extraDescription);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    /** Follows eventId, as equals does. */
    @Override
    public int hashCode() {
        return eventId != null ? eventId.hashCode() : 0;
    }

    /**
     * Matches only another ActiveShieldEvent with the same non-null eventId. An event whose
     * eventId is null is never equal to anything, not even to itself.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o != null && o instanceof ActiveShieldEvent) {
            ActiveShieldEvent event = (ActiveShieldEvent) o;
            if (eventId != null && eventId.equals(event.getEventId())) {
                equal = true;
            }
        }
        return equal;
    }
}
