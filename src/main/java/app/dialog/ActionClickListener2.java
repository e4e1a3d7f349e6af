/*
 * Handles clicks for a frm_support screen and picks one of three behaviours from the action code
 * fixed at construction. Code 0 resets local state: it empties every listed table, compacts the
 * database, zeroes the stored sync markers, deletes cached site files and restarts at
 * frm_initialize. Code 1 walks a chain of setup requests and raises at most one per click. Any
 * other code asks for background location on API 29 and above when only foreground location is
 * held. The stored activity serves as the context for database, preference and file access and as
 * the target of every request and navigation.
 */
package app.dialog;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import app.db.DatabaseManager;
import app.sync.FileCache;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import app.util.ServiceLocator;

import com.nortedor.mpost.ui.frm_support;
import com.nortedor.mpost.ui2.frm_initialize;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * One instance is bound to one activity and one action code, and both fields are final, so a
 * listener never changes branch after construction.
 */
public final class ActionClickListener2
	implements View.OnClickListener
{
	/**
	 * Selects the branch in onClick: 0 for the reset, 1 for the permission chain, and any other
	 * value, negative ones included, for the background location request.
	 */
	public final int action;
	/**
	 * Used as the context for the database, preferences and files, as the screen that is finished
	 * after a reset, and as the activity that shows the permission prompts.
	 */
	public final frm_support activity;

	public ActionClickListener2(final frm_support _activity, final int _action)
	{
		this.action = _action;
		this.activity = _activity;
	}

	@Override
	public final void onClick(final View view)
	{
		// The clicked view is not used; every branch works only through the stored activity.
		final frm_support activity = this.activity;
		switch(this.action)
		{
			case 0:
			{
				// remove data from internal db.
				SupportSQLiteDatabase interactor = DatabaseManager.getDatabase(activity);
				// A null where clause makes each delete remove every row of the table. Tables are
				// emptied one at a time, so if a call throws, the tables before it are already
				// empty while the later tables, the preferences, the files and the navigation
				// below are left as they were.
				interactor.delete("Activity", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ActivityClient", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ActivityContract", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ActionLog", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Affiliation", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ApplicationUser", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AssignableUser", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AssignedOpenEvent", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AssignedAutoOpenedEvent", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Audit", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AuditChangeRecord", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AuditNonCompliance", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AuditNonComplianceAction", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Auditor", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AuditorCenterOfOperation", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AuditorDomainOfExpertise", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("AWSFile", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Base64BufferObject", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("BreakAllowance", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("BreakBucketOccurrence", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("BreakBucketTemplate", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("BreakTemplate", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Bunch", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("BunchEvent", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("BunchKey", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("BunchPermission", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Campaign", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignAttribute", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignCategory", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignCategoryToCampaignAttribute", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignElement", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignElementInspection", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignElementInspectionAnomaly", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignElementToCampaignAttribute", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignHierarchyLevel", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignHierarchyNode", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignIcon", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignMap", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignOccurrence", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CampaignToCampaignCategory", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CenterOfOperation", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CertifiedMessage", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CompanyUser", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Course", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CustomList", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("CustomListItem", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("DataStore", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("DomainOfExpertise", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("DomainOfExpertiseOperationCategory", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("DueReportRule", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Event", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventSubForm", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventAuthorization", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventField", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventFieldConditionalPostOrder", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventFieldItem", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventFieldValue", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventFilled", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventInstruction", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("EventOccurrence", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ExternalEvent", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("FieldCheck", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("FieldCheckItem", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("FieldCheckList", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("FieldCheckValue", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("File", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("FleetVehicle", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("FleetVehicleReport", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("FleetVehicleReportTemplate", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("GdprPolicy", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("GeoLocation", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Guardroom", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("GuardroomMaterial", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Instruction", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("InstructionAuthorization", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("JSONStore", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Lock", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LockBunchReference", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LockInstallation", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LockInstallationAdded", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LockInstallationLevel", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LogbookVolatileData", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LogbookDataCache", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LogbookEventLog", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LogbookGuardroom", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Language", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("LwpTestPerformed", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Mail", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("MailRecipient", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("MailUser", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Map", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("MapElement", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("MissionOccurrence", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("MissionTemplate", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("MissionTaskOccurrence", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("MissionTaskTemplate", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("NearbyLwpAlert", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("NonCompliance", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("NonComplianceItem", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("NonComplianceTopic", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("NonComplianceTopicPropertyVendor", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("OperationCategory", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ParkingViolation", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ParkingViolationAdded", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ParkingVehicle", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ParkingVehicleAdded", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ParkingViolationRule", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ParkingViolationSanction", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ParkingViolationType", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ParkingViolationTypeGroup", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Person", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("PersonAdded", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("PersonCompany", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("PlannedVisit", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Property", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("PttChannel", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Right", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Role", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Round", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("RoundIncident", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("RoundIncidentOccurrence", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ScheduledEvent", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Session", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("ShiftInfo", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Strip", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("StripChecked", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("SynchronizedObject", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Task", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TaskStep", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TrainingReminder", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TrainingReminderToAck", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TrainingSession", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TrainingSessionContent", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Translation", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TranslationSet", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Trip", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TripContract", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TripContractKey", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TripJob", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("TripMaterial", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("UserRightCache", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("UserSchedule", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Vendor", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("Visit", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("VisitIdentifier", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("VisitAdded", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("VisitAddedIdentifier", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("VisitCustomField", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("VisitCustomFieldItem", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("VisitPermission", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("VisitSubForm", null, DatabaseManager.EMPTY_ARGS);
				interactor.delete("VisitType", null, DatabaseManager.EMPTY_ARGS);
				// VACUUM runs once after all deletes and rebuilds the database file, giving back
				// the pages freed by the emptied tables; SQLite refuses VACUUM inside an open
				// transaction, so these statements cannot be wrapped in one.
				interactor.execSQL("VACUUM");

				// Once the tables are empty, the sync markers are set back to zero or empty.
				// LAST_SYNC_DATE is written through the long setter and the per-entity markers
				// through the int setter, so the type stored under each key follows the setter
				// used here.
				final PreferenceStore preferences = ServiceLocator.preferences;
				preferences.putLongValue(0L, activity, "LAST_SYNC_DATE");
				// The guardroom marker is set to an empty string rather than removed.
				preferences.putStringValue(activity, "LAST_SYNC_GUARDROOMID", "");
				preferences.putIntValue(0, activity, "LAST_PARKING_VEHICLE_SYNC_DATE");
				preferences.putIntValue(0, activity, "LAST_PARKING_VIOLATION_SYNC_DATE");
				preferences.putIntValue(0, activity, "LAST_PERSON_SYNC_DATE");
				preferences.putIntValue(0, activity, "LAST_COMPANYUSER_SYNC_DATE");				
				preferences.putIntValue(0, activity, "LAST_VISITORTAG_SYNC_DATE");
				preferences.putIntValue(0, activity, "LAST_VISITPERMISSION_SYNC_DATE");
				preferences.putIntValue(0, activity, "LAST_CAMPAIGNELEMENT_SYNC_DATE");
				// Stays null when the directory cannot be obtained, and listFiles also returns
				// null when the path is not a readable directory; both cases skip deletion without
				// error.
				File[] imageFiles = null;
				final File siteDataDirectory = FileCache.getOrCreateDirectory(activity, "mPost/SiteData");
				// getOrCreateDirectory may return null, and only a non-null directory is listed.
				if(siteDataDirectory != null)
					imageFiles = siteDataDirectory.listFiles();
				if(imageFiles != null)
				{
					for(File imageFile : imageFiles)
					{
						// Only plain files at the top level are removed. Subdirectories and
						// anything inside them remain, and a failed delete returns false and is
						// ignored.
						if(imageFile.isFile())
							imageFile.delete();
					}
				}

				// frm_initialize is started first and then this screen is finished, which removes
				// it from the back stack so back cannot return to it after the wipe.
				final Intent intent = new Intent(activity, frm_initialize.class);
				activity.startActivity(intent);
				activity.finish();
				break;
			}

			case 1:
			{
				// Only the first unmet condition is acted on per click, in this order: the runtime
				// permissions from requiredPermissions under request code 0, the battery
				// optimization exemption, then the overlay permission on API 29 and above.
				// Example: if permissions are granted but battery optimization still applies, this
				// click asks only for the exemption, and the overlay check waits for a later
				// click. When every condition holds, the click does nothing.
				if(activity.hasMissingPermissions()) 
					DeviceUtils.Permissions.requestPermissions(activity, activity.requiredPermissions().toArray(new String[0]), 0);
				else if(!DeviceUtils.isIgnoringBatteryOptimizations(activity))
					activity.requestBatteryOptimizationExemption();
				else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.canDrawOverlays(activity))
					activity.requestOverlayPermission();

				break;
			}
			
			default:
			{
				// Below API 29 this branch does nothing.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					// background location permission should only be requested if location permission are already granted.
					final boolean hasBackgroundLocationPermission = DeviceUtils.Permissions.hasPermissions(activity, new String[]{ Manifest.permission.ACCESS_BACKGROUND_LOCATION });
					// Inside this branch the SDK level is already at least 29, so the M test
					// always passes and the value is just whether ACCESS_FINE_LOCATION is granted.
					final boolean hasLocationPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? DeviceUtils.Permissions.hasPermissions(activity, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }) : true;
					// Example: with fine location granted and background missing, a request is
					// made; with fine location missing, or background already granted, nothing
					// happens.
					if(!hasBackgroundLocationPermission && hasLocationPermission)
					{
						// The enclosing branch already requires API 29, so the set always ends up
						// holding only ACCESS_BACKGROUND_LOCATION.
						final Set<String> requiredGpsPermissions = new HashSet<String>();
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
							requiredGpsPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

						// Request code 1 differs from the 0 used by the permission chain, so the
						// two requests can be told apart by their code.
						DeviceUtils.Permissions.requestPermissions(activity, requiredGpsPermissions.toArray(new String[0]), 1);
					}
				}

				break;
			}
		}// switch
	}
}
