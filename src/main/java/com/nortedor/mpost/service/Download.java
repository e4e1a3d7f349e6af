/*
 * Saves an event occurrence received from the server into the local store, along with its field
 * values and the file records those values point to. loadEventOccurrence first makes sure the
 * event is loaded and writes the occurrence. It then looks up the event's current field types with
 * getEventFieldTypes and passes each matching value to buildFieldValueDAEFromMGE. That method
 * fills the column that suits the field type and creates picture, signature and AWS video file
 * records through the two URL builders. It then saves the value, links the picture and signature
 * files back to it and stores their bitmaps.
 */
package com.nortedor.mpost.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.business.FileManager;
import com.nortedor.mpost.business.dom.EventFieldType;
import com.nortedor.mpost.business.dom.EventFieldValueBSE;
import com.nortedor.mpost.business.dom.EventOccurrenceBSE;
import com.nortedor.mpost.business.dom.FileBSE;
import com.nortedor.mpost.dataaccess.DataContext;
import com.nortedor.mpost.dataaccess.dom.AWSFileDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldDAE;
import com.nortedor.mpost.dataaccess.dom.EventFieldValueDAE;
import com.nortedor.mpost.dataaccess.dom.EventOccurrenceDAE;
import com.nortedor.mpost.dataaccess.dom.FileDAE;
import com.nortedor.mpost.remote.Remote;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Download {
	
	/**
	 * Holds only static methods; the private constructor prevents instances.
	 */
	private Download() { }
	
	/**
	 * Stores an EventOccurrence and its field values received from the server.
	 * Note: Field values that are no longer a part of the Event are discarded
	 */
	public static boolean loadEventOccurrence(Context context, IMobileGuardManager.EventOccurrenceMGE mge) {
		// If the event cannot be ensured locally, nothing is written and the caller gets false.
		if(!Remote.Event.ensureLoaded(context, mge.EventID))
			return false;
		
		EventOccurrenceDAE dae = new EventOccurrenceDAE(mge.EventOccurrenceID);
		dae.setServerId(mge.EventOccurrenceID);
		dae.setFK_Event(mge.EventID);
		dae.setStartDateUTC(mge.StartTime);
		dae.setEndDateUTC(mge.EndTime);
		dae.setFK_StartUser(mge.StartUserID);
		dae.setFK_EndUser(mge.EndUserID);
		// A downloaded occurrence is always stored as open, whatever its end time.
		dae.setIsClosed(0);
		DataContext.SaveObject(context, dae, true);
		
		// Load the audit ID if available
		if(!Tools.Strings.isEmpty(mge.AuditGUID)) {
			EventOccurrenceBSE bse = new EventOccurrenceBSE(dae);
			bse.setAuditID(mge.AuditGUID);
			bse.Save();
		}
			
		// Create all EventFieldValues
		if(mge.Values != null) {
			// Values whose field ID is not a key of this map are dropped: fields no longer in the
			// event, and fields whose stored type name matches no EventFieldType constant.
			Map<String, EventFieldType> eventFieldTypes = getEventFieldTypes(context, mge.EventID);
			if(eventFieldTypes != null) {
				for(IMobileGuardManager.EventFieldValueMGE fvMGE : mge.Values) {
					// Filter field values that are no longer part of the Event
					EventFieldType fieldType = eventFieldTypes.get(fvMGE.FieldID);
					if(fieldType != null)
						buildFieldValueDAEFromMGE(context, dae.getId(), fvMGE, fieldType);
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Retrieves all EventFieldTypes for an Event and stores in a map indexed by the EventFieldID
	 */
	public static Map<String, EventFieldType> getEventFieldTypes(Context context, String eventID) {
		// Always returns a map, which is empty when the query finds nothing or returns null.
		Map<String, EventFieldType> eventFieldTypes = new HashMap<String, EventFieldType>();
		
		// Fields belong to an event through their subform, so the join picks every field of every
		// subform of the event.
		final String sql = 
			"SELECT f.* FROM EventField f " +
			 "INNER JOIN EventSubForm esf ON f.FK_EventSubForm=esf.Id " +
			 "WHERE esf.FK_Event=?";
		List<EventFieldDAE> fields = 
			DataContext.FindCollectionBySql(
				context, EventFieldDAE.class, sql, eventID);
		if(fields != null) {
			for(EventFieldDAE field : fields) {
				EventFieldType fieldType;
				try {
					// valueOf throws for a type string that is not an enum constant name; such
					// fields are left out of the map, so their values are never loaded.
					fieldType = EventFieldType.valueOf(field.getFieldType());
					eventFieldTypes.put(field.getId(), fieldType);
				} catch(Exception e) { }
			}
		}
		
		return eventFieldTypes;
	}
	
	/**
	 * Builds and saves an EventFieldValueDAE from a server field value
	 */
	private static EventFieldValueDAE buildFieldValueDAEFromMGE(Context context, 
			                                                    String eventOccurrenceID,
			                                                    IMobileGuardManager.EventFieldValueMGE mge,EventFieldType type) {
		EventFieldValueDAE dae = new EventFieldValueDAE();
		
		// Every downloaded value gets the non-empty server ID "1"; EditFieldDialogFactory treats a
		// value with a server ID as locked unless the user has the OPEN_EVENT_EDIT_VALUES right.
		dae.setServerId("1");
		dae.setFK_Field(mge.FieldID);
		dae.setEventOccurrenceID(eventOccurrenceID);
		
		// Picture file record
		FileDAE fPicture = 
			buildFileDAEFromServerUrl(context, "Picture", mge.PictureURL);
		dae.setFK_PictureFile(fPicture != null ? fPicture.getId() : null);
		
		// AWS video file record
		AWSFileDAE fAWSVideo = 
			buildAWSFileDAEFromServerUrl(context, "video", mge.AWSVideo);
		dae.setFK_VideoFile(fAWSVideo != null ? fAWSVideo.getId() : null);
		
		FileDAE fSignature = null;
		switch(type) {
		case Text:
			// Decode HTML-encoded characters
            dae.setStringValue(Tools.Strings.transformHtmlEncodedCharacters(mge.StringValue));
            break;
		case Number:
            // For mge.Type 2 the integer is widened, so IntValue 5 becomes 5.0; any other Type
            // uses DoubleValue as is.
            double numberData = (mge.Type==2)?(double)mge.IntValue:mge.DoubleValue;
			new EventFieldValueBSE(dae).setDoubleValue(numberData);
			break;
		case Radio3:
		case PredefinedList:
		case CustomList:
		case EmailForNotification:
		case Characters:
		case Barcode:
			dae.setStringValue(mge.StringValue);
			break;
		case Radio2:
		case Boolean:
			dae.setBooleanValue(mge.BoolValue);
			// Mirror the boolean as a "1"/"0" string value
			dae.setStringValue(mge.BoolValue ? "1" : "0");
			break;
		case Time:
		case Date:
			dae.setDateValue(mge.DateValue);
			break;
		// Picture and ImageCanvas fields, like Signature ones, take their URL from StringValue and
		// are stored as signature files with file type 2.
		case Picture:
		case ImageCanvas:
		case Signature:
			fSignature = 
				buildFileDAEFromServerUrl(context, "Signature", mge.StringValue);
			dae.setFK_SignatureFile(fSignature != null ? fSignature.getId() : null);
			break;
		case GPS:
			dae.setGpsValue(buildGpsDAFromMG(mge.GpsValue));
			break;
		default:
			break;
		}
		
		// The value is saved before the file records are linked, since the links below use
		// dae.getId().
		DataContext.SaveObject(context, dae);
		
		// Relating the File to the EventFieldValue allows us to associate the File with the Event
		if(fPicture != null) {
			fPicture.setRelatedObjectID(dae.getId());
            FileBSE filePicture = new FileBSE(fPicture);
            // The bitmap is attached only if the work file could be obtained and decoded; the file
            // record is saved either way, keeping its server URL.
            if(FileManager.ensureAndPokeWorkFile(context, filePicture.getServerUrl())) {
            	Bitmap bitmap = FileManager.getWorkPicture(context, filePicture.getFilename());
            	if(null != bitmap) {
            		// Pictures are shrunk to the application's size limits before being stored.
            		Bitmap scaledBitmap = ApplicationServer.applyPictureSizeLimits(bitmap);
                    filePicture.setBitmapData(scaledBitmap);
            	}
            }
            filePicture.Save();
		}
		if(fSignature != null) {
			fSignature.setRelatedObjectID(dae.getId());
            FileBSE fileSignature = new FileBSE(fSignature);
            if(FileManager.ensureAndPokeWorkFile(context, fileSignature.getServerUrl())) {
            	Bitmap bitmap = FileManager.getWorkPicture(context, fileSignature.getFilename());
            	if(null != bitmap) {
                    fileSignature.setBitmapData(bitmap); // Signatures are stored unscaled
            	}
            }
            fileSignature.Save();
		}
		
		return dae;
	}

	private static IGPSManager.GPSCoordinates buildGpsDAFromMG(IMobileGuardManager.GPSLocationMGE mge) {
		// A null location gives a null GPS value; the third coordinate argument is left null.
		if(null == mge)
			return null;
		return new IGPSManager.GPSCoordinates(mge.Latitude, 
						                  mge.Longitude, null, mge.FixTime);
	}
	
	/** Create FileDAE record from URL for downloading the file 
	 */
	private static FileDAE buildFileDAEFromServerUrl(Context context, String type, String serverUrl) {
		// For a null or empty URL no record is created and null is returned.
		if(Tools.Strings.isEmpty(serverUrl))
			return null;
		
		type = Tools.Strings.emptyIfNull(type);
		FileDAE fileDAE = new FileDAE();
		fileDAE.setFileData(""); // Empty, not null
		fileDAE.setRelatedObjectID(""); // reset later in Download.buildFieldValueDAEFromMGE
		
        // Type codes: "Picture" gives 1, "Signature" gives 2, and anything else, including null
        // turned into an empty string, gives 0.
        int fileType = 0;
        if(type.equals("Picture")) fileType = 1;
        else if(type.equals("Signature")) fileType = 2;
		fileDAE.setType(fileType);
		// The local filename is taken from the URL, while the full URL is kept for later
		// downloading.
		fileDAE.setFilename(Tools.URLs.getUriFilename(serverUrl));
        
        fileDAE.setServerUrl(serverUrl);
        fileDAE.setRelatedObjectType("EventFieldValue");
        DataContext.SaveObject(context, fileDAE);
        
		return fileDAE;
	}
	

	/** Create AWSFileDAE record from URL for downloading the file
	 */
	private static AWSFileDAE buildAWSFileDAEFromServerUrl(Context context, String type, String serverUrl) {
		// Unlike the FileDAE builder, the type string is stored as given and the whole URL is kept
		// as the AWS filename.
		if(Tools.Strings.isEmpty(serverUrl))
			return null;
		AWSFileDAE fileDAE = new AWSFileDAE();
        
        fileDAE.setType(type);
		fileDAE.setLocalFilename(Tools.URLs.getUriFilename(serverUrl));
        fileDAE.setAWSFilename(serverUrl);
        DataContext.SaveObject(context, fileDAE);
        
		return fileDAE;
	}
	
}
