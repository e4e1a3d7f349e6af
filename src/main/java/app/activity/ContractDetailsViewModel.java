package app.activity;

import app.listeners.AsyncViewModel;

import app.model4.Activity2;
import app.model4.ActivityClient;

/**
 * Holds the activity, the client and the activity name in plain, non-observable fields.
 */
public final class ContractDetailsViewModel extends AsyncViewModel {
    public Activity2 activity;
    public ActivityClient client;
    public String activityName;
}
