/*
 * An accessor contract for event state: id, type, name, timestamp, package, extra data,
 * description, resolution and suppression status with their dates, rating, feedback, reporting and
 * location. It declares only getters and setters. The event id has a getter but no setter, so code
 * using this interface cannot change an event's identity.
 */
package com.zennorex.active.shield.model;

import java.util.Date;

public interface EventActions {

    boolean isResolvedStatusSent();

    void setResolvedStatus(boolean resolvedStatusSent);

    Date getResolvedDate();

    void setResolvedDate(Date resolvedDate);

    Date getSuppressedDate();

    void setSuppressedDate(Date suppressedDate);

    int getRating();

    void setRating(int rating);

    String getFeedback();

    void setFeedback(String feedback);

    String getEventId();

    void setEventType(EventType eventType);

    EventType getEventType();

    String getName();

    void setName(String name);

    long getTimestamp();

    void setTimestamp(long timestamp);

    String getExtraDataOne();

    void setExtraDataOne(String extraDataOne);

    String getExtraDataTwo();

    void setExtraDataTwo(String extraDataTwo);

    String getPackageName();

    void setPackageName(String packageName);

    String getExtraDescription();

    void setExtraDescription(String extraDescription);

    boolean isReported();

    void setReported(boolean reported);

    double getLongitude();

    void setLongitude(double longitude);

    double getLatitude();

    void setLatitude(double latitude);

    /**
     * Reports a stored flag set through setValidLocation, separate from the coordinate getters.
     */
    boolean hasValidLocation();

    void setValidLocation(boolean validLocation);

    boolean isSuppressed();

    void setSuppressed(boolean suppressed);
}
