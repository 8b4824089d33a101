/*
 * A package-private base class that holds the raw state shared by events. Fields with no modifier
 * can only be reached inside this package, and ActiveShieldEvent exposes them through accessors.
 * Defaults include rating 0, null feedback and every status flag false.
 */
package com.zennorex.active.shield.model;

import java.util.Date;

abstract class Event  {

    protected double       longitude;
    protected double       latitude;
    protected EventType eventType;
    protected String       name;
    protected String       packageName;


    String extraDataOne;
    String extraDataTwo;
    String eventId;
    String extraDescription;
    String feedback = null;

    Date resolvedDate;
    Date suppressedDate;

    long timestamp;
    boolean reported;
    boolean isValidLocation = false;
    boolean resolvedStatusSent = false;
    boolean suppressed = false;
    int rating =0;

}
