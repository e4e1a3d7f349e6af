/*
 * Copies server data objects onto local trip models: a Campaign onto a Trip, a Project onto a
 * TripJob and a Version onto a TripContractKey. The copy methods only set fields on the model
 * passed in and do not touch the database. Each one overwrites plain fields with the server values
 * and replaces nested values with new objects or null. Some list contents are appended to the
 * model's existing collections instead of replacing them. clearTripTables empties the trip-related
 * tables.
 */
package app.sync2;

import android.content.Context;

import app.db.DatabaseManager;
import app.model2.Label;
import app.model2.TimeWindow;
import app.model4.Trip;
import app.model4.TripContractKey;
import app.model4.TripJob;
import app.util.DataStore;

import java.util.ArrayList;

public final class TripDataMapper {
    public static void clearTripTables(Context context) {
        // Removes all rows from the seven listed tables, one deleteAll call each, in this order.
        DatabaseManager.deleteAll(context, "Trip");
        DatabaseManager.deleteAll(context, "TripContract");
        DatabaseManager.deleteAll(context, "TripContractKey");
        DatabaseManager.deleteAll(context, "TripMaterial");
        DatabaseManager.deleteAll(context, "TripJob");
        DatabaseManager.deleteAll(context, "FleetVehicleReport");
        DatabaseManager.deleteAll(context, "FleetVehicleReportTemplate");
    }

    /**
     * The time window is copied into a new TimeWindow, or cleared when the campaign has none, so
     * no earlier window remains on the Trip.
     */
    public static void copyJobFields(Trip t, DataStore.Campaign campaign) {
        t.name = campaign.name;
        t.scheduledStartDate = campaign.scheduledStartDate;
        t.scheduledEndDate = campaign.scheduledEndDate;
        if (campaign.timeWindow != null) {
            t.tripData = new TimeWindow();
            t.tripData.dayCount = campaign.timeWindow.dayCount;
            t.tripData.startDate = campaign.timeWindow.startDate;
            t.tripData.endDate = campaign.timeWindow.endDate;
        } else {
            t.tripData = null;
        }

        // participantIds shares the campaign's list reference. markedIds is appended to the Trip's
        // own list, so the Trip keeps exactly the campaign's ids only if that list starts empty.
        t.participantIds = campaign.participantIds;

        if (campaign.markedIds != null) { t.markedIds.addAll(campaign.markedIds); }
    }

    public static void copyTripFields(TripJob tj, DataStore.Project project) {
        tj.name = project.name;
        tj.rank = project.rank;
        tj.type = project.type;
        tj.description = project.description;
        tj.customerName = project.customerName;
        tj.siteName = project.siteName;
        tj.siteAddress = project.siteAddress;
        tj.sitePhone = project.sitePhone;
        // Missing coordinates clear both latitude and longitude rather than keeping the earlier
        // values.
        if (project.coordinates != null) {
            tj.siteLatitude = project.coordinates.latitude;
            tj.siteLongitude = project.coordinates.longitude;
        } else {
            tj.siteLatitude = tj.siteLongitude = null;
        }
        tj.alarmCentral = project.alarmCentral;
        tj.alarmTypeFlags = project.alarmTypeFlags;
        tj.alarmSystem = project.alarmSystem;
        tj.alarmLocation = project.alarmLocation;
        tj.alarmKeyboardLocation = project.alarmKeyboardLocation;
        tj.alarmCodeArm = project.alarmCodeArm;
        tj.alarmCodeDisarm = project.alarmCodeDisarm;
        tj.alarmResetCode = project.alarmResetCode;
        tj.alarmAccessCode = project.alarmAccessCode;
        tj.scheduledStartDate = project.scheduledStartDate;
        tj.scheduledEndDate = project.scheduledEndDate;
        tj.lastPerformingStartDate = project.lastPerformingStartDate;
        tj.durationSeconds = project.durationSeconds;
        // A non-positive occurrence count is stored as 1: 0 or -3 become 1, while 4 stays 4.
        tj.scheduledOccurrenceCount = project.scheduledOccurrenceCount <= 0 ? 1 :
                project.scheduledOccurrenceCount;
        tj.alarmDescription = project.alarmDescription;
        tj.alarmReceiveDate = project.alarmReceiveDate;
        tj.alarmReceivedBy = project.alarmReceivedBy;

        String summary = project.summary;
        // A null summary becomes an empty string; any other summary is trimmed.
        if (summary == null) { summary = ""; }
        tj.summary = summary.trim();
        ArrayList<Label> attachments = null;
        // Each attached name becomes a Label built with 0. A null name still yields a Label, just
        // without text, so the list keeps the server's size and order. A null or empty list leaves
        // attachedItems null.
        if (project.attachedItems != null && !project.attachedItems.isEmpty()) {
            attachments = new ArrayList<>(project.attachedItems.size());
            for (DataStore.Name name : project.attachedItems) {
                Label item = new Label(0);
                if (name != null) {
                    item.text = name.text;
                }
                attachments.add(item);
            }
        }
        tj.attachedItems = attachments;
        tj.tags = project.tags;

        // selectedIds is appended to the job's existing collection, while tags is assigned
        // directly.
        if (project.selectedIds != null) { tj.selectedIds.addAll(project.selectedIds); }
        tj.closed = project.closed;
    }

    public static void copyContractFields(TripContractKey tc, DataStore.Version version) {
        tc.number = version.number;
        tc.name = version.name;
        tc.type = version.type;
        tc.validFrom = version.validFrom;
        tc.validTo = version.validTo;
        tc.locationName = version.locationName;
        tc.locationStreet = version.locationStreet;
        tc.locationStreetNr = version.locationStreetNr;
        tc.locationZipCode = version.locationZipCode;
        tc.locationCity = version.locationCity;
        // Missing coordinates set both location coordinates to null instead of leaving earlier
        // ones.
        if (version.coordinates != null) {
            tc.locationLatitude = version.coordinates.latitude;
            tc.locationLongitude = version.coordinates.longitude;
        } else {
            tc.locationLatitude = tc.locationLongitude = null;
        }

        tc.vaultNumber = version.vaultNumber;
        tc.vaultCabinetNr = version.vaultCabinetNr;
        tc.vaultKeyPosition = version.vaultKeyPosition;
        tc.vaultName = version.vaultName;
    }
}
