/*
 * String constants for the two statuses of an anomaly: open and closed.
 */
package com.nortedor.mpost.ui2.campaign.model;

public class AnomalyStatus {
    public static final String OPEN        = "Open";
    public static final String CLOSED      = "Closed";
}
