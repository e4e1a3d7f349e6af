/*
 * Holds one typed change value, with fieldCode deciding which of its value fields
 * setValueFromBytes fills.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;

import java.io.IOException;
import java.util.Date;

public final class ChangeRecord {
    public int fieldCode;
    public String fieldName;

    public int intValue;
    public String textValue;
    public boolean boolValue;
    public double doubleValue;
    public Date dateValue;
    public LocationFix choice;

    public ActionWrapper elementA;
    public ActionWrapper elementB;

    public boolean flag;

    /**
     * fieldCode must be set before this call. Codes 1 to 6 read text plus flag, an int, a date, a
     * boolean, a nested LocationFix and a double; for example code 1 reads a length-prefixed
     * string, then one boolean into flag. Empty data or any other code leaves every field
     * untouched.
     */
    public final void setValueFromBytes(byte[] data) throws IOException {
        final ByteReader reader = new ByteReader(data);

        if (reader.hasRemaining()) {
            switch (fieldCode) {
                case 1:
                    textValue = reader.readVarString();
                    flag = reader.readBoolean();
                    break;

                case 2:
                    intValue = reader.readVarInt();
                    break;

                case 3:
                    dateValue = reader.readDate();
                    break;

                case 4:
                    boolValue = reader.readBoolean();
                    break;

                case 5:
                    choice = LocationFix.fromBytes(reader.readVarBytes());
                    break;

                case 6:
                    doubleValue = reader.readDouble();
                    break;
            }
        }
    }
}
