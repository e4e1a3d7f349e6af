/*
 * Holds one answer to a visit custom field as a name plus a picture, a location, text or an int.
 * Dates and booleans share numberValue, so reading a value back depends on the field type.
 * formatValue uses the field type in VisitContext to turn the answer into display text. toBytes
 * and fromBytes store the answer in a fixed field order.
 */
package app.model2;

import app.bus.MPostHelper;
import app.ids.StringIds;
import app.model4.CustomListItem;
import app.model4.VisitCustomField;
import app.model4.VisitCustomFieldItem;
import app.sync.TranslationManager;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;
import app.util.TrackPoint;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public final class FieldResponse
{
    public CachedBitmap picture;
    public TrackPoint location;

    public int numberValue;
    public String name;
    public String text;

    public FieldResponse()
    {
    }

    public FieldResponse(String name, CachedBitmap picture)
    {
        this.name = name;
        this.picture = picture;
    }

    public FieldResponse(String name, String text)
    {
        this.name = name;
        this.text = text;
    }

    /**
     * Stores the date as the int timestamp from StringUtils.toTimestamp; getDate converts it back.
     */
    public FieldResponse(String name, Date value)
    {
        this.name = name;
        this.numberValue = StringUtils.toTimestamp(value);
    }

    /**
     * True is stored as 1 and false as 0, matching the non-zero test in formatValue.
     */
    public FieldResponse(String name, boolean value)
    {
        this.name = name;
        this.numberValue = value ? 1 : 0;
    }

    public FieldResponse(String name, int value)
    {
        this.name = name;
        this.numberValue = value;
    }

    public FieldResponse(String name, TrackPoint value)
    {
        this.name = name;
        this.location = value;
    }

    /**
     * A null source leaves all fields at their defaults, and a null number becomes 0.
     */
    public FieldResponse(DataStore.Quote source)
    {
        if (source != null) {

            this.name = source.name;
            this.numberValue = source.numberValue != null ? source.numberValue : 0;
            this.text = source.text;
        }
    }

    public final Date getDate()
    {
        return StringUtils.toDate(numberValue);
    }

    /**
     * Returns null when either argument is null, when the field type matches none of the cases
     * below, or when a lookup finds no match. The context's visit must be set, since its type is
     * read without a null check; a null type is treated as empty and so gives null.
     */
    public static String formatValue(VisitContext visitContext, FieldResponse source)
    {
        String value = null;

        if (source != null && visitContext != null) {

            final VisitCustomField parent = visitContext.visit;
            String type = parent.type;

            if (type == null) {
                type = "";
            }

            final int templateId;

            switch (type) {

                case "Picture":
                case "Signature":
                case "ImageCanvas":
                    // Yes only when a picture exists and reports image data.
                    templateId = source.picture != null && source.picture.hasImageData() ? StringIds.mpost_yes : StringIds.mpost_no;
                    value = TranslationManager.getTranslation(templateId);
                    break;
                case "Boolean":
                case "Radio2":
                    // Any non-zero value is yes: 5 gives yes and 0 gives no.
                    templateId = source.numberValue != 0 ? StringIds.mpost_yes : StringIds.mpost_no;
                    value = TranslationManager.getTranslation(templateId);
                    break;
                case "PredefinedList":
                case "Radio3":
                    // The stored text is the id of the chosen item and is compared with each
                    // item's id; the first match supplies the caption.
                    final String fieldKey = source.text != null ? source.text : "";

                    for (VisitCustomFieldItem child : visitContext.getCustomFields()) {

                        if (fieldKey.equals(child.id)) {
                            value = child.caption;
                            break;
                        }
                    }
                    break;
                case "CustomList":
                    // Same lookup against the custom list items, matching on key and returning the
                    // name.
                    final String itemKey = source.text != null ? source.text : "";

                    for (CustomListItem child : visitContext.getCustomListItems()) {

                        if (itemKey.equals(child.key)) {
                            value = child.name;
                            break;
                        }
                    }
                    break;
                case "Characters":
                case "Text":
                    value = source.text;
                    break;
                case "GPS":
                    templateId = source.location != null ? StringIds.mpost_yes : StringIds.mpost_no;
                    value = TranslationManager.getTranslation(templateId);
                    break;
                case "Date":
                    // Date and Time both read numberValue as a timestamp. Date uses the GMT date
                    // format, and Time applies the short time format through the GMT formatter.
                    final Date processed = source.getDate();
                    value = processed != null ? MPostHelper.formatGmtDate(processed) : null;
                    break;
                case "Time":
                    final Date date = source.getDate();
                    value = date != null ? MPostHelper.formatGmtDateTime(date, DateFormat.getTimeInstance(DateFormat.SHORT)) : null;
                    break;
                case "Number":
                    // Example: a value of 42 gives the text 42.
                    value = String.valueOf(source.numberValue);
                    break;
            }
        }

        return value;
    }

    /**
     * Field order is name, numberValue, text, picture bytes, then location bytes, and fromBytes
     * reads the same order, so the two must change together. An absent picture or location is
     * written as writeVarBytes(null).
     */
    public final byte[] toBytes()
    {
        final ByteWriter writer = new ByteWriter();
        writer.writeShortString(name);
        writer.writeInt(numberValue);
        writer.writeString(text);
        writer.writeVarBytes(picture != null ? picture.toBytes() : null);
        writer.writeVarBytes(location != null ? location.encode() : null);

        return writer.buffer.toByteArray();
    }

    /**
     * Returns null when the data holds no bytes; otherwise the picture and location decoders
     * receive the stored blocks as read.
     */
    public static FieldResponse fromBytes(byte[] data) throws IOException
    {
        final ByteReader reader = new ByteReader(data);
        FieldResponse record = null;

        if (reader.hasRemaining()) {

            record = new FieldResponse();
            record.name = reader.readShortString();
            record.numberValue = reader.readInt();
            record.text = reader.readString();
            record.picture = CachedBitmap.fromBytes(reader.readVarBytes());
            record.location = TrackPoint.decode(reader.readVarBytes());
        }

        return record;
    }
}
