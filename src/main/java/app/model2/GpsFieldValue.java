/*
 * Task step value with type code 2 holding seven short strings, a fix flag, and a latitude and
 * longitude. The full payload written by writePayload and read back by readPayload always carries
 * all ten values, while writeCompact keeps only the fix.
 */
package app.model2;

import app.model4.TaskStep;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;

import java.io.IOException;

public class GpsFieldValue extends FieldValueBase
{
    public String valueFour;
    public String valueOne;
    public String valueSeven;
    public String valueSix;
    public String valueThree;
    public String valueTwo;
    public String valueFive;

    public GpsFieldValue(Task task)
    {
        super(task);
    }

    public GpsFieldValue(Task task, TaskStep entity)
    {
        super(task, entity);
    }

    public boolean hasGps;

    public double latitude;

    public double longitude;

    @Override
    public final int getTypeCode() {
        return 2;
    }

    /**
     * Order must match writePayload exactly: the seven strings, then the flag, then latitude and
     * longitude.
     */
    @Override
    public final void readPayload(ByteReader reader) throws IOException {

        valueOne = reader.readShortString();
        valueTwo = reader.readShortString();
        valueThree = reader.readShortString();
        valueFour = reader.readShortString();

        valueFive = reader.readShortString();
        valueSix = reader.readShortString();
        valueSeven = reader.readShortString();

        hasGps = reader.readBoolean();
        latitude = reader.readDouble();
        longitude = reader.readDouble();
    }

    @Override
    public final void writePayload(ByteWriter writer) {

        writer.writeShortString(valueOne);
        writer.writeShortString(valueTwo);
        writer.writeShortString(valueThree);
        writer.writeShortString(valueFour);

        writer.writeShortString(valueFive);
        writer.writeShortString(valueSix);
        writer.writeShortString(valueSeven);

        // The flag goes out as a byte of 1 or 0 and comes back through readBoolean.
        writer.writeByte(hasGps ? 1 : 0);
        writer.writeDouble(latitude);
        writer.writeDouble(longitude);
    }

    /**
     * Coordinates follow the flag only when hasGps is true, so a value without a fix writes just
     * the flag byte.
     */
    @Override
    public final void writeCompact(ByteWriter writer) {

        writer.writeByte(hasGps ? 1 : 0);

        if (hasGps) {
            writer.writeDouble(latitude);
            writer.writeDouble(longitude);
        }
    }
}
