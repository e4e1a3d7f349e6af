/*
 * Flat form snapshot, built either from a stored order record or from bytes. fromRecord copies the
 * record's ids, users and dates into the named fields. It converts each product into a
 * ChangeRecord with its typed values, an optional location and up to two attachments. readItems
 * decodes a count-prefixed list of ChangeRecords from a byte array and is independent of
 * fromRecord.
 */
package app.model2;

import app.util.ByteArrayUtils;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ReportForm {
    /**
     * Holds ChangeRecord entries. The field is final, so fromRecord clears and refills it rather
     * than replacing it.
     */
    public final ArrayList items = new ArrayList<>();
    public String title;
    public String subtitle;
    public String note;
    public String location;
    public Date startDate;
    public Date endDate;

    /**
     * Returns null for a null record. A null product list leaves items empty, but a null product
     * inside the list is kept as a null entry, so items can contain nulls.
     */
    public static ReportForm fromRecord(DataStore.Order record) {
        ArrayList<ChangeRecord> arrayList;
        ReportForm result = null;
        if (record != null) {
            result = new ReportForm();
            // The occurrence id, its event id and its start and end users, as FormEventSaver reads
            // them from the same record.
            result.title = record.id;
            result.subtitle = record.eventId;
            result.note = record.startUserId;
            result.location = record.endUserId;
            result.startDate = record.startDateUtc;
            result.endDate = record.endDateUtc;
            List<DataStore.Product> list = record.products;
            if (list != null) {
                ArrayList<ChangeRecord> records = new ArrayList<>(list.size());
                for (DataStore.Product product : list) {
                    ChangeRecord field = null;
                    if (product != null) {
                        field = new ChangeRecord();
                        field.fieldName = product.fieldId;
                        field.fieldCode = product.valueType;
                        field.textValue = product.textValue;
                        field.intValue = product.intValue;
                        field.doubleValue = product.numberValue;
                        field.dateValue = product.dateValue;
                        field.boolValue = product.boolValue;
                        DataStore.Location2 loc = product.location;
                        // A location fix is created only when the product has a location;
                        // otherwise choice is set to null.
                        LocationFix fix = loc != null ? new LocationFix() : null;
                        if (fix != null) {
                            fix.latitude = loc.latitude;
                            fix.longitude = loc.longitude;
                            fix.time = loc.time;
                        }
                        field.choice = fix;
                        field.flag = product.flag;
                        // A blank attachment key leaves elementA unset, so its flag is dropped with it.
                        if (!StringUtils.isBlank(product.attachmentKey)) {
                            ActionWrapper action = new ActionWrapper(new Choice(2, product.attachmentKey), product.attachmentFlag);
                            field.elementA = action;
                        }
                        // Media works the same way, with choice code 3 and the uploaded flag, and
                        // is stored in elementB.
                        if (!StringUtils.isBlank(product.mediaUrl)) {
                            ActionWrapper action = new ActionWrapper(new Choice(3, product.mediaUrl), product.mediaUploaded);
                            field.elementB = action;
                        }
                    }
                    records.add(field);
                }
                arrayList = records;
            } else {
                arrayList = null;
            }
            ArrayList<ChangeRecord> items = result.items;
            items.clear();
            if (arrayList != null) {
                items.addAll(arrayList);
            }
        }
        return result;
    }

    /**
     * Empty input gives null. Otherwise a count is read, then that many nested byte blocks, each
     * decoded into one record. Empty blocks are skipped, so the list can be shorter than the
     * count: a count of 3 with an empty middle block yields two records. Errors reading the count
     * or the blocks propagate as IOException.
     */
    public static ArrayList readItems(byte[] bytes) throws IOException {
        ByteArrayUtils.ByteReader reader = new ByteArrayUtils.ByteReader(bytes);
        if (reader.hasRemaining()) {
            ArrayList list = new ArrayList();
            int v = reader.readUnsignedVarInt();
            for (int i = 0; i < v; i++) {
                ByteArrayUtils.ByteReader itemReader = new ByteArrayUtils.ByteReader(reader.readVarBytes());
                ChangeRecord record;
                if (itemReader.hasRemaining()) {
                    record = new ChangeRecord();
                    // A read error inside a block keeps the fields read so far, and the record is
                    // still added.
                    try {
                        record.fieldName = itemReader.readVarString();
                        record.fieldCode = itemReader.readVarInt();
                        record.setValueFromBytes(itemReader.readVarBytes());
                        record.elementA = ActionWrapper.fromBytes(itemReader.readVarBytes());
                        record.elementB = ActionWrapper.fromBytes(itemReader.readVarBytes());
                    } catch (IOException e) {
                    }
                } else {
                    record = null;
                }
                if (record != null) list.add(record);
            }
            return list;
        }
        return null;
    }
}
