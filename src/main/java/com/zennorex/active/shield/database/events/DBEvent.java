/*
 * Stores one event as a Realm record and exposes its fields through the EventActions accessors.
 * Most accessors read or write a single field with no checks. The one exception is the event type,
 * which is kept as text and parsed back into an EventType when read. The server's verdict is held
 * as a link to a separate DBServerConviction record. Paired values, such as a status flag and its
 * date, are set by separate calls, so the caller must keep them consistent.
 */
package com.zennorex.active.shield.database.events;

import com.zennorex.active.shield.model.EventActions;
import com.zennorex.active.shield.model.EventType;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class DBEvent extends RealmObject implements EventActions {
    /**
     * Primary key, so each stored event needs a distinct eventId; it stays unset until setEventId
     * is called.
     */
    @PrimaryKey
    private String eventId;

    /**
     * Holds the EventType as text. getEventType parses it with EventType.valueOf, so the text must
     * equal a constant's name or reading throws IllegalArgumentException.
     */
    private String eventType;
    private long timestamp;

    private String extraDataOne;
    private String extraDataTwo;

    private String extraDescription;
    private String packageName;

    private String name;

    private double longitude;
    private double latitude;

    /**
     * Longitude and latitude default to 0.0, so only this flag tells a real location apart from
     * coordinates that were never set.
     */
    private boolean validLocation = false;

    /**
     * The sent flag and resolvedDate have separate setters, and neither one updates the other.
     */
    private boolean resolvedStatusSent = false;
    private Date resolvedDate = null;

    private boolean suppress = false;
    private Date suppressedDate = null;

    private int rating = 0;

    private String feedback = null;

    private boolean mReported = false;
    /**
     * Link to a DBServerConviction record. It is null until setConvictedByServer is called, so
     * getServerConviction can return null.
     */
    private DBServerConviction convictedByServer;
    private String mSeverity;
    private boolean mSyncRequired = false;
    private boolean notificationShown = false;

    /**
     * Stays at -1 until setLastEnforceTimestamp stores a value, which marks an event that was
     * never enforced.
     */
    private long lastEnforceTimestamp = -1;
    /**
     * Package-private field, read and written through realmGet$deleted and realmSet$deleted rather
     * than a normal getter pair.
     */
    boolean deleted = false;


    /**
     * Realm needs this public no-argument constructor. It leaves eventType null, so getEventType
     * throws NullPointerException until a type is set.
     */
    public DBEvent() { }

    public DBEvent(EventType type) {
        setEventType(type);
    }


    public void setEventId(String id){
        this.eventId = id;
    }

    @Override
    public boolean isResolvedStatusSent () {
        return resolvedStatusSent;
    }

    @Override
    public void setResolvedStatus(boolean resolvedStatusSent){
        this.resolvedStatusSent = resolvedStatusSent;
    }

    @Override
    public Date getResolvedDate() {
        return resolvedDate;
    }

    @Override
    public void setResolvedDate(Date resolvedDate){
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
    public void setRating(int rate) {
        this.rating = rate;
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
    public String getEventId(){
        return this.eventId;
    }


    /**
     * Calls toString on the argument, so a null type throws NullPointerException before anything
     * is stored.
     */
    @Override
    public void setEventType(EventType type){
        this.eventType = type.toString();
    }

    @Override
    public EventType getEventType(){
        return EventType.valueOf(this.eventType);
    }

    @Override
    public String getName(){
        return this.name;
    }



    @Override
    public void setName(String name){
        this.name = name;
    }

    @Override
    public long getTimestamp(){
        return this.timestamp;
    }

    @Override
    public void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }

    @Override
    public String getExtraDataOne(){
        return this.extraDataOne;
    }

    @Override
    public void setExtraDataOne(String extraDataOne){
        this.extraDataOne = extraDataOne;
    }

    @Override
    public String getExtraDataTwo(){
        return this.extraDataTwo;
    }

    @Override
    public void setExtraDataTwo(String extraDataTwo){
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
        return mReported;
    }

    @Override
    public void setReported(boolean reported) {
        this.mReported = reported;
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
     * Returns only the stored flag; it does not look at the coordinate values.
     */
    @Override
    public boolean hasValidLocation() {
        return validLocation;
    }

    @Override
    public void setValidLocation(boolean validLocation) {
        this.validLocation = validLocation;
    }

    @Override
    public boolean isSuppressed() {
        return suppress;
    }

    public DBServerConviction getServerConviction() {
        return convictedByServer;
    }

    /**
     * The setter name differs from the getter getServerConviction, but both use the same
     * convictedByServer field.
     */
    public void setConvictedByServer(DBServerConviction serverConviction) {
        this.convictedByServer = serverConviction;
    }

    public String getSeverity() {
        return mSeverity;
    }

    public void setSeverity(String severity) {
        mSeverity = severity;
    }

    public boolean isSyncRequired() {
        return mSyncRequired;
    }

    public void setSyncRequired(boolean isSyncRequired) {
        mSyncRequired = isSyncRequired;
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

    /**
     * Changes only the flag. suppressedDate keeps its old value unless setSuppressedDate is also
     * called.
     */
    @Override
    public void setSuppressed(boolean suppress) {
        this.suppress = suppress;
    }

    /**
     * Returns the package-private deleted flag, which defaults to false.
     */
    public boolean realmGet$deleted() {
        return deleted;
    }

    public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }
}
