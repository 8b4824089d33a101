/*
 * Declares Realm getter and setter pairs for a DBEvent model, the largest interface here. It
 * covers string identifiers and descriptions, several boolean status flags, long timestamps,
 * latitude and longitude as doubles, an integer rating and two Date fields. convictedByServer is a
 * link to a DBServerConviction object rather than a plain value.
 */
package io.realm;

import com.zennorex.active.shield.database.events.DBServerConviction;

import java.util.Date;

public interface com_zennorex_active_shield_database_events_DBEventRealmProxyInterface {
    /**
     * Returns a linked DBServerConviction object, so this field points at a row of that model's
     * table instead of storing a column value.
     */
    DBServerConviction realmGet$convictedByServer();

    boolean realmGet$deleted();

    String realmGet$eventId();

    String realmGet$eventType();

    String realmGet$extraDataOne();

    String realmGet$extraDataTwo();

    String realmGet$extraDescription();

    String realmGet$feedback();

    long realmGet$lastEnforceTimestamp();

    double realmGet$latitude();

    double realmGet$longitude();

    boolean realmGet$mReported();

    /**
     * Accessor names follow the stored field names exactly, keeping the m prefix even where the
     * setter's parameter drops it.
     */
    String realmGet$mSeverity();

    boolean realmGet$mSyncRequired();

    String realmGet$name();

    boolean realmGet$notificationShown();

    String realmGet$packageName();

    int realmGet$rating();

    /**
     * The two Date fields are object types, unlike the long timestamps, so they can be left unset.
     */
    Date realmGet$resolvedDate();

    boolean realmGet$resolvedStatusSent();

    boolean realmGet$suppress();

    Date realmGet$suppressedDate();

    long realmGet$timestamp();

    boolean realmGet$validLocation();

    void realmSet$convictedByServer(DBServerConviction convictedByServer);

    void realmSet$deleted(boolean deleted);

    void realmSet$eventId(String eventId);

    void realmSet$eventType(String eventType);

    void realmSet$extraDataOne(String extraDataOne);

    void realmSet$extraDataTwo(String extraDataTwo);

    void realmSet$extraDescription(String extraDescription);

    void realmSet$feedback(String feedback);

    void realmSet$lastEnforceTimestamp(long lastEnforceTimestamp);

    void realmSet$latitude(double latitude);

    void realmSet$longitude(double longitude);

    void realmSet$mReported(boolean reported);

    void realmSet$mSeverity(String severity);

    void realmSet$mSyncRequired(boolean syncRequired);

    void realmSet$name(String name);

    void realmSet$notificationShown(boolean notificationShown);

    void realmSet$packageName(String packageName);

    void realmSet$rating(int rating);

    void realmSet$resolvedDate(Date resolvedDate);

    void realmSet$resolvedStatusSent(boolean resolvedStatusSent);

    void realmSet$suppress(boolean suppress);

    void realmSet$suppressedDate(Date suppressedDate);

    void realmSet$timestamp(long timestamp);

    void realmSet$validLocation(boolean validLocation);
}
