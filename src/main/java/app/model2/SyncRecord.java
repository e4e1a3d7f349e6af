/*
 * Names a person either through a loaded Person wrapped in LazyText or through stored first, last
 * and full name strings. The getters prefer the Person and fall back to the strings only when
 * person is null. The byte layout is a person id, the three names, an active byte and a nullable
 * record id; toBytes writes them in the order fromBytes reads them.
 */
package app.model2;

import app.model4.Person;
import app.sync.AppBootstrap;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import java.io.IOException;

public final class SyncRecord {
    public Long recordId;
    public LazyText person;
    public String firstName;
    public String lastName;
    public String fullName;
    public boolean active;

    public SyncRecord(Person person) {
        this.person = new LazyText(person);
    }

    public static SyncRecord fromBytes(byte[] data) throws IOException {
        ByteReader reader = new ByteReader(data);
        if (!reader.hasRemaining()) return null;
        SyncRecord r = new SyncRecord();
        String personId = reader.readShortString();
        // The Person is attached only for a non-blank id that loads; otherwise person stays null
        // and the getters use the stored names.
        if (!StringUtils.isBlank(personId)) {
            Person loaded = new Person();
            if (loaded.loadByStringId(AppBootstrap.appContext, personId)) {
                r.person = new LazyText(loaded);
            }
        }
        r.firstName = reader.readVarString();
        r.lastName = reader.readVarString();
        r.fullName = reader.readVarString();
        r.active = reader.readBoolean();
        r.recordId = reader.readNullableLong();
        return r;
    }

    public final String getFullName() {
        LazyText holder = person;
        // The full name comes from the LazyText's text, not from the Person's name fields.
        return holder != null ? holder.getText() : fullName;
    }

    public final String getFirstName() {
        LazyText holder = person;
        return holder != null ? ((Person) holder.source).firstName : firstName;
    }

    public final String getLastName() {
        LazyText holder = person;
        return holder != null ? ((Person) holder.source).lastName : lastName;
    }

    public final byte[] toBytes() {
        ByteWriter writer = new ByteWriter();
        LazyText holder = person;
        // Only the person's id is written, and fromBytes loads the Person again from it.
        writer.writeShortString(holder != null ? ((Person) holder.source).id : null);
        writer.writeVarString(firstName);
        writer.writeVarString(lastName);
        writer.writeVarString(fullName);
        // active is stored as one byte, 1 or 0.
        writer.writeByte(active ? 1 : 0);
        writer.writeNullableLong(recordId);
        return writer.buffer.toByteArray();
    }

    /**
     * Leaves person null, so the getters return these values.
     */
    public SyncRecord(String firstName, String lastName, String fullName, boolean active) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.fullName = fullName;
        this.active = active;
    }

    public SyncRecord() {}
}
