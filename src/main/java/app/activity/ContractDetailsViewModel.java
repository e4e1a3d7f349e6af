package app.activity;

import app.listeners.AsyncViewModel;

import app.model4.Activity2;
import app.model4.ActivityClient;

/**
 * Holds the contract id, its activity and its client in plain, non-observable fields.
 */
public final class ContractDetailsViewModel extends AsyncViewModel {
    public Activity2 activity;
    public ActivityClient client;
    public String contractId;
}
