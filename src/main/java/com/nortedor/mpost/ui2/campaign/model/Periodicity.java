/*
 * String constants naming how often something repeats: none, weekly, monthly, quarterly or yearly.
 */
package com.nortedor.mpost.ui2.campaign.model;

public class Periodicity {

    public static final String NONE         = "None";
    public static final String WEEKLY       = "Weekly";
    public static final String MONTHLY      = "Monthly";
    public static final String QUARTERLY    = "Quarterly";
    public static final String YEARLY       = "Yearly";

}
