/*
 * Stores JSON objects in the JSONStore table, keyed by a type and an optional object id, through
 * DataContext and the application context. set replaces the matching rows with one new row. When
 * compression is requested and the result is shorter, that row holds base64 text made of the
 * uncompressed length followed by raw deflate output. getAll and get read rows back, decompressing
 * and parsing each one. Rows that fail to decompress or do not parse into a JSON object are
 * dropped from the results without any error.
 */
package com.nortedor.mpost.dataaccess;

import android.content.Context;

import com.nortedor.mpost.business.ApplicationServer;
import com.nortedor.mpost.dataaccess.dom.JSONStoreDAE;
import com.nortedor.shared.Tools;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONStoreManager {

    private JSONStoreManager() {
    }

    /**
     * Returns null when nothing matches or the type is empty. Without an objectId, it returns
     * whichever row of that type comes first.
     */
    public static JSONObject get(String type, String objectId) {
        List<JSONObject> jsonObjects = getAll(type, objectId);
        return jsonObjects != null && !jsonObjects.isEmpty() ? jsonObjects.get(0) : null;
    }

    /**
     * An empty objectId matches every row of the type. Returns null for an empty type or a null
     * query result, and an empty list when nothing matches.
     */
    public static List<JSONObject> getAll(String type, String objectId) {
        if(!Tools.Strings.isEmpty(type)) {
            String whereString = " WHERE " + "Type='" + type.replace("'", "''") + "' ";

            if (!Tools.Strings.isEmpty(objectId))
                whereString += " AND " + "ObjectId='" + objectId.replace("'", "''") + "' ";

            List<JSONStoreDAE> results = DataContext.FindCollectionBySql(ApplicationServer.getApplicationContext(), JSONStoreDAE.class, "SELECT * FROM JSONStore" + whereString);
            if(results != null) {
                List<JSONObject> jsonResults = new ArrayList<>();
                for (JSONStoreDAE dae : results){
                    JSONObject json = toJSONObject(dae);
                    if(json != null)
                        jsonResults.add(json);
                }
                return jsonResults;
            }
        }
        return null;
    }

    /**
     * Deletes all rows for the type, narrowed to the objectId when one is given, then saves the
     * new row. A null object therefore only removes rows.
     */
    public static void set(String type, String objectId, JSONObject object, boolean compress) {
        if(!Tools.Strings.isEmpty(type)) {
            String value = object != null ? object.toString() : null;
            boolean isCompressed = false;

            if(object != null && compress) {
                byte[] valuesBytes = Tools.Strings.getUTF8(value);

                Tools.Buffer.Writer writer = new Tools.Buffer.Writer();
                // The uncompressed byte length goes first, so toJSON can size its output buffer
                // and check that inflation produced every byte.
                writer.addInt32(valuesBytes.length);

                // nowrap true writes raw deflate with no zlib header, which matches the
                // Inflater(true) in toJSON.
                Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
                deflater.setInput(valuesBytes);
                deflater.finish();

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];

                // Drains output until the deflater finishes, since the result can exceed the
                // 8192-byte buffer.
                while(!deflater.finished()) {
                    int numBytes = deflater.deflate(buffer);
                    outputStream.write(buffer, 0, numBytes);
                }
                deflater.end();

                writer.addBuffer(outputStream.toByteArray());
                String compressedValue = writer.getB64();

                // Compression is kept only when the base64 form is shorter than the plain text. A
                // small object whose encoded form grows is stored plain, with IsCompressed false.
                if(compressedValue.length() < value.length()) {
                    value = compressedValue;
                    isCompressed = true;
                }
            }

            String whereString = " WHERE " + "Type='" + type.replace("'", "''") + "' ";

            if (!Tools.Strings.isEmpty(objectId))
                whereString += " AND " + "ObjectId='" + objectId.replace("'", "''") + "' ";

            Context context = ApplicationServer.getApplicationContext();
            DataContext.ExecuteSQLStatement(context, "DELETE FROM JSONStore" + whereString);

            if(value != null) {
                JSONStoreDAE dae = new JSONStoreDAE();
                dae.setType(type);
                dae.setObjectId(objectId);
                dae.setIsCompressed(isCompressed);
                dae.setValue(value);
                DataContext.SaveObject(context, dae);
            }
        }
    }

    /**
     * Decompresses flagged rows and returns null when the inflated size differs from the stored
     * length or any step throws.
     */
    private static String toJSON(JSONStoreDAE dae) {
        String json = null;
        if(dae != null) {
            if(dae.getIsCompressed()) {
                try {
                    Tools.Buffer.Reader reader = new Tools.Buffer.Reader(dae.getValue());

                    int uncompressedLength = reader.peekInt32();
                    byte[] compressedValues = reader.peekBuffer();

                    Inflater inflater = new Inflater(true);
                    inflater.setInput(compressedValues, 0, compressedValues.length);

                    byte[] uncompressedValues = new byte[uncompressedLength];
                    if(inflater.inflate(uncompressedValues) == uncompressedLength)
                        json = Tools.Strings.fromUTF8(uncompressedValues);

                    inflater.end();
                }
                catch (Exception ignored) {
                }
            }
            else
                json = dae.getValue();
        }
        return json;
    }

    /**
     * Only a top-level object is returned; an array, a scalar, empty text or malformed JSON gives
     * null.
     */
    private static JSONObject toJSONObject(String json) {
        JSONObject jsonObject = null;
        if(!Tools.Strings.isEmpty(json)) {
            JSONTokener tokener = new JSONTokener(json);
            try {
                Object obj = tokener.nextValue();
                if (obj instanceof JSONObject)
                    jsonObject = (JSONObject) obj;
            } catch (JSONException ignored) {
            }
        }
        return jsonObject;
    }

    private static JSONObject toJSONObject(JSONStoreDAE dae) {
        return toJSONObject(toJSON(dae));
    }
}
