/*
 * Replays locally queued offline actions against the server, one SynchronizedObject record at a
 * time, oldest first. tryUpload reads the pending records and hands each to synchronizeObject,
 * which dispatches on the record's object type to a per-type handler and deletes the record only
 * when that handler reports success. A handler loads the referenced business object and uploads
 * its attached files first: Base64 data goes through the remote manager and videos go straight to
 * Amazon S3. It then sends the object itself and deletes the local copy once the server accepts
 * it. Any handler returning false stops the whole run, so the remaining records keep their order
 * for the next attempt.
 */
package com.nortedor.mpost.service;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.nortedor.mpost.aws.AWSManager;
import com.nortedor.mpost.aws.AWSToken;
import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.BufferObject;
import com.nortedor.mpost.business.BusinessContext;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.LockManager;
import com.nortedor.mpost.business.dom.AWSFileBSE;
import com.nortedor.mpost.business.dom.AwsFileHolderBSE;
import com.nortedor.mpost.business.dom.CampaignElementInspectionTagBSO;
import com.nortedor.mpost.business.dom.EventBSE;
import com.nortedor.mpost.business.dom.EventFieldType;
import com.nortedor.mpost.business.dom.EventFieldValueBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.EventSubFormBSE;
import com.nortedor.mpost.business.dom.EventTaskStepBSE;
import com.nortedor.mpost.business.dom.FieldCheckBSE;
import com.nortedor.mpost.business.dom.FileBSE;
import com.nortedor.mpost.business.dom.GeoLocationBSE;
import com.nortedor.mpost.business.dom.NewAuditNonComplianceBSE;
import com.nortedor.mpost.business.dom.NonComplianceBSE;
import com.nortedor.mpost.business.dom.PictureHolderBSE;
import com.nortedor.mpost.business.dom.RoundIncidentOccurrenceBSE;
import com.nortedor.mpost.business.dom.StripCheckedBSE;
import com.nortedor.mpost.business.dom.TaskBSE;
import com.nortedor.mpost.business.dom.TaskStepBSE;
import com.nortedor.mpost.business.dom.TripJobOccurrenceBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.AuditDAE;
import com.nortedor.mpost.dataaccess.dom.Base64BufferObjectDAE;
import com.nortedor.mpost.dataaccess.dom.EventOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.FieldCheckDAE;
import com.nortedor.mpost.dataaccess.dom.NonComplianceDAE;
import com.nortedor.mpost.dataaccess.dom.ParkingViolationAddedDAE;
import com.nortedor.mpost.dataaccess.dom.RoundIncidentOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.SynchronizedObjectDAE;
import com.nortedor.mpost.dataaccess.dom.TaskDAE;
import com.nortedor.mpost.dataaccess.dom.TaskStepDAE;
import com.nortedor.mpost.queued.QueuedAction;
import com.nortedor.mpost.remote.rest.Server;
import com.nortedor.shared.ConfigurationManager;
import com.nortedor.shared.IGPSManager.GPSCoordinates;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.IMobileGuardManager.CampaignElementInspectionTagMGE;
import com.nortedor.shared.IMobileGuardManager.EventFieldValueMGE;
import com.nortedor.shared.IMobileGuardManager.EventOccurrenceMGE;
import com.nortedor.shared.IMobileGuardManager.GPSLocationMGE;
import com.nortedor.shared.IMobileGuardManager.NewAuditNonComplianceMGE;
import com.nortedor.shared.IMobileGuardManager.RoundIncidentOccurrenceMGE;
import com.nortedor.shared.IMobileGuardManager.SaveEventOccurrenceResult;
import com.nortedor.shared.IMobileGuardManager.TripJobOccurrenceMGE;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static entry points and helpers; the private constructor prevents instances.
 */
public class Upload {

	private Upload() {}

	/**
	 * Runs an upload pass without progress callbacks or a stop request.
	 */
	public static boolean tryUpload() {
		return tryUpload(null);
	}

	/**
	 * Returns true only when the queue is empty at the end. It makes at most two passes: each pass
	 * sends every record it read, then re-reads the queue, so records queued while the first pass
	 * ran get one more chance. Example: 3 records are pending, all succeed, and 1 new record
	 * appears meanwhile; pass two sends it, the final re-read is empty, and the result is true. A
	 * failed record, a lost network or a stop request returns false at once.
	 */
	static boolean tryUpload(UploadNotifier un) {

		Context context = ApplicationServer.getApplicationContext(); 
		// Without an application context nothing can be read from the local store.
		if (context == null)
			return false;

		int tries = 2;  //try uploading twice!

		List<SynchronizedObjectDAE> pending = getPendingSyncObjects(context);
		while (!pending.isEmpty() && (tries > 0)) {
			tries--;

			if (un != null)
				un.notifyUploadUpdate();

			// Checked once per pass, before any record is sent; a network lost mid-pass shows up
			// as a failing handler instead.
			if (!Tools.Android.isNetworkAvailable(context))
				return false;


			for (SynchronizedObjectDAE pt : pending) {
				boolean result = synchronizeObject(context, pt);
				// Stopping at the first failure leaves that record and all later ones queued, so
				// none is sent ahead of an earlier one that failed.
				if (!result) {
					return false;
				}
				if (un != null) {
					un.notifyUploadUpdate();
					// The stop request is honoured only between records, never while one is being
					// sent.
					if (un.getShouldStop()) {
						return false;
					}
				}
			}

			// Re-read rather than reused, because handled records have been deleted and new ones
			// may have been queued.
			pending = getPendingSyncObjects(context);
		}

		// Records still pending after both passes, for example ones queued again during pass two,
		// give false.
		return pending.isEmpty();
	}


	private static List<SynchronizedObjectDAE> getPendingSyncObjects(Context context) {
		// Oldest first by creation time, so actions on the same object, such as a task Start and
		// its End, reach the server in the order they were queued.
		List<SynchronizedObjectDAE> list =
				DataContext.FindCollectionBySql(context, SynchronizedObjectDAE.class
						, "SELECT * FROM SynchronizedObject ORDER BY CreateDateUTC ASC");
		return list;
	}



	/**
	 * Dispatches on the object type string to one handler; the checks are separate ifs, but the
	 * names are distinct, so at most one matches. A type matching none of them leaves result true,
	 * so its record is deleted without anything being sent. On false the record stays queued and
	 * is retried on a later run.
	 */
	private static boolean synchronizeObject(Context context, SynchronizedObjectDAE pt) {

		boolean result = true;


		String tp = pt.getObjectType();
		if (tp.equals("Base64BufferObject")) {
			result = synchronizeBase64(context, pt);
		}

		if (tp.equals("Event")) {
			result = synchronizeEvent(context, pt);
		}
		if (tp.equals("EventOccurrence")) {
			result = synchronizeEventOccurrence(context, pt);
		}

		if (tp.equals("FieldCheck")) {
			result = synchronizeFieldCheck(context, pt);
		}

		if (tp.equals("Instruction")) {
			result = synchronizeInstruction(context, pt);
		}

		if (tp.equals("Course")) {
			result = synchronizeCourse(context, pt);  
		}

		if (tp.equals("NonCompliance")) {
			result = synchronizeNonCompliance(context, pt);
		}

		if (tp.equals("RoundIncidentOccurrence")) {
			result = synchronizeRoundIncidentOccurrence(context, pt);
		}

		if (tp.equals("Task")) {
			result = synchronizeTask(context, pt);
		}

		if (tp.equals("TaskStep")) {
			result = synchronizeTaskStep(context, pt);
		}


		if (result) {
			DataContext.DeleteObject(context, pt);
		}
		return result;
    }



	/**
	 * Replays a queued action stored as a Base64 buffer object. Only an Upload action on a buffer
	 * object that is a QueuedAction does any work; any other combination counts as success. The
	 * buffer object is deleted whenever the result is true, so a failed upload keeps its data for
	 * the next try.
	 */
	private static boolean synchronizeBase64(Context context, SynchronizedObjectDAE pt) {
	    boolean result = true;

		//get bufferobject
		final BufferObject bo = BufferObject.build(DataContext.FindObjectById(context, Base64BufferObjectDAE.class, pt.getObjectId())
				);
		
		String action = Tools.Strings.emptyIfNull(pt.getAction());
	    // instanceof is false for a null build result, which then falls through as success.
	    if ((bo instanceof QueuedAction) && (action.equals("Upload"))) {
	    	QueuedAction qa = (QueuedAction) bo;
	    	result = qa.upload(context);
	    }
		
		if (result  &&  bo != null) 
			bo.Delete();
		
	    return result;
    }
	
	
	/**
	 * Only the DoPlanned action is sent; other actions succeed without a server call.
	 */
	private static boolean synchronizeEvent(Context context, SynchronizedObjectDAE pt) {
		boolean result = true; 

		String action = Tools.Strings.emptyIfNull(pt.getAction());
		if (action.equals("DoPlanned")) {
			result = synchronizePlannedEvent(pt);
		}

		return result;
	}	

	/**
	 * Reports a scheduled event as done. The id sent is the sync record's getId() value, and the
	 * completion time is the record's creation time rather than the upload time.
	 */
	private static boolean synchronizePlannedEvent(SynchronizedObjectDAE pt) {
		boolean result;
		
		final String eventID = pt.getId();
		final String userID = pt.getUserID();
		final Date completionDate = pt.getCreateDateUTC();
		  
		result = Repository.getMobileGuardManager().processScheduledEvent(eventID, userID, completionDate);
		
		return result;
	}


	
	

	/**
	 * Sends an event occurrence for the Close, Save, Update and UpdateAndClose actions; other
	 * actions return true. Attached files are uploaded first, because the field values sent
	 * afterwards carry their server URLs and S3 keys. On success the server's occurrence id is
	 * written back to the linked task step and audit. The local occurrence is then deleted, or
	 * only flagged if it is printing.
	 */
	private static boolean synchronizeEventOccurrence(Context context, SynchronizedObjectDAE pt) {
	    boolean result = true; 
	    
	    String action = Tools.Strings.emptyIfNull(pt.getAction());
	    if ((action.equals("Close"))
				|| (action.equals("Save"))
				|| (action.equals("Update"))
				|| (action.equals("UpdateAndClose"))
				) {
		    
			EventOccurrenceBSE eo = BusinessContext.getObject(EventOccurrenceBSE.class
					, EventOccurrenceDAE.class, pt.getObjectId());
	    	
	    	// An occurrence no longer in the store leaves result true, so the sync record is
	    	// dropped.
	    	if (eo != null) {
	    		
	    		//sync the files
	    		result = synchronizeFiles(context, eo);
	    		// A failed file upload stops here, so the occurrence is never sent with missing
	    		// picture URLs or video keys.
	    		if (!result)
	    			return result;


	    		EventBSE event = eo.getEvent();
	    		// Without its event nothing is sent, yet true is returned, so the sync record is
	    		// removed while the local occurrence stays.
	    		if (event == null)
	    			return true;
	    			
	    		// Only values without a server id are included; see getEventFieldValues.
	    		List<EventFieldValueMGE> values = getEventFieldValues(eo);

	    		  
	    		try {
    		  		EventOccurrenceMGE eom = new EventOccurrenceMGE();
    		  		eom.Values = values; 
    		  		eom.EndTime = eo.getEndDateUTC();
    				eom.AuditGUID = eo.getAuditID();
    				eom.MissionTaskOccurrenceGUID = eo.getMissionTaskOccurrenceID();
    				
					// send the entire event occurrence (only when "eo" is completely new to the server)
	    		  	if (!action.equals("Update")
	    		  			&& !action.equals("UpdateAndClose")) {
													    		  		
			    		// Full payload for Close and Save. Example: Save fills these fields and
			    		// sends with closing false; Close does the same with closing true.
			    		eom.EventID = event.getStringID();
			    		eom.StartTime = eo.getStartDateUTC();
			    		eom.StartUserID = (eo.getStartUser() == null) ? null : eo.getStartUser().getStringID();
			    		eom.ScheduledEventID = eo.getScheduledEventID();
			    		// Translated to the server-side id; null when the id is empty or no strip
			    		// is found.
			    		eom.StripCheckedID = getServerStripCheckedID(eo.getStripCheckedID());
		    		  	eom.MaterialID = eo.getMaterialID();
		    		  	eom.TripID = eo.getTripID();
			    		
			    		//Location
			    		GeoLocationBSE gl = eo.getGeoLocation();
			    		if (gl != null) {
			    			GPSLocationMGE glm = new GPSLocationMGE();
			    			glm.Latitude = gl.getLatitude();
			    			glm.Longitude = gl.getLongitude();
			    			glm.FixTime = gl.getDateUTC();
			    			eom.GPSLocation = glm;
			    		}
			    		
			    		//trip job occurrence
			    		TripJobOccurrenceBSE tripJobOccurrence = eo.getTripJobOccurrenceID();
			    		if (tripJobOccurrence != null) {
				    		TripJobOccurrenceMGE tmge = new TripJobOccurrenceMGE();
				    		tmge.TripJobID = tripJobOccurrence.TripJobID;
				    		tmge.Occurrence = tripJobOccurrence.Occurrence;
				    		eom.TripJobOccurrenceID = tmge;
			    		}
			    		
	    		  		String taskStepID = eo.getTaskStepID();
	    		  		// The step id is sent as a number. A non-numeric id is ignored, leaving
	    		  		// TaskStepID null, which also skips the task step write-back below.
	    		  		// Example: "42" becomes 42L, while "abc" is dropped.
	    		  		if (!(Tools.Strings.isEmpty(taskStepID))) {
	    		  			try {
	    		  				Long number = Long.valueOf(taskStepID);
	    		  				eom.TaskStepID = number;				    		  				
	    		  			} catch (NumberFormatException nfe) {
	    		  				;
	    		  			}
	    		  		}

	    		  		//! parking violation added
	    		  		if (eo.getParkingViolationAddedID() != null) {
	    		  			ParkingViolationAddedDAE pda = new ParkingViolationAddedDAE();
	    		  			// The parking violation id is sent only when the local row loads;
	    		  			// otherwise the field stays unset.
	    		  			if (pda.load(context, eo.getParkingViolationAddedID()))
	    		  				eom.ParkingViolationID = pda.getServerID();
	    		  		}

						//! campaign element inspection tag
						CampaignElementInspectionTagBSO geit = eo.getCampaignElementInspectionTag();
						if (geit != null) {
							CampaignElementInspectionTagMGE mge = new CampaignElementInspectionTagMGE();
							mge.Guid = geit.Id;
							mge.ElementGuid = geit.ElementId;
							mge.ManualInspectionJustification = geit.ManualInspectionJustification;
							mge.AnomalyComment = geit.AnomalyComment;
							eom.CampaignElementInspection = mge;
						}
	    		  		
	    		  	} else {
	    		  		//here it's "Update", or "UpdateAndClose"
	    		  		eom.EventOccurrenceID = eo.getStringID();

	    		  		// Update actions identify the occurrence by its string id and add the
	    		  		// ending user; start data, location and links are not resent.
	    		  		eom.EndUserID = (eo.getEndUser() == null) ? null : eo.getEndUser().getStringID();
	    		  		
	    		  	}
	    		  	
	    		  	
	    		  	//send the data to mobileguard
	    		  	final boolean closing = (action.equals("Close")
							|| (action.equals("UpdateAndClose")));
	    		  	// closing is true for Close and UpdateAndClose. A null result counts as
	    		  	// failure. Any non-null result counts as success even if it carries no
	    		  	// occurrence id, in which case both write-backs below are skipped.
	    		  	SaveEventOccurrenceResult ocr = Repository.getMobileGuardManager().saveEventOccurrence(eom, closing);
	    			result = !(ocr == null);

	    			//! also set the TaskStep.EventOccurrenceID
	    			if ((result) && (!(Tools.Strings.isEmpty(ocr.EventOccurrenceID)))) {
	    				// Stores the server occurrence id on the task step named by TaskStepID.
	    				// The step is rebuilt from its row together with its task, and only an
	    				// EventTaskStepBSE stores the id.
	    				if (eom.TaskStepID != null) {
	    					long taskStepID = eom.TaskStepID.longValue();
	    					TaskStepDAE dt = DataContext.FindObjectById(context, TaskStepDAE.class, String.valueOf(taskStepID));
	    					if (dt != null) {
	    						TaskBSE task = BusinessContext.getObject(TaskBSE.class, dt.getFK_Task());
	    						TaskStepBSE ts = TaskStepBSE.buildFromDataObject(task, dt);
	    						if (ts != null) 
	    							if (ts instanceof EventTaskStepBSE) {
	    								EventTaskStepBSE ets = (EventTaskStepBSE) ts;
	    								ets.setEventOccurrenceID(ocr.EventOccurrenceID);
	    								ets.Save();
	    							}
	    					}
	    				}
	    			}

	    			// Points the linked audit at the server occurrence id, writing only when the
	    			// stored id differs so an unchanged audit is not rewritten.
	    			if ((result) && (!(Tools.Strings.isEmpty(ocr.EventOccurrenceID)))
	    					&& (!(Tools.Strings.isEmpty(eom.AuditGUID)))) {
	    				AuditDAE audit = new AuditDAE();
	    				if (audit.load(context, eom.AuditGUID)) {
	    					if (!ocr.EventOccurrenceID.equals(audit.getEventOccurrenceID())) {
	        					audit.setEventOccurrenceID(ocr.EventOccurrenceID);
	        					audit.update(context);
	    					}
	    				}
	    			}

	    		} catch (Exception ex) {
	    			// Any exception while building or sending, including one from the write-backs,
	    			// fails this record so it is retried; the occurrence is not deleted.
	    			result = false;
	    			ApplicationServer.getLogger().warning(ex.toString());
	    		}
	    		
	    		
	    		//once sent, delete the BSE object, but carefully
				if (result) {
					String objectId = pt.getObjectId();
					// Taken per occurrence id and released in the finally block, even if the save
					// or delete throws.
					Object lock = LockManager.acquire("EventOccurrence", objectId);
					try {
						//here we're actually re-fetching the eo again, to lock and update the most updated
						//data
						synchronized (lock) {
							// Re-fetched under the lock so the decision uses the latest stored
							// state, not the copy loaded before the upload.
							EventOccurrenceBSE current = BusinessContext.getObject(EventOccurrenceBSE.class
									, EventOccurrenceDAE.class, objectId);
							if (current != null) {
								// An occurrence being printed is not deleted now; it is flagged
								// with setShallDeleteAfterPrinting(true) and saved.
								if (current.isPrinting()) {
									current.setShallDeleteAfterPrinting(true);
									current.Save();
								} else {
									current.Delete();
								}
							} else {
								// If the re-fetch finds nothing, the copy loaded earlier is
								// deleted instead.
								eo.Delete();
							}
						}
					} finally {
						LockManager.release("EventOccurrence", objectId);
					}
				}
	    	}
	    }



	    return result;
    }

	/**
	 * Maps a local strip-checked id to the server's id. Empty input or an unknown strip gives
	 * null; a found strip yields whatever getServerId returns.
	 */
	private static String getServerStripCheckedID(String stripCheckedID) {
		String result = null;
		if (!Tools.Strings.isEmpty(stripCheckedID)) {
			StripCheckedBSE strip = BusinessContext.getObject(StripCheckedBSE.class, stripCheckedID);
			if (strip != null) {
				result = strip.getServerId();
			}
		}

		return result;
    }

	/**
	 * Builds the server values for an occurrence, visiting groups in order and each group's values
	 * in turn. A value is skipped when it is empty, already has a server id, lacks a field or
	 * belongs to a Label field. The result is null only when the occurrence is null; otherwise it
	 * is a list that may be empty.
	 */
	private static List<EventFieldValueMGE> getEventFieldValues(EventOccurrenceBSE eo) {
		List<EventFieldValueMGE> result = null;
		if (eo != null) {
			result = new ArrayList<EventFieldValueMGE>();
			for (EventSubFormBSE group : eo.getGroups()) {
				for (EventFieldValueBSE value : eo.getFieldValues(group)) {
					if (value.isEmpty())
						continue;
					if (!Tools.Strings.isEmpty(value.getServerId()))
						continue;
					if (value.getField() == null) 
						continue;
					if (value.getField().getFieldType().equals(EventFieldType.Label))
						continue;
					
					//flesh up the MGE object
					EventFieldValueMGE mge = new EventFieldValueMGE();
					mge.FieldID = value.getField().getStringID();
					
					// Include the picture
					FileBSE pic = value.getPictureFile();
					// The picture URL is set beforehand by synchronizeFiles; without one the
					// picture is left out.
					if (!Tools.Strings.isEmpty(pic.getServerUrl())) {
						mge.PictureURL = pic.getServerUrl();
						mge.PictureIsGdprPersonal = pic.isGdprPersonal();
					}
					
					// Include the video
					AWSFileBSE vid = value.getVideoFile();
					// The video is referenced by its S3 object key, which the AWS upload sets.
					if (vid != null) {
						mge.AWSVideo = vid.getAWSFilename();
						mge.AWSVideoIsGdprPersonal = vid.isGdprPersonal();
					}

					// Check if we got a non compliance associated to this event field value
					NewAuditNonComplianceBSE na = value.getAuditNonCompliance();
					if (na != null) {
						NewAuditNonComplianceMGE naMge = new NewAuditNonComplianceMGE();
						naMge.NonComplianceItemGuid = na.getTopicItemId();
						naMge.Comment = na.getComment();
						// A null vendor flag is sent as false.
						naMge.AssignedToVendor = na.getAssignedToVendor() != null ? na.getAssignedToVendor() : false;
						naMge.CreateDate = na.getCreateDate();
						naMge.AssignedAuditorID = na.getAssignedAuditorID();

						// Picture
						PictureHolderBSE picHolder = na.getPicture();
						if (picHolder != null) {
							naMge.PictureUrl = picHolder.getPictureUrl();
							naMge.PictureIsGdprPersonal = picHolder.isGdprPersonal();
						}
						// Video
						AwsFileHolderBSE videoHolder = na.getVideo();
						if (videoHolder != null) {
							AWSFileBSE naVid = videoHolder.getAwsFile();
							if (naVid != null) {
								naMge.AWSVideo = naVid.getAWSFilename();
								naMge.AWSVideoIsGdprPersonal = naVid.isGdprPersonal();
							}
						}

						mge.NonCompliance = naMge;
					}

					
					// Each field type maps to a value slot and a type code: 1 with StringValue, 4
					// with BoolValue, 6 with DoubleValue, 7 with DateValue and 5 with GpsValue.
					// Example: a Radio2 field gets Type 4 and its boolean, and a Date or Time
					// field gets Type 7. Types not listed keep the default Type and are still
					// added.
					switch (value.getField().getFieldType()) {						
					case Characters:
					case Radio3:
					case Barcode:
					case PredefinedList:
					case CustomList:
					case EmailForNotification:   //the same as text
					case Text:
						mge.Type = 1;
						mge.StringValue = value.getStringValue();
						break;
					case Boolean:
					case Radio2:
						mge.Type = 4;
						mge.BoolValue = value.getBooleanValue();
						break;
					case Number:
						mge.Type = 6;
						mge.DoubleValue = value.getDoubleValue();
						break;
					case Date:
					case Time:
						mge.Type = 7;
						mge.DateValue = value.getDateValue();
						break;
					case GPS:
						mge.Type = 5;
						mge.GpsValue = buildGpsMGFromDA(value.getGpsValue());
						break;
					case Picture:
					case ImageCanvas:
						// Picture and ImageCanvas values are sent as the server URL of the value's
						// signature file, in StringValue.
						mge.Type = 1;

						FileBSE sig = value.getSignatureFile();
						mge.StringValue = sig.getServerUrl();
						mge.ValueIsGdprPersonal = sig.isGdprPersonal();
						break;
					case Signature:
						mge.Type = 1;
						mge.StringValue = value.getSignatureFile().getServerUrl();
						mge.ValueIsGdprPersonal = value.getSignatureFile().isGdprPersonal();
						break;
					default:
						break;
					}
					
					result.add(mge);
				}
			}
		}
	
		return result;		
	}


	/**
	 * Null coordinates give a null location, so a GPS value without coordinates is sent with no
	 * location.
	 */
	private static GPSLocationMGE buildGpsMGFromDA(GPSCoordinates gpsValue) {
		GPSLocationMGE result = null;
		if (gpsValue != null) {
			result = new GPSLocationMGE();
			result.Latitude = gpsValue.getLatitude();
			result.Longitude = gpsValue.getLongitude();
			result.FixTime = gpsValue.getFixTime();
		}
	
		return result;
	}


	/**
	 * Only the officer's signature is uploaded, and its data is cleared on success.
	 */
	private static boolean synchronizeFiles(Context context, NonComplianceBSE nonCompliance) {
		// Officer's signature
		if (!synchronizeFile(context, nonCompliance.getOfficerSignatureFile(), "NonCompliance", true))
			return false;
		return true;
	}


	/**
	 * Uploads every file attached to each field value of the occurrence and returns false at the
	 * first failure, leaving later ones for the next run. The helpers skip files already on the
	 * server, so a retry resends only what is still pending.
	 */
	private static boolean synchronizeFiles(Context context, EventOccurrenceBSE eo) {
		boolean result = true;

		for (EventSubFormBSE group : eo.getGroups()) {
			for (EventFieldValueBSE value : eo.getFieldValues(group)) {

				//signature, picture and video file - they go hand-in-hand together
				if (!synchronizeFile(context, value.getSignatureFile(), "Event", true))
					return false;

				if (!synchronizeFile(context, value.getPictureFile(), "Event", true))
					return false;

				if (!synchronizeFile(context, value.getVideoFile(), true))
					return false;

				// Non-compliances
				if (!synchronizeFile(context, value.getAuditNonCompliance(), value))
					return false;
			}
		}

		return result;
	}

	/**
	 * Uploads the incident's picture and then its video, stopping at the first failure.
	 */
	private static boolean synchronizeFiles(Context context, RoundIncidentOccurrenceBSE roundIncident) {
		if (!synchronizeFile(context, roundIncident.getPictureFile(), "Round", true))
			return false;

		if (!synchronizeFile(context, roundIncident.getVideoFile(), true))
			return false;
			
		return true;
	}



	/**
	 * Uploads the media of a non-compliance attached to a field value. The picture is sent only
	 * when it has data and no URL yet. The video is sent only if the picture step succeeded, with
	 * clearData false so the local video file is kept. A null non-compliance succeeds at once.
	 */
	private static boolean synchronizeFile(Context context, NewAuditNonComplianceBSE audit, EventFieldValueBSE value) {
		boolean success = true;

		if (audit != null) {
			boolean dirty = false;

			// Handle picture
			PictureHolderBSE pic = audit.getPicture();
			if (pic != null && pic.hasPictureData() && Tools.Strings.isEmpty(pic.getPictureUrl())) {
				String url = Repository.getMobileGuardManager().uploadFile("picture", pic.getFileExtension(),
						"AuditNonCompliance", pic.getPictureData());

				if (!Tools.Strings.isEmpty(url)) {
					// Success
					pic.setPictureUrl(url);
					// The new URL is persisted below by saving the owning field value.
					dirty = true;
				} else {
					success = false;
				}
			}

			// Handle video
			if (success) {
				AwsFileHolderBSE videoHolder = audit.getVideo();
				if (videoHolder != null) {
					// Upload video
					AWSFileBSE vid = videoHolder.getAwsFile();
					success = synchronizeFile(context, vid, false);
				}
			}

			// Saved even if the video upload failed, so a picture URL once obtained is not
			// uploaded again on retry.
			if (dirty && value != null)
				value.Save();
		}

		return success;
	}


	/** Uploads the file data to the server, and clears the data if 'clearData' is true
	 * @param context
	 * @param file
	 * @param objectName
	 * @param clearData
     */
	public static boolean synchronizeFile(Context context, FileBSE file, String objectName, boolean clearData) {
		// Returns true without uploading for a null file, a file without an id, data or filename,
		// or one that already has a server URL, so only files with pending data are sent.
		boolean result = true;
		
		if (file == null)
			return result;
		if (Tools.Strings.isEmpty(file.getStringID()))
			return result;

		String data = file.getData();
		if (Tools.Strings.isEmpty(data))
			return result;    //already cleared out
		if (!Tools.Strings.isEmpty(file.getServerUrl()))
			return result;    //already sent!

		//build the data stream; should not be empty
		if (Tools.Strings.isEmpty(file.getFilename()))
			return result;
		String fullFilename = file.getFilename();
		// The extension is the text after the last dot, defaulting to jpg. Example: "photo.png"
		// gives i = 6 and "png". "photo" gives i = 0, and "photo." gives i = 6, equal to the
		// length, so both fall back to "jpg".
		int i = fullFilename.lastIndexOf('.') + 1;
		final String fileext = (i > 0 && i < fullFilename.length()) ? fullFilename.substring(i) : "jpg";

		//send the data
		IMobileGuardManager mg = Repository.getMobileGuardManager();
		// The data is stored Base64 encoded and decoded back to raw bytes here; it is known to be
		// non-empty at this point.
		byte[] bytes = (!Tools.Strings.isEmpty(data)) ? Base64.decode(data, Base64.DEFAULT) : null;
		String url = mg.uploadFile(null, fileext, objectName, bytes);
		// Any non-null URL counts as success, and storing it makes later calls skip this file.
		if (url != null) {
			file.setServerUrl(url);

			//and, if needed, clear up the data stream
			if (clearData) {
				// Clearing the data also makes later calls return early at the empty-data check.
				file.setData("");
			}

			// Save changes
			file.Save();

		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Only the Send action contacts the server; a missing check or any other action returns true.
	 * The local check is deleted only after the report is accepted.
	 */
	private static boolean synchronizeFieldCheck(Context context, SynchronizedObjectDAE pt) {
		boolean result = true;

		String action = Tools.Strings.emptyIfNull(pt.getAction());
		FieldCheckBSE bo = BusinessContext.getObject(FieldCheckBSE.class
				, FieldCheckDAE.class, pt.getObjectId());
		
		if (bo == null)
			return true;

		if (action.equals("Send")) {
			try {
				result = Server.saveFieldCheckReport(context, bo, pt.getUserID());
			} catch (Exception ex) {
				result = false;
				ApplicationServer.getLogger().warning(ex.toString());
			}
			if (result) 
				bo.Delete();
		}

		return result;
	}	

	
	/**
	 * Read is a no-op that succeeds; Acknowledge sends the instruction id, the user and the
	 * record's creation time.
	 */
	private static boolean synchronizeInstruction(Context context, SynchronizedObjectDAE pt) {
		boolean result = true; 
		
		String action = Tools.Strings.emptyIfNull(pt.getAction());
		
		
		if (action.equals("Read")) {
			//read now
		}
		
		if (action.equals("Acknowledge")) {
			try {
				
				result = Repository.getMobileGuardManager().acknowledgeInstruction(pt.getObjectId()
						, pt.getUserID(), pt.getCreateDateUTC());
				
			} catch (Exception ex) {
				ApplicationServer.getLogger().warning(ex.toString());
				result = false;				
			}
		}		
		
	    return result;
    }
	
	/**
	 * Handled exactly like an Event record: DoPlanned goes through synchronizePlannedEvent.
	 */
	private static boolean synchronizeCourse(Context context, SynchronizedObjectDAE pt) {
		boolean result = true;

		String action = Tools.Strings.emptyIfNull(pt.getAction());
		if (action.equals("DoPlanned")) {
			result = synchronizePlannedEvent(pt);
		}

		return result;
	}


	/**
	 * On Send, uploads the officer signature first and then the report; the local object is
	 * deleted once the report is accepted. Other actions and a missing object succeed without a
	 * call.
	 */
	private static boolean synchronizeNonCompliance(Context context, SynchronizedObjectDAE pt) {
		boolean result = true;

		final String action = Tools.Strings.emptyIfNull(pt.getAction());
		final NonComplianceBSE bo =
				BusinessContext.getObject(NonComplianceBSE.class,
						NonComplianceDAE.class, pt.getObjectId());

		if (bo == null)
			return true;

		if (action.equals("Send")) {
			if (!synchronizeFiles(context, bo))
				return false;

			// Send for reporting
			try {
				result = Server.saveNonComplianceReport(context, bo, pt.getUserID());
			} catch (Exception ex) {
				result = false;
				ApplicationServer.getLogger().warning(ex.toString());
			}
			if (result)
				bo.Delete();
		}

		return result;
	}


	/**
	 * Declares a round incident on Create after uploading its picture and video. The local
	 * incident is deleted whenever result is true, which also covers actions other than Create,
	 * since they leave result at its initial true.
	 */
	private static boolean synchronizeRoundIncidentOccurrence(Context context, SynchronizedObjectDAE pt) {
		boolean result = true;
		
		String action = Tools.Strings.emptyIfNull(pt.getAction());
		
		RoundIncidentOccurrenceBSE bo = BusinessContext.getObject(RoundIncidentOccurrenceBSE.class
				, RoundIncidentOccurrenceDAE.class, pt.getObjectId());
		
		if (bo == null)
			return true;

		if (action.equals("Create")) {
			if (!synchronizeFiles(context, bo)) 
				return false;

			try {
				//send the round incident occurrence
				RoundIncidentOccurrenceMGE mge = new RoundIncidentOccurrenceMGE();
				mge.RoundIncidentID = bo.getRoundIncident().getStringID();
				mge.ActionTime = bo.getDateUTC();

				mge.Comment = bo.getComment();

				// Picture
				FileBSE fi = bo.getPictureFile();
				// The URL was filled in by synchronizeFiles just above.
				mge.PictureUrl = fi.getServerUrl();
				mge.PictureIsGdprPersonal = fi.isGdprPersonal();

				// Video
				AWSFileBSE vid = bo.getVideoFile();
				mge.AwsVideo = (vid != null) ? vid.getAWSFilename() : null;
				mge.VideoIsGdprPersonal = vid != null ? vid.isGdprPersonal() : false;

				mge.AwsAudio = null;
				
				GeoLocationBSE gl = bo.getGeoLocation();
				// The location's single date fills both time arguments of GPSCoordinates.
				mge.GpsLocation = (gl != null) ? new GPSCoordinates(gl.getLatitude(), gl.getLongitude()
						, gl.getDateUTC(), gl.getDateUTC()) : null;
				
				result = Repository.getMobileGuardManager().declareRoundIncident(mge);
			} catch (Exception ex) {
				result = false;
				ApplicationServer.getLogger().warning(ex.toString());
			}
		}
		
		if (result) {
			bo.Delete();
		}

		return result;
	}

	/**
	 * Sends a task's lifecycle actions, with the record's creation time as POSIX time. Accept and
	 * Reject send the proposal response and delete the local task only on Reject, so an accepted
	 * task stays local. Start keeps the task, while End and Abort delete it once the server
	 * confirms. Abort also sends the task's end comment.
	 */
	private static boolean synchronizeTask(Context context, SynchronizedObjectDAE pt) {
		boolean result = true;
		
		String action = Tools.Strings.emptyIfNull(pt.getAction());
		TaskBSE bo = BusinessContext.getObject(TaskBSE.class
				, TaskDAE.class, pt.getObjectId());
		
		if (bo == null)
			return true;

		if ((action.equals("Accept"))
				|| (action.equals("Reject"))) {
			boolean accept = action.equals("Accept");
			try {
				result = Repository.getMobileGuardManager().sendTaskProposalResponse(pt.getUserID()
						, bo.getTaskID(), accept
						, Tools.Dates.getPosix(pt.getCreateDateUTC()));
			} catch (Exception ex) {
				result = false;
				ApplicationServer.getLogger().warning(ex.toString());
			}
			
			if (result && (!accept)) 
				bo.Delete();
		}
		
		if (action.equals("Start")) {
			try {
				result = Repository.getMobileGuardManager().startTask(pt.getUserID()
						, bo.getTaskID()
						, Tools.Dates.getPosix(pt.getCreateDateUTC()));
			} catch (Exception ex) {
				result = false;
				ApplicationServer.getLogger().warning(ex.toString());
			}
		}
		
		
		if ((action.equals("End"))
				|| (action.equals("Abort"))) {
			
			boolean abort = action.equals("Abort");
			String comment = (abort) ? bo.getEndComment() : null;
			try {
				result = Repository.getMobileGuardManager().endTask(pt.getUserID()
						, bo.getTaskID()
						, abort
						, comment
						, Tools.Dates.getPosix(pt.getCreateDateUTC()));
			} catch (Exception ex) {
				result = false;
				ApplicationServer.getLogger().warning(ex.toString());
			}
			
			if (result)
				bo.Delete();
		}
		
		
	    return result;
    }


	/**
	 * Sends Start or End for a task step. The step is found by matching its id among its task's
	 * steps, and a missing row, task or step returns true so the record is dropped. End also sends
	 * the step type and its ending data. Other actions return true without a call.
	 */
	private static boolean synchronizeTaskStep(Context context, SynchronizedObjectDAE pt) {
		boolean result = true;
			    
		String action = Tools.Strings.emptyIfNull(pt.getAction());
		
		TaskStepDAE taskStepDa = DataContext.FindObjectById(context, TaskStepDAE.class, pt.getObjectId());
		if (taskStepDa == null)
			return true;
		
		TaskBSE task = BusinessContext.getObject(TaskBSE.class, TaskDAE.class, taskStepDa.getFK_Task());
		if (task == null)
			return true;
		
		TaskStepBSE step = null;
		for (TaskStepBSE tsb : task.getTaskSteps()) {
			if (tsb.getStringID().equals(taskStepDa.getId())) {
				step = tsb;
				break;
			}
		}
		
		if (step == null)
			return true;
		
		try {
			
			if (action.equals("Start")) {
				result = Repository.getMobileGuardManager().startTaskStep(pt.getUserID()
						, step.getTaskStepID()
						, Tools.Dates.getPosix(pt.getCreateDateUTC()));
			}
			

			if (action.equals("End")) {
				result = Repository.getMobileGuardManager().endTaskStep(pt.getUserID()
						, step.getTaskStepID()
						, step.getType()
						, step.getEndingData()
						, Tools.Dates.getPosix(pt.getCreateDateUTC()));
			}
			
			
		} catch (Exception ex) {
			result = false;
			ApplicationServer.getLogger().warning(ex.toString());
		}
		
		
	    return result;
    }	
	
	
	/**
	 * Builds the date folder path for S3 keys in the yyyy/MM/dd pattern. GMT makes the folder
	 * independent of the device time zone, and Locale.US keeps the digits Western regardless of
	 * the device language.
	 */
	private static String buildTodayDirectories() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		return df.format(new Date());
	}


	/**
	 * Uploads a local video file to S3 and records its object key. Returns true without doing
	 * anything when the file is null, already has a key, has no local filename, or the local file
	 * is gone. A missing AWS token or any exception returns false, so the record is retried.
	 */
	public static boolean synchronizeFile(Context context, AWSFileBSE vid, boolean clearData) {
		boolean result = true;
		
		if (vid == null)  
			return true;  //winner!
		
		//already sent
		if (!Tools.Strings.isEmpty(vid.getAWSFilename()))
			return true; 
		
		//can't be done when the filename is empty
		if (Tools.Strings.isEmpty(vid.getLocalFilename()))
			return true;
		File file = new File(FileManager.getWorkDirectory(context), vid.getLocalFilename());
		if (!file.exists())
			return true; 

		try {

			//an aws token is required
			AWSToken token = AWSManager.getToken();
			if (token == null)
				return false;
			
			//where to upload to
			ConfigurationManager cm = Repository.getConfigurationManager();
			String bucketName = cm.getString(context, "AWSVideoBucket");
			
			String regionNameStr = cm.getString(context, "AwsRegion");
			// An unrecognised or missing region name gives null and falls back to US East 1.
			Region region = Region.getRegion(regionNameStr);
			if (region == null)			//default is US east
				region = Region.getRegion(Regions.US_EAST_1);
			
			// The key is the date folders followed by the local filename, joined with "/", as in
			// yyyy/MM/dd/<local filename>.
			String objectKey = Tools.Strings.combine(buildTodayDirectories(), vid.getLocalFilename(), "/");
			
			String message = "Saving to AWS " + Tools.Strings.emptyIfNull(objectKey);			
			Repository.getMobileGuardManager().trace(message);
			
			//actually upload, then update the video
			BasicAWSCredentials credentials = new BasicAWSCredentials(token.getAccessKeyID(), token.getSecretKey());
			AmazonS3Client client = new AmazonS3Client(credentials, region);

			client.putObject(new PutObjectRequest(bucketName, objectKey, file));
			// Storing the key marks the video as sent, so later calls return early on it.
			vid.setAWSFilename(objectKey);
			vid.Save();

			if (clearData) {
				// The local copy is deleted only after the upload and the save, so a failure keeps
				// it for the retry.
				file.delete();
			}
			
			
		} catch (Exception ex) {
			result = false;
			ApplicationServer.getLogger().warning(ex.toString());
		}

		return result;
    }



}
