package app.alarm;

import app.util.TrackingService;

/**
 * The lone-worker alarm in progress as the tracking service hands it out; version is the alarm's
 * type (18: a protection timer ran out).
 */
public final class RedirectSettings implements TrackingService.SyncState {
    public int version;
}
