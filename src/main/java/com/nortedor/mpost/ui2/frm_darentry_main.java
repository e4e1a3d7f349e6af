/*
 * Runs the screen for editing one incident occurrence (a Report), whose id arrives in the
 * "RoundIncidentOccurrenceId" extra. loadOccurrence resolves that id, tries to attach a GPS fix,
 * shows the incident name and sets the photo and video labels. The photo and video buttons open
 * the media screens with request codes 0 and 1, and the occurrence is reloaded when either
 * returns. Cancel and back delete the occurrence: at once if nothing was entered, otherwise after
 * a yes/no dialog. Save checks whether a report is required, stores the comment, syncs the
 * occurrence, records a strip check on the current round if there is one, counts one more use of
 * the incident and closes the screen.
 */
package com.nortedor.mpost.ui2;

import app.bus.MPostHelper;
import app.model4.RoundIncident;
import app.model4.RoundIncidentOccurrence;
import app.model4.StripCheckedRecord;
import location.gps.GpsManager;
import app.ids.StringIds;
import app.listeners.DialogCancelAltListener;
import app.listeners.StatusBarActivity;
import app.model2.InspectionItem;
import app.model2.Report;
import app.model2.RoundStrips;
import app.model2.TimedLocation;
import app.sync.AppBootstrap;
import app.sync.ItemAction;
import app.sync.SyncedEntity;
import app.sync.TourManager;
import app.sync.TranslationManager;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import com.nortedor.mpost.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

public class frm_darentry_main
extends StatusBarActivity {

  @SuppressWarnings("unused")
  public static final int INITIAL_VALUE = 0;


  /**
   * The occurrence being edited, set by loadOccurrence; the button handlers and captureLocation
   * all read it.
   */
  public Report occurrence;
  public EditText reportInput;
  public TextView photoLabel;
  public TextView videoLabel;


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // The layout is set before any findViewById call below, since those lookups search the
    // inflated layout.
    this.setContentView(R.layout.view_darentry_main);
    super.onCreate(savedInstanceState);

    View cancelButton = this.findViewById(R.id.frm_darentry_main_cancel_button);
    View saveButton = this.findViewById(R.id.frm_darentry_main_save_button);
    View photoButton = this.findViewById(R.id.frm_darentry_main_photo_button);
    this.photoLabel = (TextView) this.findViewById(R.id.frm_darentry_main_photo_text);
    View videoButton = this.findViewById(R.id.frm_darentry_main_video_button);
    this.videoLabel = (TextView) this.findViewById(R.id.frm_darentry_main_video_text);
    this.reportInput = (EditText) this.findViewById(R.id.frm_darentry_main_input);

    // Cancel takes the same path as the back key, so leaving by either route deletes or confirms
    // in the same way.
    cancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        frm_darentry_main_onPopupClick(null);
      }
    });

    saveButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        frm_darentry_main_save();
      }
    });

    photoButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        frm_darentry_main_photo();
      }
    });

    videoButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        frm_darentry_main_video();
      }
    });

    // Runs last because it writes to photoLabel and videoLabel, which must already be bound.
    this.loadOccurrence();
  }


  @Override
  public final void onBackPressed() {
    this.frm_darentry_main_onPopupClick(null);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Codes 0 and 1 are the ones used to launch the photo and video screens. The reload ignores
    // resultCode, so the labels pick up any media attached there.
    if ((requestCode == 0) || (requestCode == 1)) {
      this.loadOccurrence();
    }
  }


  @Override
  public final void onPopupClick(View view) {
    this.frm_darentry_main_onPopupClick(view);
  }

  private void frm_darentry_main_onPopupClick(View view) {

    // All four checks must hold (blank stored comment, blank input, no photos, no
    // inspection/video) for the draft to be thrown away without asking. Any content at all leads
    // to the confirmation dialog instead.
    if (StringUtils.isBlank(((RoundIncidentOccurrence) this.occurrence.entity).comment) & StringUtils.isBlank(this.reportInput.getText().toString()) & this.occurrence.getPhotoSet().isEmpty() & (this.occurrence.getInspection() == null)) {
      this.occurrence.delete();
      this.finish();
    } else {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(true);
      builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_roundincident_abort));
      builder.setTitle(TranslationManager.getTranslation(StringIds.mpost_event_main_cancel_title));
      builder.setPositiveButton(
          TranslationManager.getTranslation(StringIds.mpost_yes),
          new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Confirming discards the occurrence exactly as the empty case does.
              frm_darentry_main.this.occurrence.delete();
              frm_darentry_main.this.finish();
            }
          });

      builder.setNegativeButton(TranslationManager.getTranslation(StringIds.mpost_no), new CancelClickListener());
      builder.create().show();
    }
  }


  private void frm_darentry_main_save() {

    String reportText = this.reportInput.getText().toString();
    // The referenced incident's reportRequested flag is stored as a number; any nonzero value
    // means a report is required.
    boolean reportRequested = ((RoundIncident) this.occurrence.getReference().entity).reportRequested != 0;

    // Because & binds tighter than &&, this reads as reportRequested && (blank text & no photo &
    // no video). Save is refused only when the incident requires a report and none of the three
    // kinds of content is present. For example, a required report with only a photo attached still
    // saves.
    if (reportRequested && StringUtils.isBlank(reportText) & this.occurrence.getPhotoSet().isEmpty() & (this.occurrence.getInspection() == null)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setCancelable(true);
      builder.setMessage(TranslationManager.getTranslation(StringIds.mpost_roundincident_needreport));
      builder.setPositiveButton(TranslationManager.getTranslation(StringIds.mpost_ok), new DialogCancelAltListener());
      builder.create().show();

    } else {
      // Tries again for a GPS fix in case none was available when the screen loaded.
      // captureLocation does nothing once a signature exists.
      this.captureLocation();
      ((RoundIncidentOccurrence) this.occurrence.entity).comment = reportText;

      this.occurrence.sync(ItemAction.Create, false);

      // Record a strip check on the active round and announce it
      Report savedOccurrence = this.occurrence;
      // Saving the strip check and clearing the cached strips happen together with respect to other
      // code that locks TourManager.class.
      synchronized (TourManager.class) {
        if (savedOccurrence != null) {
          Context context = AppBootstrap.appContext;

          if (context != null) {
            RoundStrips round = TourManager.loadCurrentTour();

            // With no active round, or one on hold, no strip check is saved and nothing is
            // broadcast.
            if (round != null && !TourManager.isTourOnHold(round)) {
              String incidentName = ((RoundIncident) savedOccurrence.getReference().entity).name;
              // The strip check is dated with the current time and carries the incident's name.
              InspectionItem stripCheck = new InspectionItem(null, null, StringUtils.getCurrentDate(context), 3, incidentName);
              stripCheck.owner = round;
              ((StripCheckedRecord) stripCheck.entity).roundId = round.getId();
              // The rank is the round's count of valid strips at this moment. For example, a round
              // holding 4 valid strips gives the new check rank 4.
              int stripIndex = round.countValid();
              ((StripCheckedRecord) stripCheck.entity).rank = stripIndex;
              stripCheck.save();
              round.strips = null;
              Bundle extras = new Bundle();
              // Receivers of the broadcast get the id of the strip check just saved.
              extras.putString("TourManager.EXTRA_STRIPCHECKED_ID", stripCheck.getId());
              StringUtils.sendBroadcast(context, "TourManager.BROADCAST_TOUR_STRIPCHECKED", extras);
            }
          }
        }
      }

      // Read from the occurrence again; the null check lets a missing incident skip the usage bump
      // without failing.
      SyncedEntity incident = this.occurrence.getReference();

      if (incident != null) {
        ((RoundIncident) incident.entity).lastUsageCount = ((RoundIncident) incident.entity).lastUsageCount + 1;
        incident.sync();

        StringUtils.sendBroadcast(this, "Broadcast.STATISTICS_UPDATED", null);
      }

      this.finish();
    }
  }


  private void frm_darentry_main_photo() {
    Intent hostActivity = new Intent(this, frm_media_photo.class);
    // The media screen receives the occurrence id so it can attach its file to this same
    // occurrence.
    hostActivity.putExtra("RoundIncidentOccurrenceId", this.occurrence.getId());
    this.startActivityForResult(hostActivity, 0);
  }


  private void frm_darentry_main_video() {
    Intent hostActivity = new Intent(this, frm_media_video.class);
    hostActivity.putExtra("RoundIncidentOccurrenceId", this.occurrence.getId());
    this.startActivityForResult(hostActivity, 1);
  }


  /**
   * An absent extra or an id that cannot be resolved leaves occurrence null and closes the screen,
   * so the remaining setup never runs on a null occurrence.
   */
  public final void loadOccurrence() {

    Report report = null;
    String occurrenceId = this.savedExtras.getString("RoundIncidentOccurrenceId");

    if (occurrenceId != null) {
      report = MPostHelper.instantiateWithString(Report.class, occurrenceId);
    }

    this.occurrence = report;

    if (this.occurrence == null) {
      this.finish();

    } else {
      this.captureLocation();

      SyncedEntity incident = this.occurrence.getReference();
      String incidentName = (incident != null) ? ((RoundIncident) incident.entity).name : null;
      this.setStatusText(incidentName);

      // A label switches from its capture text to the view text once the matching media exists:
      // photos when the photo set is non-empty, video when an inspection is attached.
      boolean hasPhoto = !this.occurrence.getPhotoSet().isEmpty();
      boolean hasVideo = this.occurrence.getInspection() != null;
      this.photoLabel.setText(TranslationManager.getTranslation(hasPhoto ? (StringIds.mpost_tour_roundentry_view) : (StringIds.mpost_tour_roundentry_photo)));
      this.videoLabel.setText(TranslationManager.getTranslation(hasVideo ? (StringIds.mpost_tour_roundentry_view) : (StringIds.mpost_tour_roundentry_video)));
    }
  }

  /**
   * Attaches a GPS position to the occurrence, but only if it has none yet. The reference time is
   * the occurrence's dateUtc, or the current time if that is unset.
   * ACCEPTABLE_INCIDENT_GPS_TIME_DELAY seconds are subtracted from it to get the validity time
   * passed to GpsManager. For example, a delay of 120 with dateUtc 10:00:00 passes 09:58:00. A
   * delay of zero passes the occurrence time itself.
   */
  public final void captureLocation() {

    if (this.occurrence.getSignature() == null) {
      Date date = ((RoundIncidentOccurrence) this.occurrence.entity).dateUtc;
      date = (date != null) ? date : StringUtils.getCurrentDate(this);
      Date validityTime = new Date(date.getTime() - (1000L * ServiceLocator.persistentConfig.readIntOrZero(this, "ACCEPTABLE_INCIDENT_GPS_TIME_DELAY")));
      TrackPoint position = GpsManager.getFreshFix(validityTime);

      if (position != null) {
        // The fix's end time, latitude and longitude become a TimedLocation. Its id is also copied
        // to geoLocationId, and the occurrence is saved so the link persists. With no fix, nothing
        // changes and a later call can try again.
        TimedLocation signature = new TimedLocation(position.endTime, position.latitude, position.longitude);
        this.occurrence.signature = signature;
        ((RoundIncidentOccurrence) this.occurrence.entity).geoLocationId = signature.getId();
        this.occurrence.save();
      }
    }
  }
}
