/*
 * Drives the parking violation screen, choosing behavior by the action code given at construction.
 * Action 0 records the violation: it may store a new vehicle, stores a ParkingViolationAdded row
 * and queues its upload. When the selected rule maps to an event form, it also starts a report
 * with answers prefilled from the violation and opens it. The other actions open the violation
 * picker, the barcode scanner or the tag scanner, or clear the scanned tag. State is shared
 * through the activity's public fields, which the activity's pickers and scan results fill.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nortedor.mpost.queued.action.AddParkingVehicleQAE;
import com.nortedor.mpost.queued.action.AddParkingViolationQAE;
import com.nortedor.mpost.ui2.barcode.frm_barcode;
import com.nortedor.mpost.ui2.frm_event_main;
import com.nortedor.mpost.ui2.frm_parkingvehicle_violation;
import com.nortedor.mpost.ui2.frm_tag_scan;

import app.bus.MPostHelper;
import app.model2.Answer;
import app.model2.EventState;
import app.model2.EventSubForm;
import app.model2.FieldType;
import app.model2.FormItem;
import app.model2.SectionEntry;
import app.model4.ParkingVehicle;
import app.model4.ParkingVehicleAdded;
import app.model4.ParkingViolationAdded;
import app.ids.StringIds;
import app.sync.EventQueries;
import app.sync.ReportManager;
import app.sync.TranslationManager;
import app.util.ServiceLocator;
import app.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class ParkingViolationClickListener implements View.OnClickListener {
  public final frm_parkingvehicle_violation activity;
  public final int action;

  public ParkingViolationClickListener(frm_parkingvehicle_violation activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    switch (action) {
      case 0:
        // Without a chosen violation type or vehicle the click does nothing and the screen stays
        // open.
        if (activity.selectedViolationType == null) return;
        if (activity.vehicle == null) return;

        // Stores a vehicle that is not known yet and queues its upload to the server
        if (activity.vehicle.entry == null && activity.vehicle.fallback == null) {
          ParkingVehicleAdded newVehicle = new ParkingVehicleAdded();
          newVehicle.displayLicensePlate = activity.vehicle.resolveName();
          ParkingVehicle known = (ParkingVehicle) activity.vehicle.entry;
          if (known != null) {
            newVehicle.licensePlate = known.licensePlate;
          } else {
            ParkingVehicleAdded added = (ParkingVehicleAdded) activity.vehicle.fallback;
            // With no fallback record, the plate is taken from the vehicle's active value, which
            // must then be a String or the cast fails.
            newVehicle.licensePlate = added != null ? added.licensePlate : (String) activity.vehicle.active;
          }
          newVehicle.insertFromContext(activity);

          MPostHelper.requestUpload(new AddParkingVehicleQAE(activity.vehicle.resolveName(), null, null, null));
        }

        // Drops the scanned tag unless tags are allowed in parking violations
        if (!ServiceLocator.persistentConfig.hasKey(activity, "ALLOW_TAG_IN_PARKING_VIOLATION")) {
          activity.tag = null;
        }

        ParkingViolationAdded pva = new ParkingViolationAdded();
        ParkingVehicle vehicle = (ParkingVehicle) activity.vehicle.entry;
        // A known vehicle is referenced by its id and leaves licensePlate null. Otherwise the
        // plate comes from the fallback record or, failing that, the active value.
        pva.parkingVehicleId = vehicle != null ? vehicle.vehicleId : null;
        String licensePlate = null;
        if (vehicle == null) {
          ParkingVehicleAdded added = (ParkingVehicleAdded) activity.vehicle.fallback;
          licensePlate = added != null ? added.licensePlate : (String) activity.vehicle.active;
        }
        pva.licensePlate = licensePlate;
        pva.violationTypeId = activity.selectedViolationType;
        // The sanction and tag fields stay null when none was chosen or scanned, or when the tag
        // was dropped above.
        pva.sanctionId = (activity.selectedSanction == null) ? null : activity.selectedSanction.recordId;
        pva.linkedTagReference = (activity.tag == null) ? null : activity.tag.name;
        pva.linkedTagTechnology = (activity.tag == null) ? null : activity.tag.value;
        pva.consideredCount = activity.violationCount;
        pva.date = StringUtils.getCurrentDate(activity);
        pva.insertFromContext(activity);

        // A null selected rule looks up a null persistent id. A null result means no report is
        // started below.
        SectionEntry eventForm = EventQueries.findEventByPersistentId(activity.selectedRule != null ? activity.selectedRule.eventPersistentId : null);
        // This is read after pva.insertFromContext(activity) above. Keep that order so the queued
        // upload refers to the stored row.
        long violationId = pva.rowId;
        AddParkingViolationQAE violationAction = new AddParkingViolationQAE(0);
        violationAction.violationRowId = violationId;
        // reuseExisting is true only when an event form was found, which is the same condition
        // that opens the report.
        violationAction.reuseExisting = eventForm != null;
        MPostHelper.requestUpload(violationAction);

        if (eventForm != null) {
          Intent intent = new Intent(activity, frm_event_main.class);
          // The stored violation is passed to the report, and the prompts below match only fields
          // of the report's own subforms.
          EventState report = ReportManager.startReport(eventForm, true, null, null, null, null, null, null, null, null, null, pva, null);
          // Prefill the report's answers from the violation
          for (EventSubForm sf : report.getSubForms()) {
            for (FormItem item : sf.getFields()) {
              String prompt = item.getPrompt();
              if (StringUtils.isBlank(prompt)) continue;
              // Each prompt is matched on its own, so one field can take at most one of these
              // answers. Every answer is added to its rule set's values and then saved.
              if (prompt.equals("ParkingViolation.Type.Name") && item.getType() == FieldType.Characters && activity.selectedViolation != null) {
                Answer ans = new Answer(item, report);
                ans.setText(activity.selectedViolation.name);
                report.getValues(item.getRuleSet()).add(ans);
                ans.save();
              }
              if (prompt.equals("ParkingViolation.Vehicle.LicensePlate") && item.getType() == FieldType.Characters) {
                Answer ans = new Answer(item, report);
                ans.setText(activity.vehicle.resolveName());
                report.getValues(item.getRuleSet()).add(ans);
                ans.save();
              }
              if (prompt.equals("ParkingViolation.Sanction.Name") && item.getType() == FieldType.Characters && activity.selectedSanction != null) {
                Answer ans = new Answer(item, report);
                ans.setText(activity.selectedSanction.name);
                report.getValues(item.getRuleSet()).add(ans);
                ans.save();
              }

              // Answer date and time

              if (prompt.equals("ParkingViolation.DateTime") &&
                 (item.getType() == FieldType.Date || item.getType() == FieldType.Time)) {
                // The violation's local wall-clock fields are copied into a GMT calendar, with
                // seconds and milliseconds cleared. For example, a local time of 14:37:52 becomes
                // 14:37:00.000 GMT. getYear() counts from 1900, so 1900 is added, and getMonth()
                // is zero-based like Calendar.MONTH.
                Date date = pva.date;

                TimeZone tz = TimeZone.getTimeZone("GMT");
                Calendar cal = new GregorianCalendar(tz);
                cal.set(Calendar.YEAR, date.getYear() + 1900);
                cal.set(Calendar.MONTH, date.getMonth());
                cal.set(Calendar.DAY_OF_MONTH, date.getDate());
                cal.set(Calendar.HOUR_OF_DAY, date.getHours());
                cal.set(Calendar.MINUTE, date.getMinutes());
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                date = cal.getTime();

                Answer ans = new Answer(item, report);
                ans.setDate(date);
                report.getValues(item.getRuleSet()).add(ans);
                ans.save();
              }

              // Wheel clamp is answered as no unless the sanction is a wheel clamp
              if (prompt.equals("ParkingViolation.Sanction.IsWheelClamp") && (item.getType() == FieldType.Radio2 || item.getType() == FieldType.Boolean)) {
                if (activity.selectedSanction == null || !activity.selectedSanction.isWheelClamp) {
                  Answer ans = new Answer(item, report);
                  ans.setYes(false);
                  report.getValues(item.getRuleSet()).add(ans);
                  ans.save();
                }
              }
            }
          }

          // The new report's id is passed so that frm_event_main opens this occurrence.
          intent.putExtra("EventOccurrenceId", report.getId());

          activity.startActivity(intent);
        }

        // The result and finish apply whether or not a report was opened, so this screen closes
        // behind the event screen.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        break;
      case 1:
        activity.showViolationPicker();
        break;
      case 2:
        // The QR scan result returns under request code 1.
        Intent barcodeIntent = new Intent(activity, frm_barcode.class);
        barcodeIntent.putExtra("ScanQrCodeTfID", true);
        activity.startActivityForResult(barcodeIntent, 1);
        break;
      case 3:
        Intent intent = new Intent(activity, frm_tag_scan.class);
        // The tag scanner's title and summary are translated text, and its result returns under
        // request code 2.
        intent.putExtra("frm_tag_scan.TITLE", TranslationManager.getTranslation(StringIds.mpost_parkingviolation_tag_title));
        intent.putExtra("frm_tag_scan.SUMMARY", TranslationManager.getTranslation(StringIds.mpost_parkingviolation_tag_summary));
        activity.startActivityForResult(intent, 2);
        break;
      default:
        // Any other action clears the scanned tag and redraws the tag views.
        activity.tag = null;
        activity.refreshTagViews();
        break;
    }
  }
}
