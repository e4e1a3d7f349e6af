/*
 * Copies a DataStore.Order into local records. It saves an EventOccurrence, an optional EventState
 * title, and one EventFieldValue for each product that matches a typed field of the order's event,
 * plus FileRecord, AWSFile and Attachment rows for its media. saveEvent first has EventSync
 * download the event definition and gives up with false if that fails. Each value is filled
 * according to its FieldType and saved. Only after that are its picture files linked to value.key
 * and synced. saveMedia creates the FileRecord rows, and values that Answer reports as empty are
 * deleted again at the end.
 */
package app.sync3;

import app.sync.AppBootstrap;
import app.sync.FileCache;
import app.sync.SubscriptionFeatures;
import app.sync2.EventSync;
import app.db.DatabaseManager;

import app.model2.Answer;
import app.model2.Attachment;
import app.model2.EventState;
import app.model2.FieldType;

import app.model4.AWSFile;
import app.model4.EventField;
import app.model4.EventFieldValue;
import app.model4.EventOccurrence;
import app.model4.FileRecord;

import app.util.BitmapUtils;
import app.util.DataStore;
import app.util.StringUtils;
import app.util.TrackPoint;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

public final class FormEventSaver {

    /**
     * Stores the event occurrence of the given order together with its field values.
     */
    static public boolean saveEvent(Context context, DataStore.Order order) {
        // Make sure the event definition is available
        if (!EventSync.downloadEvent(context, order.eventId))
            return false;

        // Save occurrence
        EventOccurrence o = new EventOccurrence(order.id);
        o.serverId = order.id;
        o.eventId = order.eventId;
        o.startDateUtc = order.startDateUtc;
        o.endDateUtc = order.endDateUtc;
        o.startUserId = order.startUserId;
        o.endUserId = order.endUserId;
        // The occurrence is stored as open whatever the order holds; 0 is written directly as the
        // flag.
        o.isClosed = 0;
        // Saved before the field values, which take o.key as their eventOccurrenceId.
        DatabaseManager.save(context, o, true);

        // Save state title
        if (!StringUtils.isEmpty(order.title)) {
            EventState title = new EventState(o);
            title.title = order.title;
            title.sync();
        }

        // Fill fields with values
        if (order.products != null) {

            // Load field definitions
            String eventId = order.eventId;
            // Maps field key to parsed type; only fields in this map can receive values below.
            HashMap<String, FieldType> fields = new HashMap<>();
            ArrayList<EventField> definitions = (ArrayList<EventField>) DatabaseManager.queryList(context, EventField.class, "SELECT f.* FROM EventField f INNER JOIN EventSubForm esf ON f.FK_EventSubForm=esf.Id WHERE esf.FK_Event=?", eventId);
            for (EventField field : definitions) {
                try {
                    // Enum.valueOf throws for a null or unknown type name, so such fields are left
                    // out of the map and their products are skipped.
                    FieldType type = FieldType.valueOf(field.fieldType);
                    fields.put(field.key, type);
                } catch (Exception ignored) {
                }
            }

            // Fill values
            for (DataStore.Product product : (ArrayList<DataStore.Product>) order.products) {
                // Locate field definition
                FieldType type = fields.get(product.id);
                // A product whose id matches no typed field of this event gets no record at all.
                if (type == null)
                    continue;

                // Create new value record
                String parentId = o.key;
                EventFieldValue value = new EventFieldValue();
                value.serverId = "1";
                value.isLocked = true;
                value.fieldId = product.id;
                value.eventOccurrenceId = parentId;

                // Save attached pictures
                FileRecord unitFile = saveMedia(context, "Picture", product.pictureKey);
                // pictureKey is treated as a server URL and stored as a "Picture" FileRecord, type
                // 1; value.unit stays null when the key is empty.
                value.unit = unitFile != null ? unitFile.key : null;

                // Save attached videos
                AWSFile labelFile = null;
                if (!StringUtils.isEmpty(product.videoName)) {
                    // The video gets its own AWSFile row, saved at once so its key can go into
                    // value.label. The local name is derived from the remote name.
                    labelFile = new AWSFile();
                    labelFile.type = "video";
                    labelFile.localeFilename = StringUtils.getFileName(product.videoName);
                    labelFile.awsFilename = product.videoName;
                    DatabaseManager.save(context, labelFile, false);
                }
                value.label = labelFile != null ? labelFile.key : null;

                // Fill value
                FileRecord formatFile = null;
                // A FieldType without a case here sets no value field, leaving only the media keys
                // set above.
                switch (type) {
                    case Text: {
                        String s = product.value;
                        // Strips markup only when something tag-shaped is present, e.g.
                        // "<b>Hi</b>" becomes "Hi", while "a < b" has no closing bracket and is
                        // kept as is.
                        if (s != null && Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>").matcher(s).find()) {
                            s = Html.fromHtml(s).toString();
                        }
                        value.value = s;
                        break;
                    }
                    case CustomList:
                    case PredefinedList:
                    case Characters:
                    case EmailForNotification:
                    case Barcode:
                    case Radio3:
                        value.value = product.value;
                        break;
                    case Number:
                        // numberKind 2 selects numberValue, any other kind selects numberFallback;
                        // e.g. kind 1 with numberFallback 3.5 stores 3.5 through Answer.setNumber.
                        double number = product.numberKind == 2 ? product.numberValue : product.numberFallback;
                        new Answer(value).setNumber(number);
                        break;
                    case Time:
                    case Date:
                        value.timestamp = product.timestamp;
                        break;
                    case Boolean:
                    case Radio2:
                        // The flag is stored twice, e.g. true gives valueType 1 and the text "1".
                        value.valueType = product.flag ? 1 : 0;
                        value.value = String.valueOf(value.valueType);
                        break;
                    case GPS: {
                        DataStore.Location2 loc = product.location;
                        // A missing location leaves fieldType null; otherwise a TrackPoint is
                        // built from latitude, longitude and time, with null as its third
                        // argument.
                        value.fieldType = loc != null ? new TrackPoint(loc.latitude, loc.longitude, null, loc.time) : null;
                        break;
                    }
                    case Picture:
                    case ImageCanvas:
                    case Signature:
                        // All three media types create a FileRecord of type "Signature", value 2,
                        // from product.value as the server URL.
                        formatFile = saveMedia(context, "Signature", product.value);
                        value.format = formatFile != null ? formatFile.key : null;
                        break;
                }

                // Save created value
                DatabaseManager.save(context, value, false);

                // Save picture file
                if (unitFile != null) {
                    unitFile.relatedObjectId = value.key;
                    Attachment attachment = new Attachment(unitFile);
                    // If the file cannot be ensured locally, nothing is encoded but the attachment
                    // is still synced.
                    if (FileCache.ensurePostFile(context, attachment.getKey())) {
                        Bitmap bitmap = FileCache.loadPostBitmap(context, attachment.entity.filename);
                        if (bitmap != null) {
                            // The limits are read with AppBootstrap.appContext, not the context
                            // passed in.
                            int maxWidth = SubscriptionFeatures.getMaxPictureWidth(AppBootstrap.appContext);
                            int maxHeight = SubscriptionFeatures.getMaxPictureHeight(AppBootstrap.appContext);
                            // Square bitmaps count as landscape.
                            boolean landscape = bitmap.getWidth() >= bitmap.getHeight();
                            // Portrait pictures get the limits swapped
                            int targetWidth = (landscape ? maxWidth : maxHeight);
                            int targetHeight = (landscape ? maxHeight : maxWidth);
                            // For example, limits of 1600 by 1200 and a 900 by 1400 bitmap give a
                            // box 1200 wide and 1600 high.
                            attachment.encodeBitmap(BitmapUtils.scaleToFit(bitmap, targetWidth, targetHeight));
                        }
                    }
                    // Runs whether or not a bitmap was encoded.
                    attachment.sync();
                }

                // Save format item
                if (formatFile != null) {
                    formatFile.relatedObjectId = value.key;
                    Attachment attachment = new Attachment(formatFile);
                    if (FileCache.ensurePostFile(context, attachment.getKey())) {
                        Bitmap bitmap = FileCache.loadPostBitmap(context, attachment.entity.filename);
                        if (bitmap != null)
                            attachment.encodeBitmap(bitmap);
                    }
                    attachment.sync();
                }

                // Delete the answer if it holds no value
                Answer answer = new Answer(value);
                // Checked only after the value and its files are saved, so an empty answer is
                // written first and then removed.
                if (answer.isEmpty())
                    answer.delete();
            }
        }
        // Also true when the order has no products or every product was skipped.
        return true;
    }

    public static FileRecord saveMedia(Context context, String type, String serverUrl) {
        // An empty URL yields null, which callers turn into a null key on the value.
        if (StringUtils.isEmpty(serverUrl))
            return null;
        FileRecord file = new FileRecord();
        file.fileData = "";
        // Left empty here; saveEvent sets relatedObjectId once the owning value has a key.
        file.relatedObjectId = "";
        // Maps "Picture" to 1, "Signature" to 2 and any other type name to 0.
        file.type = type.equals("Picture") ? 1 : type.equals("Signature") ? 2 : 0;
        file.filename = StringUtils.getFileName(serverUrl);
        file.serverUrl = serverUrl;
        file.relatedObjectType = "EventFieldValue";
        DatabaseManager.save(context, file, false);
        return file;
    }
}
