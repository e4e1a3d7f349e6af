/*
 * Keeps JSON profile objects in the JSONStore table under the fixed Type AirportOfficerProfile,
 * optionally scoped by ObjectId. saveProfile serialises the object and, when asked, swaps in a
 * length-prefixed raw-deflate blob encoded as Base64 if that is shorter. It then deletes the
 * matching rows and inserts one new row. loadProfile builds the same WHERE clause, undoes the
 * compression row by row and returns the first row that parses as a JSON object. Both methods
 * reach the database through AppBootstrap.appContext.
 */
package app.db;

import app.model4.JsonStoreRecord;
import app.sync.AppBootstrap;
import app.util.ByteArrayUtils;
import app.util.StringUtils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class OfficerProfileStore {
   public static JSONObject loadProfile(String objectId) {
      ArrayList profiles = null;
      // The constant string is never empty, so this branch always runs and profiles is always
      // created.
      if(!StringUtils.isEmpty("AirportOfficerProfile")) {
         String whereClause;
         if(!StringUtils.isEmpty(objectId)) {
            // Single quotes in objectId are doubled to keep the value inside the SQL literal, so
            // a'b becomes 'a''b'. A null or empty objectId drops the ObjectId filter and matches
            // every profile row.
            whereClause = " WHERE Type='" + "AirportOfficerProfile" + "' " + " AND ObjectId=" + "'" + objectId.replace("'", "''") + "' ";
         } else {
            whereClause = " WHERE Type='" + "AirportOfficerProfile" + "' ";
         }

         ArrayList records = DatabaseManager.queryList(AppBootstrap.appContext, JsonStoreRecord.class, "SELECT * FROM JSONStore" + whereClause);
         profiles = new ArrayList();
         Iterator iterator = records.iterator();

         while(iterator.hasNext()) {
            JsonStoreRecord record = (JsonStoreRecord)iterator.next();
            String json = null;
            JSONObject profile;
            if(record != null) {
               String text;
               if(record.isCompressed != 0) {
                  // Compressed values hold the original length followed by raw deflate data.
                  try {
                     // ByteReader yields the length prefix written by saveProfile first, then the
                     // deflate bytes.
                     ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(record.value);
                     int length = reader.readInt();
                     byte[] compressed = reader.readBytes();
                     // true selects raw deflate with no zlib header, matching the nowrap Deflater
                     // used in saveProfile.
                     Inflater inflater = new Inflater(true);
                     inflater.setInput(compressed, 0, compressed.length);
                     byte[] inflated = new byte[length];
                     // The output buffer is sized from the stored length. An inflated size below
                     // that length gives no text, and the row is skipped.
                     if(inflater.inflate(inflated) == length) {
                        text = StringUtils.fromBytes(inflated);
                     } else {
                        text = null;
                     }

                     inflater.end();
                     json = text;
                  } catch (Exception e) {
                     // An unreadable entry yields no profile.
                  }
               } else {
                  text = record.value;
                  json = text;
               }
            }

            if(!StringUtils.isEmpty(json)) {
               JSONTokener tokener = new JSONTokener(json);

               JSONObject parsed;
               try {
                  // Only a top-level JSON object is kept; an array, a bare value or malformed text
                  // gives null, and the row is dropped.
                  Object value = tokener.nextValue();
                  if(value instanceof JSONObject) {
                     parsed = (JSONObject)value;
                  } else {
                     parsed = null;
                  }
               } catch (JSONException e) {
                  parsed = null;
               }

               profile = parsed;
            } else {
               profile = null;
            }

            if(profile != null) {
               profiles.add(profile);
            }
         }
      }

      JSONObject result;
      if(profiles != null && !profiles.isEmpty()) {
         // When several rows match, the first in query order is returned.
         result = (JSONObject)profiles.get(0);
      } else {
         result = null;
      }

      return result;
   }

   public static void saveProfile(String objectId, JSONObject profile, boolean compress) {
      if(!StringUtils.isEmpty("AirportOfficerProfile")) {
         String value;
         boolean compressed;
         if(profile != null) {
            value = profile.toString();
            if(compress) {
               // Stores the original length followed by raw deflate data, kept only when shorter.
               byte[] bytes = StringUtils.utf8Bytes(value);
               ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
               writer.writeInt(bytes.length);
               // -1 is Deflater.DEFAULT_COMPRESSION, and true writes raw deflate without a header,
               // which is why loadProfile needs a nowrap Inflater.
               Deflater deflater = new Deflater(-1, true);
               deflater.setInput(bytes);
               deflater.finish();
               ByteArrayOutputStream output = new ByteArrayOutputStream();
               byte[] buffer = new byte[8192];

               // Loops because each deflate call fills at most the 8192-byte buffer.
               while(!deflater.finished()) {
                  output.write(buffer, 0, deflater.deflate(buffer));
               }

               deflater.end();
               writer.writeByteArray(output.toByteArray());
               String encoded = writer.toBase64();
               // The comparison counts characters. A 3000-character JSON that encodes to 900
               // Base64 characters is stored compressed, while a short JSON whose encoding comes
               // out longer stays plain.
               if(encoded.length() < value.length()) {
                  value = encoded;
                  compressed = true;
               } else {
                  compressed = false;
               }
            } else {
               compressed = false;
            }
         } else {
            compressed = false;
            value = null;
         }

         String whereClause;
         if(!StringUtils.isEmpty(objectId)) {
            whereClause = " WHERE Type='" + "AirportOfficerProfile" + "' " + " AND ObjectId=" + "'" + objectId.replace("'", "''") + "' ";
         } else {
            whereClause = " WHERE Type='" + "AirportOfficerProfile" + "' ";
         }

         Context context = AppBootstrap.appContext;
         // Matching rows are removed before the insert, so a save leaves one row for the key. A
         // null profile only deletes, and an empty objectId deletes every profile row.
         DatabaseManager.execute(context, "DELETE FROM JSONStore" + whereClause);
         if(value != null) {
            JsonStoreRecord record = new JsonStoreRecord();
            record.type = "AirportOfficerProfile";
            record.objectId = objectId;
            byte compressedFlag;
            if(compressed) {
               compressedFlag = 1;
            } else {
               compressedFlag = 0;
            }

            record.isCompressed = compressedFlag;
            record.value = value;
            DatabaseManager.save(context, record, false);
         }
      }

   }
}
