/*
 * Drains a local queue of synchronized-object records to the server, handling each record by its
 * object type and action and deleting it once that work succeeds. uploadPending reads the
 * SynchronizedObject table oldest first and walks it in at most two passes. For each record it
 * calls the matching server operation through ServiceLocator.syncInfo or QualityApi. storeImage
 * and uploadFile push attachment images and media files first, so the payloads sent afterwards can
 * carry their keys or URLs. The first failing record ends the run and the records behind it wait;
 * progress is broadcast through the synchronization service, and a stopping service also ends the
 * run.
 */
package app.sync3;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.KeyedMutex;
import app.sync.QueuedSyncAction;
import app.sync.SyncedEntity;

import app.model2.Answer;
import app.model2.Attachment;
import app.model2.CachedBitmap;
import app.model2.EventState;
import app.model2.TextStep;
import app.model2.EventSubForm;
import app.model2.FieldCheck;
import app.model2.FieldType;
import app.model2.FormItem;
import app.model2.InspectionItem;
import app.model2.MediaFile;
import app.model2.MediaRecord;
import app.model2.NameValuePair;
import app.model2.Report;
import app.model2.ReportDetails;
import app.model2.ReportEntry;
import app.model2.FieldValueBase;
import app.model2.Task;
import app.model2.Stamp;

import app.model4.AWSFile;
import app.model4.Audit;
import app.model4.Base64BufferObject;
import app.model4.EventFieldValue;
import app.model4.EventOccurrence;
import app.model4.FileRecord;
import app.model4.GeoLocation;
import app.model4.ParkingViolationAdded;
import app.model4.NonCompliance;
import app.model4.RoundIncidentOccurrence;
import app.model4.StripCheckedRecord;
import app.model4.SynchronizedObjectRecord;
import app.model4.TaskRecord;
import app.model4.TaskStep;

import app.util.DataStore;
import app.util.DeviceUtils;
import app.util.PrefStore;
import app.util.ByteArrayUtils;
import app.util.ServiceLocator;
import app.util.StringUtils;
import app.util.TrackPoint;

import app.db.DatabaseManager;
import app.db.KeyedRecord;

import app.auth.CredentialPair;
import app.auth.CredentialStore;

import app.interceptor.UploadContext;
import app.sync.QueuedAction;

import app.bus.MPostHelper;

import net.valnelor.api.QualityApi;

import android.content.Context;
import android.util.Base64;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.RegionUtils;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.nortedor.mpost.service.SynchronizationService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static methods and no fields; the state it works on lives in the database, the
 * preferences and ServiceLocator.
 */
public final class SyncProcessor
{
  /**
   * Uploads the image data of an attachment that has no server key yet.
   * Returns false only when the upload itself failed.
   */
  public static boolean storeImage(Attachment attachment, String category, boolean clearData)
  {
    // Every guard below returns true, so an attachment with nothing left to upload counts as done
    // and never blocks the queued record that owns it.
    if (attachment == null) {
      return true;
    }
    if (StringUtils.isNullOrEmpty(attachment.getRecordKey())) {
      return true;
    }
    if (StringUtils.isNullOrEmpty(attachment.getImageData())) {
      return true;
    }
    // An attachment that already has a key is treated as uploaded, so a record retried on a later
    // pass does not send the image a second time.
    if (!StringUtils.isNullOrEmpty(attachment.getKey())) {
      return true;
    }
    if (StringUtils.isNullOrEmpty(attachment.entity.filename)) {
      return true;
    }
    String filename = attachment.entity.filename;
    // The extension is the text after the last dot. For "photo.png" the index is 5 + 1 = 6, which
    // is below the length 9, so "png" is used. With no dot the index is -1 + 1 = 0, and for
    // "photo." it is 6, equal to the length, so both fall back to "jpg".
    int extensionStart = filename.lastIndexOf('.') + 1;
    String extension = extensionStart > 0 && extensionStart < filename.length() ? filename.substring(extensionStart) : "jpg";
    String imageData = attachment.getImageData();
    // The base64 image text is decoded with default flags and sent with the extension and
    // category; the returned string becomes the server URL, and null is the only outcome reported
    // as a failure.
    String serverUrl = ServiceLocator.syncInfo.signPayload(null, extension, category,
        !StringUtils.isNullOrEmpty(imageData) ? Base64.decode(imageData, 0) : null);
    if (serverUrl == null) {
      return false;
    }
    // The entity is cast to FileRecord, so this path relies on attachment entities being file
    // records.
    KeyedRecord record = attachment.entity;
    ((FileRecord) record).serverUrl = serverUrl;
    // With clearData the stored base64 payload is emptied once the URL is known, so the row no
    // longer holds the image; sync() then persists the URL and the cleared data together.
    if (clearData) {
      ((FileRecord) record).fileData = "";
    }
    attachment.sync();
    return true;
  }
  
  /**
   * Uploads a local media file to the configured S3 bucket under a date based key.
   */
  public static boolean uploadFile(Context context, MediaFile mediaFile, boolean deleteLocal)
  {
    // uploaded turns false only when no credentials exist, while result starts false, so any
    // exception thrown during the upload also returns false.
    boolean uploaded = true;
    if (mediaFile == null) {
      return true;
    }
    if (!StringUtils.isNullOrEmpty(mediaFile.getRemoteUrl())) {
      return true;
    }
    // A media file with no remote URL and no file name has nothing to send and counts as done.
    if (StringUtils.isNullOrEmpty(mediaFile.getFileName())) {
      return true;
    }
    // The file is looked up in the "mPost" cache directory; a file missing there is also reported
    // as success, so its queued record is not held back.
    File file = new File(FileCache.getOrCreateDirectory(context, "mPost"), mediaFile.getFileName());
    if (!file.exists()) {
      return true;
    }
    boolean result = false;
    try
    {
      CredentialPair credentialPair = CredentialStore.getCredentials();
      if (credentialPair != null)
      {
        // The bucket and region names come from the persistent preferences read with this context.
        PrefStore prefStore = ServiceLocator.persistentConfig;
        String bucket = prefStore.readString(context, "AWSVideoBucket");
        Region region = RegionUtils.getRegion(prefStore.readString(context, "AwsRegion"));
        // The key starts with the current date in GMT as year/month/day, and joinPath is given "/"
        // as the separator, giving keys such as year/month/day/clip.mp4 for "clip.mp4".
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String key = StringUtils.joinPath(format.format(new Date()), mediaFile.getFileName(), "/");
        String message = "Saving to AWS ".concat(key != null ? key : "");
        ServiceLocator.syncInfo.exists(message);
        BasicAWSCredentials credentials = new BasicAWSCredentials(credentialPair.first, credentialPair.second);
        // A region setting that is missing or unknown to RegionUtils leaves region null, and
        // US_EAST_1 is used instead.
        AmazonS3Client client = new AmazonS3Client(credentials,
            region == null ? RegionUtils.getRegion(Regions.US_EAST_1.getName()) : region);
        // A store of its own (the "AwsS3Endpoint" setting) replaces the region's S3 endpoint.
        String endpoint = prefStore.readString(context, "AwsS3Endpoint");
        if (!StringUtils.isNullOrEmpty(endpoint)) client.setEndpoint(endpoint);
        PutObjectRequest request = new PutObjectRequest(bucket, key, file);
        // putObject throws on failure, so the catch below leaves result false and awsFilename
        // unset, and the next run tries the same file again.
        client.putObject(request);
        // The key is stored and synced before the local file is removed, so a row never loses its
        // only copy before it points at the uploaded object.
        mediaFile.entity.awsFilename = key;
        mediaFile.sync();
        if (deleteLocal) {
          file.delete();
        }
      }
      else
      {
        uploaded = false;
      }
      result = uploaded;
    }
    catch (Exception e)
    {
      // The exception is only logged; the caller learns of the failure from the false return
      // value.
      AppBootstrap.getLogger().warning(e.toString());
    }
    return result;
  }
  
  /**
   * Sends the queued synchronized objects to the server, oldest first, in at most two passes.
   * Returns true when the queue is empty afterwards.
   */
  public static boolean uploadPending(UploadContext uploadContext)
  {
    // Without an application context nothing can be queried, and the queue is reported as not
    // drained.
    Context context = AppBootstrap.appContext;
    if (context == null) {
      return false;
    }
    // Records are read oldest first so that actions on the same object reach the server in the
    // order they were queued.
    List list = DatabaseManager.queryList(context, SynchronizedObjectRecord.class, "SELECT * FROM SynchronizedObject ORDER BY CreateDateUTC ASC");
    int passesLeft = 2;
    // After each pass the table is queried again; records queued while a pass ran are picked up in
    // the second pass, and the final isEmpty check sees the table as it stood after the last pass.
    for (; !list.isEmpty() && passesLeft > 0; list = DatabaseManager.queryList(context, SynchronizedObjectRecord.class,
        "SELECT * FROM SynchronizedObject ORDER BY CreateDateUTC ASC"), passesLeft--)
    {
      // One progress broadcast is sent at the start of each pass.
      if (uploadContext != null) {
        StringUtils.sendBroadcast((SynchronizationService) uploadContext.service, "Broadcast.UPLOAD_UPDATE", null);
      }
      // Connectivity is checked once per pass, not before each record.
      if (!DeviceUtils.isNetworkConnected(context)) {
        return false;
      }
      for (SynchronizedObjectRecord item : (List<SynchronizedObjectRecord>) list)
      {
        String objectType = item.objectType;
        boolean success;
        // A buffer record names a QueuedSyncAction subclass and holds its serialized fields; the
        // class is resolved, created with its no-argument constructor and filled from the buffer.
        if (objectType.equals("Base64BufferObject"))
        {
          Base64BufferObject buffer = DatabaseManager.findById(context, Base64BufferObject.class, item.objectId);
          String typeName;
          if (buffer != null) {
            typeName = buffer.type;
          } else {
            typeName = null;
          }
          QueuedSyncAction queuedAction;
          if (typeName != null)
          {
            // a leading dot means the class lives in the base package of the queued actions
            if (typeName.startsWith(".")) {
              // For example, ".UploadPhoto" becomes the action package prefix followed by
              // "UploadPhoto".
              typeName = QueuedSyncAction.getActionPackagePrefix() + typeName.substring(1);
            }
            Class type = null;
            try {
              // An unknown class name is swallowed here; type stays null and the record is handled
              // as having no action.
              type = Class.forName(typeName);
            } catch (Throwable e) {}
            // Only subclasses of QueuedSyncAction are created, and any exception while creating or
            // reading one leaves queuedAction null.
            if (type != null && QueuedSyncAction.class.isAssignableFrom(type))
            {
              try
              {
                queuedAction = (QueuedSyncAction) type.newInstance();
                queuedAction.entity = buffer;
                queuedAction.read(new ByteArrayUtils.ByteReader(buffer.base64Buffer));
              }
              catch (Exception e)
              {
                queuedAction = null;
              }
            }
            else
            {
              queuedAction = null;
            }
          }
          else
          {
            queuedAction = null;
          }
          String action = item.action;
          if (action == null) {
            action = "";
          }
          // Only "Upload" actions that are also QueuedAction instances are executed. Any other
          // case, including a buffer that could not be loaded or resolved, counts as success, so
          // its queue record is removed.
          if (action.equals("Upload") && queuedAction instanceof QueuedAction) {
            success = ((QueuedAction) queuedAction).execute(context);
          } else {
            success = true;
          }
          // The buffer row is deleted only after its action succeeded, so a failed upload keeps
          // both the queue record and its data.
          if (success && queuedAction != null) {
            queuedAction.delete();
          }
        }
        else
        {
          // Records of other types start as successful; the block that matches their type below
          // sets the real outcome. The type checks are separate ifs, but each compares against a
          // different name, so at most one of them applies.
          success = true;
        }
        if (objectType.equals("Event"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          // Only "DoPlanned" is sent, using the record's key, user and creation date; any other
          // action is dropped as done.
          if (action.equals("DoPlanned")) {
            success = ServiceLocator.syncInfo.removeMember(item.key, item.userId, item.createDate);
          } else {
            success = true;
          }
        }
        if (objectType.equals("EventOccurrence"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          EventState eventState;
          // Only these four actions are sent, and only while the occurrence can still be loaded;
          // other actions, or an occurrence that is gone, let the queue record be deleted.
          if ((action.equals("Close") || action.equals("Save") || action.equals("Update") || action.equals("UpdateAndClose"))
              && (eventState = (EventState) MPostHelper.loadEntity(EventState.class, EventOccurrence.class, item.objectId)) != null)
          {
            // upload every attachment and media file of the answers before sending the occurrence
            boolean allUploaded = true;
            // The label lets the first failed upload leave both loops at once, so nothing is sent
            // while any file of the occurrence is still missing.
            subForms:
            for (EventSubForm subForm : eventState.getSubForms())
            {
              for (Answer answer : eventState.getValues(subForm))
              {
                // The signature and value images are cleared after upload and the media file is
                // deleted locally; a failure in any one of them ends all uploads for this
                // occurrence.
                if (!storeImage(answer.getSignatureElement(), "Event", true) || !storeImage(answer.getValueElement(), "Event", true)
                    || !uploadFile(context, answer.getMediaElement(), true))
                {
                  allUploaded = false;
                  break subForms;
                }
                ReportDetails inspection = answer.entity.dataType;
                boolean inspectionUploaded;
                if (inspection != null)
                {
                  CachedBitmap extra = inspection.owner;
                  boolean extraUploaded;
                  // The picture is uploaded only while it has image data and no URL yet; the URL
                  // is kept in contentType, so a retried pass skips an image that was already
                  // sent.
                  if (extra != null && extra.hasImageData() && StringUtils.isNullOrEmpty(extra.contentType))
                  {
                    String url = ServiceLocator.syncInfo.signPayload("picture", extra.getFileExtension(), "AuditNonCompliance", extra.data);
                    if (!StringUtils.isNullOrEmpty(url))
                    {
                      extra.contentType = url;
                      inspectionUploaded = true;
                      extraUploaded = true;
                    }
                    else
                    {
                      inspectionUploaded = false;
                      extraUploaded = false;
                    }
                  }
                  else
                  {
                    // Nothing to upload counts as success, but extraUploaded stays false, so the
                    // answer is not saved again needlessly.
                    inspectionUploaded = true;
                    extraUploaded = false;
                  }
                  if (inspectionUploaded)
                  {
                    // The detail media file is uploaded with deleteLocal false, so its local copy
                    // is kept.
                    MediaRecord detail = inspection.extra;
                    if (detail != null) {
                      inspectionUploaded = uploadFile(context, detail.media, false);
                    }
                  }
                  // The answer is saved only after a new picture URL was written, so that URL is
                  // stored before the occurrence is sent.
                  if (extraUploaded) {
                    answer.save();
                  }
                }
                else
                {
                  inspectionUploaded = true;
                }
                if (!inspectionUploaded)
                {
                  allUploaded = false;
                  break subForms;
                }
              }
            }
            // A failed upload keeps the queue record; the whole occurrence is retried on the next
            // pass or run.
            if (!allUploaded)
            {
              success = false;
            }
            else
            {
              SyncedEntity event = eventState.getForm();
              if (event == null)
              {
                // Without a form nothing is sent, and the queue record is deleted while the
                // occurrence itself is left in place.
                success = true;
              }
              else
              {
                ArrayList products = new ArrayList<>();
                Iterator<EventSubForm> subFormIterator = eventState.getSubForms().iterator();
                while (subFormIterator.hasNext())
                {
                  for (Answer answer : eventState.getValues(subFormIterator.next()))
                  {
                    // An answer is skipped when it is both empty and not present, or when it
                    // already has a server id. Because && binds tighter than ||, an answer holding
                    // a server id is always skipped.
                    if (answer.isEmpty() && !answer.isPresent() || !StringUtils.isNullOrEmpty(answer.entity.serverId)) {
                      continue;
                    }
                    FormItem formItem = answer.getFormItemRef();
                    // Answers with no form item, and answers to label items, carry no value and
                    // are not sent.
                    if (formItem == null || formItem.getType().equals(FieldType.Label)) {
                      continue;
                    }
                    DataStore.Product product = new DataStore.Product();
                    product.fieldId = formItem.getRecordKey();
                    Attachment valueElement = answer.getValueElement();
                    // The value attachment's key is sent only after storeImage gave it one;
                    // otherwise the product carries no attachment key.
                    if (!StringUtils.isNullOrEmpty(valueElement.getKey()))
                    {
                      product.attachmentKey = valueElement.getKey();
                      product.attachmentFlag = valueElement.entity.extraFlag;
                    }
                    MediaFile mediaElement = answer.getMediaElement();
                    if (mediaElement != null)
                    {
                      product.mediaUrl = mediaElement.getRemoteUrl();
                      product.mediaUploaded = mediaElement.isUploaded();
                    }
                    ReportDetails inspection = answer.entity.dataType;
                    if (inspection != null)
                    {
                      // The inspection details are copied field by field; a null active flag is
                      // sent as false.
                      DataStore.Discount discount = new DataStore.Discount();
                      discount.fieldType = inspection.title;
                      discount.appForm = inspection.label;
                      Boolean appPerson = inspection.active;
                      discount.appPerson = appPerson != null ? appPerson.booleanValue() : false;
                      discount.done = inspection.note;
                      discount.sentDate = inspection.createdDate;
                      CachedBitmap extra = inspection.owner;
                      if (extra != null)
                      {
                        discount.imageUrl = extra.contentType;
                        discount.imageUploaded = extra.hasData;
                      }
                      MediaRecord detail = inspection.extra;
                      if (detail != null)
                      {
                        MediaFile media = detail.media;
                        if (media != null)
                        {
                          discount.mediaUrl = media.getRemoteUrl();
                          discount.mediaUploaded = media.isUploaded();
                        }
                      }
                      product.discount = discount;
                    }
                    // Each field type maps to a value code and a single value field. Image-like
                    // and text-like fields use code 1, numbers 6, yes/no fields 4, GPS 5, and
                    // dates and times 7. Any other type sends only the field id and its
                    // attachments.
                    switch (formItem.getType())
                    {
                    case Picture: 
                    case ImageCanvas: 
                    case Signature: 
                      product.valueType = 1;
                      // Image-like fields send the signature element's key as their text value,
                      // together with its extra flag.
                      product.textValue = answer.getSignatureElement().getKey();
                      product.imageFlag = answer.getSignatureElement().entity.extraFlag;
                      break;
                    case Radio3: 
                    case PredefinedList: 
                    case CustomList: 
                    case EmailForNotification: 
                    case Characters: 
                    case Barcode: 
                    case Text: 
                      product.valueType = 1;
                      product.textValue = answer.getText();
                      break;
                    case Number: 
                      product.valueType = 6;
                      product.numberValue = answer.entity.numericValue;
                      break;
                    case Radio2: 
                    case Boolean: 
                      product.valueType = 4;
                      product.boolValue = answer.isYes();
                      break;
                    case Time: 
                    case Date: 
                      product.valueType = 7;
                      product.dateValue = answer.getDate();
                      break;
                    case GPS: 
                      {
                        product.valueType = 5;
                        // A GPS answer sends its track point's end time as the point time; a
                        // missing track point sends no location.
                        TrackPoint trackPoint = answer.entity.fieldType;
                        DataStore.Location2 point;
                        if (trackPoint != null)
                        {
                          point = new DataStore.Location2();
                          point.latitude = trackPoint.latitude;
                          point.longitude = trackPoint.longitude;
                          point.time = trackPoint.endTime;
                        }
                        else
                        {
                          point = null;
                        }
                        product.location = point;
                        break;
                      }
                    default: 
                      break;
                    }
                    products.add(product);
                  }
                }
                // Both closing actions ask the server to close the occurrence; Save and Update
                // leave it open.
                boolean close = action.equals("Close") || action.equals("UpdateAndClose");
                try
                {
                  DataStore.EventRequest request = new DataStore.EventRequest();
                  request.products = products;
                  request.endDate = eventState.entity.endDateUtc;
                  request.auditId = eventState.title;
                  request.notes = eventState.notes;
                  // Close and Save send a new occurrence with all its details under the event's
                  // key. Update and UpdateAndClose refer to the existing occurrence by its record
                  // key and template id only.
                  if (!action.equals("Update") && !action.equals("UpdateAndClose"))
                  {
                    request.eventId = event.getRecordKey();
                    request.startDate = eventState.entity.startDateUtc;
                    request.siteId = eventState.getLayoutType() != null ? eventState.getLayoutType().getId() : null;
                    request.details = eventState.label;
                    // The checked strip is sent by the server id it holds.
                    String linkedItemId = eventState.hash;
                    String linkedItemCode;
                    SyncedEntity linkedItem;
                    // The linked item is loaded only when the id is non-empty; its code is then
                    // taken from the strip record's eighthNote.
                    if (!StringUtils.isNullOrEmpty(linkedItemId) && (linkedItem = (InspectionItem) MPostHelper.loadEntity(InspectionItem.class, StripCheckedRecord.class, linkedItemId)) != null) {
                      linkedItemCode = ((StripCheckedRecord) linkedItem.entity).eighthNote;
                    } else {
                      linkedItemCode = null;
                    }
                    request.linkedItemCode = linkedItemCode;
                    request.summary = eventState.code;
                    request.status = eventState.version;
                    SyncedEntity location = eventState.getWorkflow();
                    if (location != null)
                    {
                      DataStore.Location2 point = new DataStore.Location2();
                      KeyedRecord locationRecord = location.entity;
                      point.latitude = ((GeoLocation) locationRecord).latitude;
                      point.longitude = ((GeoLocation) locationRecord).longitude;
                      point.time = ((GeoLocation) locationRecord).dateUtc;
                      request.location = point;
                    }
                    // The trip job occurrence: the job id and the occurrence number.
                    Stamp nameValue = eventState.schedule;
                    if (nameValue != null)
                    {
                      DataStore.Counter keyValue = new DataStore.Counter();
                      keyValue.timestamp = nameValue.timestamp;
                      keyValue.count = nameValue.count;
                      request.keyValue = keyValue;
                    }
                    // A task step id that is not a number is ignored, which leaves
                    // request.taskStepId null and skips the step update after the response.
                    String taskStepId = eventState.entity.taskStepId;
                    if (!StringUtils.isNullOrEmpty(taskStepId)) {
                      try {
                        request.taskStepId = Long.valueOf(taskStepId);
                      } catch (NumberFormatException e) {}
                    }
                    // The parking violation is sent by the server id it was given once uploaded.
                    if (eventState.lastModified != null)
                    {
                      ParkingViolationAdded linkedRecord = new ParkingViolationAdded();
                      // linkedContent is set only when the parking violation record can be loaded
                      // by that id.
                      if (linkedRecord.loadById(context, eventState.lastModified)) {
                        request.linkedContent = linkedRecord.serverId;
                      }
                    }
                    // The campaign element inspection: its id, the element id, the justification of
                    // a manual inspection and the anomaly comment.
                    NameValuePair reportDetails = eventState.location;
                    if (reportDetails != null)
                    {
                      DataStore.ContactInfo contact = new DataStore.ContactInfo();
                      contact.name = reportDetails.name;
                      contact.phone = reportDetails.value;
                      contact.email = reportDetails.label;
                      contact.comment = reportDetails.note;
                      request.contact = contact;
                    }
                  }
                  else
                  {
                    request.occurrenceId = eventState.getRecordKey();
                    request.templateId = eventState.getEventType() != null ? eventState.getEventType().getId() : null;
                  }
                  // A null response is a failure; in that case the server id checks below never
                  // read the response.
                  DataStore.EventResponse response = ServiceLocator.syncInfo.sendEventOccurrence(request, close);
                  if (response != null) {
                    success = true;
                  } else {
                    success = false;
                  }
                  if (success && !StringUtils.isNullOrEmpty(response.serverId))
                  {
                    // When the occurrence came from a task step, that step is loaded with its task
                    // so the new server id can be written into it.
                    Long stepId = request.taskStepId;
                    if (stepId != null)
                    {
                      TaskStep taskStep = DatabaseManager.findById(context, TaskStep.class, String.valueOf(stepId.longValue()));
                      if (taskStep != null)
                      {
                        FieldValueBase step = FieldValueBase.create((Task) MPostHelper.loadEntity(Task.class, TaskRecord.class, taskStep.taskId), taskStep);
                        // An event step keeps the occurrence id in its second text.
                        if (step != null && step instanceof TextStep)
                        {
                          TextStep eventStep = (TextStep) step;
                          eventStep.hint = response.serverId;
                          eventStep.save();
                        }
                      }
                    }
                    // The audit is matched by the occurrence's audit id, which was copied into the
                    // request above.
                    if (!StringUtils.isNullOrEmpty(request.auditId))
                    {
                      Audit audit = new Audit();
                      // The audit is saved only when its stored occurrence id differs.
                      if (audit.loadByStringId(context, request.auditId) && !response.serverId.equals(audit.eventOccurrenceId))
                      {
                        audit.eventOccurrenceId = response.serverId;
                        audit.updateFromContext(context);
                      }
                    }
                  }
                }
                catch (Exception e)
                {
                  // Any exception while building or sending the request keeps the queue record, so
                  // the occurrence is retried later.
                  AppBootstrap.getLogger().warning(e.toString());
                  success = false;
                }
                if (success)
                {
                  String objectId = item.objectId;
                  // The occurrence is reloaded under its lock because it may have changed since it
                  // was sent; one still being printed is kept and marked to be deleted after
                  // printing, any other is removed.
                  Object lock = KeyedMutex.acquire("EventOccurrence", objectId);
                  try
                  {
                    synchronized (lock)
                    {
                      EventState current = (EventState) MPostHelper.loadEntity(EventState.class, EventOccurrence.class, objectId);
                      if (current != null)
                      {
                        if (current.hidden)
                        {
                          current.readOnly = true;
                          current.sync();
                        }
                        else
                        {
                          current.delete();
                        }
                      }
                      else
                      {
                        // When the reload finds nothing, the instance loaded before sending is
                        // deleted instead.
                        eventState.delete();
                      }
                    }
                  }
                  finally
                  {
                    KeyedMutex.release("EventOccurrence", objectId);
                  }
                }
              }
            }
          }
          else
          {
            success = true;
          }
        }
        if (objectType.equals("FieldCheck"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          // The field check is submitted only for "Send" while it can still be loaded, and it is
          // deleted locally once the server accepts it.
          FieldCheck fieldCheck = (FieldCheck) MPostHelper.loadEntity(FieldCheck.class, app.model4.FieldCheck.class, item.objectId);
          if (fieldCheck == null || !action.equals("Send"))
          {
            success = true;
          }
          else
          {
            try
            {
              success = QualityApi.submitFieldCheck(context, fieldCheck, item.userId);
            }
            catch (Exception e)
            {
              AppBootstrap.getLogger().warning(e.toString());
              success = false;
            }
            if (success) {
              fieldCheck.delete();
            }
          }
        }
        if (objectType.equals("Instruction"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          action.equals("Read");
          // Only "Acknowledge" reaches the server; "Read" and any other action are treated as done
          // and their records dropped.
          if (action.equals("Acknowledge"))
          {
            try
            {
              success = ServiceLocator.syncInfo.hasCheck(item.objectId, item.userId, item.createDate);
            }
            catch (Exception e)
            {
              AppBootstrap.getLogger().warning(e.toString());
              success = false;
            }
          }
          else
          {
            success = true;
          }
        }
        if (objectType.equals("Course"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          // Handled like "Event": only "DoPlanned" is sent, with the record's key, user and
          // creation date.
          if (action.equals("DoPlanned")) {
            success = ServiceLocator.syncInfo.removeMember(item.key, item.userId, item.createDate);
          } else {
            success = true;
          }
        }
        if (objectType.equals("NonCompliance"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          // A non-compliance is sent only for "Send". Its signature image must be stored first,
          // and a failed image upload keeps the queue record.
          ReportEntry reportEntry = (ReportEntry) MPostHelper.loadEntity(ReportEntry.class, NonCompliance.class, item.objectId);
          if (reportEntry == null || !action.equals("Send"))
          {
            success = true;
          }
          else if (!storeImage(reportEntry.getSignature(), "NonCompliance", true))
          {
            success = false;
          }
          else
          {
            try
            {
              success = QualityApi.submitNonCompliance(context, reportEntry, item.userId);
            }
            catch (Exception e)
            {
              AppBootstrap.getLogger().warning(e.toString());
              success = false;
            }
            if (success) {
              reportEntry.delete();
            }
          }
        }
        if (objectType.equals("RoundIncidentOccurrence"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          // A missing report lets the record be deleted. Only "Create" sends anything, after the
          // photo set and the inspection media have been uploaded and cleared locally.
          Report report = (Report) MPostHelper.loadEntity(Report.class, RoundIncidentOccurrence.class, item.objectId);
          if (report == null)
          {
            success = true;
          }
          else
          {
            if (action.equals("Create"))
            {
              if (!storeImage(report.getPhotoSet(), "Round", true) || !uploadFile(context, report.getInspection(), true))
              {
                success = false;
              }
              else
              {
                try
                {
                  DataStore.Shift shift = new DataStore.Shift();
                  shift.inspectionId = report.getReference().getRecordKey();
                  KeyedRecord reportRecord = report.entity;
                  shift.comment = ((RoundIncidentOccurrence) reportRecord).comment;
                  shift.dateUtc = ((RoundIncidentOccurrence) reportRecord).dateUtc;
                  Attachment signature = report.getPhotoSet();
                  shift.signatureKey = signature.getKey();
                  shift.signatureFlag = signature.entity.extraFlag;
                  MediaFile reference = report.getInspection();
                  shift.mediaUrl = reference != null ? reference.getRemoteUrl() : null;
                  shift.mediaUploaded = reference != null && reference.isUploaded();
                  SyncedEntity photoSet = report.getSignature();
                  KeyedRecord photoRecord;
                  // The location comes from the report's geolocation entity; its single dateUtc is
                  // used for both time values of the track point.
                  shift.location = photoSet != null
                      ? new TrackPoint(((GeoLocation) (photoRecord = photoSet.entity)).latitude, ((GeoLocation) photoRecord).longitude,
                      ((GeoLocation) photoRecord).dateUtc, ((GeoLocation) photoRecord).dateUtc) : null;
                  success = ServiceLocator.syncInfo.isValidShift(shift);
                }
                catch (Exception e)
                {
                  AppBootstrap.getLogger().warning(e.toString());
                  success = false;
                }
              }
            }
            else
            {
              success = true;
            }
            if (success) {
              // The report is deleted after any successful outcome, including actions other than
              // "Create" that sent nothing.
              report.delete();
            }
          }
        }
        if (objectType.equals("Task"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          // A task that can no longer be loaded is treated as done. Every server call below passes
          // task.getDuration() as the task value and the record's creation date as the time.
          Task task = (Task) MPostHelper.loadEntity(Task.class, TaskRecord.class, item.objectId);
          if (task == null)
          {
            success = true;
          }
          else
          {
            if (!action.equals("Accept") && !action.equals("Reject"))
            {
              success = true;
            }
            else
            {
              // A rejected task is deleted after the server accepts the answer; an accepted task
              // stays for the actions that follow.
              boolean accepted = action.equals("Accept");
              try
              {
                success = ServiceLocator.syncInfo.respondToTask(item.userId, task.getDuration(), accepted, StringUtils.toDate(item.createDate));
              }
              catch (Exception e)
              {
                AppBootstrap.getLogger().warning(e.toString());
                success = false;
              }
              if (success && !accepted) {
                task.delete();
              }
            }
            // "Start" replaces the success value set above, which is true for any action other
            // than Accept or Reject.
            if (action.equals("Start"))
            {
              try
              {
                DataStore syncInfo = ServiceLocator.syncInfo;
                String userId = item.userId;
                long taskId = task.getDuration();
                success = syncInfo.startTask(userId, StringUtils.toDate(item.createDate), taskId);
              }
              catch (Exception e)
              {
                AppBootstrap.getLogger().warning(e.toString());
                success = false;
              }
            }
            if (action.equals("End") || action.equals("Abort"))
            {
              // Only an aborted task sends its end comment; on success the task is deleted for
              // both "End" and "Abort".
              boolean aborted = action.equals("Abort");
              String comment = aborted ? task.entity.endComment : null;
              try
              {
                success = ServiceLocator.syncInfo.updateWindow(item.userId, task.getDuration(), aborted, comment, StringUtils.toDate(item.createDate));
              }
              catch (Exception e)
              {
                AppBootstrap.getLogger().warning(e.toString());
                success = false;
              }
              if (success) {
                task.delete();
              }
            }
          }
        }
        if (objectType.equals("TaskStep"))
        {
          String action = item.action;
          if (action == null) {
            action = "";
          }
          // A step row, its task, and a step in that task whose record key equals the row's key
          // must all exist. If any is missing, the record counts as done.
          TaskStep taskStep = DatabaseManager.findById(context, TaskStep.class, item.objectId);
          if (taskStep != null)
          {
            Task task = (Task) MPostHelper.loadEntity(Task.class, TaskRecord.class, taskStep.taskId);
            if (task != null)
            {
              Iterator<FieldValueBase> iterator = task.getSteps().iterator();
              FieldValueBase step;
              // The loop stops at the first step whose record key matches, or sets step to null
              // once the iterator is used up.
              do
              {
                if (!iterator.hasNext())
                {
                  step = null;
                  break;
                }
                step = iterator.next();
              } while (!step.getRecordKey().equals(taskStep.key));
              if (step != null)
              {
                boolean starting = action.equals("Start");
                long stepId = 0L;
                if (starting)
                {
                  try
                  {
                    DataStore syncInfo = ServiceLocator.syncInfo;
                    String userId = item.userId;
                    long startStepId = 0L;
                    try {
                      // A step key that is not a number is sent as 0.
                      startStepId = Long.valueOf(step.entity.key);
                    } catch (NumberFormatException e) {}
                    success = syncInfo.hasRecord(userId, StringUtils.toDate(item.createDate), startStepId);
                  }
                  catch (Exception e)
                  {
                    AppBootstrap.getLogger().warning(e.toString());
                    success = false;
                  }
                }
                else
                {
                  success = true;
                }
                // "End" sends the step in its compact binary form with its type code. Actions
                // other than "Start" and "End" count as done without any call.
                if (action.equals("End"))
                {
                  try
                  {
                    DataStore syncInfo = ServiceLocator.syncInfo;
                    String userId = item.userId;
                    try {
                      stepId = Long.valueOf(step.entity.key);
                    } catch (NumberFormatException e) {}
                    int typeCode = step.getTypeCode();
                    ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
                    step.writeCompact(writer);
                    success = syncInfo.updateBlob(userId, stepId, typeCode, writer.buffer.toByteArray(), StringUtils.toDate(item.createDate));
                  }
                  catch (Exception e)
                  {
                    AppBootstrap.getLogger().warning(e.toString());
                    success = false;
                  }
                }
              }
              else
              {
                success = true;
              }
            }
            else
            {
              success = true;
            }
          }
          else
          {
            success = true;
          }
        }
        // Only a successful record is deleted; on failure the run stops here, and this record and
        // all newer ones stay queued for the next run.
        if (success) {
          DatabaseManager.deleteRecord(context, item);
        }
        if (!success) {
          return false;
        }
        // Progress is broadcast after each record, and a stopping service ends the run between
        // records with false, even if the queue is not empty yet.
        if (uploadContext != null)
        {
          StringUtils.sendBroadcast((SynchronizationService) uploadContext.service, "Broadcast.UPLOAD_UPDATE", null);
          boolean stopping = ((SynchronizationService) uploadContext.service).stopping;
          if (stopping) {
            return false;
          }
        }
      }
    }
    // True only when the query made after the last pass found no records left.
    return list.isEmpty();
  }
}
