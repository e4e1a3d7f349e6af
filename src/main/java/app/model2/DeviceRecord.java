/*
 * Holds an ordered entry with title, subtitle, description, enabled state and optional version,
 * optionally linked to a Person through LazyText and to a CompanyUser template. parse and toBytes
 * convert it to and from bytes in one field order, storing the links only as string ids that parse
 * reloads from the database. The display getters prefer the linked Person, then the template, then
 * the record's own text.
 */
package app.model2;

import app.model4.CompanyUser;
import app.model4.Person;
import app.sync.AppBootstrap;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;

public final class DeviceRecord {

    public DeviceRecord() {
    }

    public DeviceRecord(Person entity) {
        this.linkedSource = new LazyText(entity);
    }

    public DeviceRecord(CompanyUser entity) {
        this.template = entity;
    }

    /**
     * Argument order is title, subtitle, text, and text is stored as description.
     */
    public DeviceRecord(int order, String title, String subtitle, String text, boolean enabled) {
        this.order = order;
        this.title = title;
        this.description = text;
        this.subtitle = subtitle;
        this.enabled = enabled;
    }

    public CompanyUser template;
    public LazyText linkedSource;
    public boolean enabled;
    public int order;
    public String title, subtitle, description;
    public Long version;

    /**
     * Empty input returns null. An id whose entity cannot be loaded leaves that link null, and a
     * truncated stream throws IOException to the caller.
     */
    public static DeviceRecord parse(byte[] data) throws IOException {
        DeviceRecord record = null;
        ByteReader reader = new ByteReader(data);
        if (reader.hasRemaining()) {
            record = new DeviceRecord();

            String personId = reader.readShortString();
            if (!StringUtils.isEmpty(personId)) {
                Person entity = new Person();
                if (entity.loadByStringId(AppBootstrap.appContext, personId)) {
                    record.linkedSource = new LazyText(entity);
                }
            }
            record.order = reader.readVarInt();
            record.title = reader.readVarString();
            record.subtitle = reader.readVarString();
            record.description = reader.readVarString();
            record.enabled = reader.readBoolean();
            record.version = reader.readNullableLong();

            String templateId = null;
            // The template id is read only when bytes remain, so data that ends after the version
            // still parses.
            if (reader.hasRemaining()) {
                templateId = reader.readShortString();
            }
            if (!StringUtils.isEmpty(templateId)) {
                CompanyUser entity = new CompanyUser();
                if (entity.loadByStringId(AppBootstrap.appContext, templateId)) {
                    record.template = entity;
                }
            }
        }
        return record;
    }

    public final byte[] toBytes() {
        ByteWriter writer = new ByteWriter();

        // Both places in this class that set linkedSource wrap a Person, and this cast relies on
        // that.
        writer.writeShortString(linkedSource == null ? null : ((Person) linkedSource.source).id);
        writer.writeVarInt(order);
        writer.writeVarString(title);
        writer.writeVarString(subtitle);
        writer.writeVarString(description);
        writer.writeByte(enabled ? 1 : 0);
        writer.writeNullableLong(version);
        writer.writeShortString(template == null ? null : template.id);
        return writer.toArray();
    }

    public final String getName() {
        // The person's text wins over description; title is not consulted.
        return linkedSource != null ? linkedSource.getText() : description;
    }

    public final String getLocalTitle() {

        // Fallback order is the person's first name, then the template's first name, then title;
        // getLocalSubtitle does the same with last names and subtitle.
        return linkedSource != null ? ((Person) linkedSource.source).firstName : template != null ? template.firstname : title;
    }

    public final String getLocalSubtitle() {

        return linkedSource != null ? ((Person) linkedSource.source).lastName : template != null ? template.lastname : subtitle;
    }
}
