/*
 * Holds one custom field value whose kind (string, int, date or boolean) is chosen by Type, and
 * converts it to and from a binary form through Tools.Buffer. The outer buffer holds the field ID,
 * the type code, and then a nested buffer containing only the value for that type. deserialize
 * must read the type before the nested buffer, because the type decides how that buffer is
 * decoded. The second constructor copies every field from a web-service object.
 */
package com.nortedor.mpost.business.dom;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;

import java.io.IOException;
import java.util.Date;

public class CustomFieldValueBSO {

    /**
     * Type codes run from 1 to 4 with no gaps; the range check in serializeValueBuffer depends on
     * that.
     */
    public static final int TYPE_STRING = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_DATE = 3;
    public static final int TYPE_BOOL = 4;

    public String FieldID;
    public int Type;
    public String StringValue;
    public int IntValue;
    public Date DateValue;
    public boolean BoolValue;

    public byte[] serialize() {

        Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

        writer.putString(FieldID);

        // We store the type
        writer.putInt(Type);

        // Our custom field buffer is appended to this one
        writer.putBuffer(this.serializeValueBuffer());

        return writer.getBuffer();
    }

    /**
     * Returns null when the binary has no data, and otherwise a new filled object; IOException
     * from the reader is passed on to the caller.
     */
    public static CustomFieldValueBSO deserialize(byte[] binary) throws IOException {

        CustomFieldValueBSO cfbso = null;
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(binary);

        if (reader.hasMoreData()) {

            cfbso = new CustomFieldValueBSO();

            cfbso.FieldID = reader.pullString();
            cfbso.Type = reader.pullInt();
            // Type is already set at this point, so deserializeValueBuffer can switch on it.
            CustomFieldValueBSO.deserializeValueBuffer(cfbso, reader.pullBuffer());
        }

        return cfbso;
    }

    /**
     * A Type outside 1..4 yields null instead of a buffer; for example, Type 0 from a
     * default-constructed object writes a null nested buffer.
     */
    private byte[] serializeValueBuffer() {

        byte[] binary = null;

        if (this.Type >= TYPE_STRING && this.Type <= TYPE_BOOL) {

            Tools.Buffer.Writer writer = new Tools.Buffer.Writer();

            switch (this.Type) {

                case TYPE_STRING: {

                    writer.putString(this.StringValue);
                    break;
                }
                case TYPE_INT: {

                    writer.putInt(this.IntValue);
                    break;
                }
                case TYPE_DATE: {

                    // Dates are written as a 32-bit POSIX value with addInt32 rather than putInt,
                    // so the read side must use the matching 32-bit call.
                    writer.addInt32(Tools.Dates.getPosix(this.DateValue));
                    break;
                }
                case TYPE_BOOL:
                    writer.addBoolean(this.BoolValue);
                    break;
            }

            binary = writer.getBuffer();
        }

        return binary;
    }

    /*
     *  This method deserializes a buffer into the correct BSO value depending on
     *  the field type.
     */
    private static void deserializeValueBuffer(CustomFieldValueBSO cfbso, byte[] binary) throws IOException {

        // A null cfbso, an empty nested buffer or an unknown Type code leaves all value fields at
        // their Java defaults.
        Tools.Buffer.Reader reader = new Tools.Buffer.Reader(binary);

        if (cfbso != null && reader.hasMoreData()) {

            switch (cfbso.Type) {

                case TYPE_STRING:
                    cfbso.StringValue = reader.pullString();
                    break;
                case TYPE_INT:
                    cfbso.IntValue = reader.pullInt();
                    break;
                case TYPE_DATE:
                    // Reads with the 32-bit call that matches addInt32 on the write side, then
                    // converts POSIX time back to a Date.
                    cfbso.DateValue = Tools.Dates.getDateFromPosix(reader.peekInt32());
                    break;
                case TYPE_BOOL:
                    cfbso.BoolValue = reader.peekBoolean();
                    break;
            }
        }
    }

    public CustomFieldValueBSO() {
    }

    /**
     * A null webServiceObject gives an object with all fields at their defaults, including Type 0.
     */
    public CustomFieldValueBSO(IMobileGuardManager.EventFieldValueMGE webServiceObject) {

        if (webServiceObject != null) {

            this.FieldID = webServiceObject.FieldID;
            this.Type = webServiceObject.Type;
            this.StringValue = webServiceObject.StringValue;
            this.IntValue = webServiceObject.IntValue;
            this.DateValue = webServiceObject.DateValue;
            this.BoolValue = webServiceObject.BoolValue;
        }
    }
}
