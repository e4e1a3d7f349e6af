/*
 * Immutable holder for the eight course participation values that sccSaveCourseParticipation
 * writes, declared in wire order.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccSaveCourseParticipation, written in this order.
 */
public class sccSaveCourseParticipationParameters
{
    public final String courseID;
    public final String userID;
    /**
     * Sent as a single byte, 1 or 0.
     */
    public final boolean passed;
    public final String result;
    /**
     * Sent as a full int, as is startTime.
     */
    public final int success;
    public final int startTime;
    /**
     * Kept as a String, unlike startTime, and written through CommandData.writeString.
     */
    public final String offlineTime;
    public final String reference;

    public sccSaveCourseParticipationParameters(String courseID, String userID, boolean passed, String result, int success, int startTime, String offlineTime, String reference)
    {
        this.courseID = courseID;
        this.userID = userID;
        this.passed = passed;
        this.result = result;
        this.success = success;
        this.startTime = startTime;
        this.offlineTime = offlineTime;
        this.reference = reference;
    }
}
