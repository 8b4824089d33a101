/*
 * Holds the server's verdict for one stored event: which checks convicted it, whether it is
 * suspicious and whether it was cleared. The verdict is keyed by an event id fixed at
 * construction.
 */
package com.zennorex.active.shield.report;

public class ConvictionResult
{
    /**
     * All flags default to false until a setter is called.
     */
    private boolean convictedByScorpion;
    private boolean suspicious;
    private boolean convictedByMl;
    private boolean cleared;
    /**
     * Event id, set only by the constructor; there is no setter.
     */
    private String id;

    public ConvictionResult(String eventId)
    {
        id = eventId;
    }

    public boolean isConvictedByScorpion()
    {
        return convictedByScorpion;
    }

    public void setConvictedByScorpion(boolean convictedByScorpion)
    {
        this.convictedByScorpion = convictedByScorpion;
    }

    public boolean isSuspicious()
    {
        return suspicious;
    }

    public void setSuspicious(boolean suspicious)
    {
        this.suspicious = suspicious;
    }

    public boolean isConvictedByMl()
    {
        return convictedByMl;
    }

    public void setConvictedByMl(boolean convictedByMl)
    {
        this.convictedByMl = convictedByMl;
    }

    public boolean isCleared()
    {
        return cleared;
    }

    public void setCleared(boolean cleared)
    {
        this.cleared = cleared;
    }

    public String getId()
    {
        return id;
    }
}
