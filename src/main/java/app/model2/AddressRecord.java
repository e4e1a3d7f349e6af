package app.model2;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;

import java.io.IOException;

public final class AddressRecord {

    public String addressLine1;
    public String addressLine2;
    public String addressLine3;

    public AddressRecord() {}

    public AddressRecord(DataStore.Contract contract) {
        // A null contract leaves all three lines null.
        if (contract != null) {
            this.addressLine1 = contract.addressLine1;
            this.addressLine2 = contract.addressLine2;
            this.addressLine3 = contract.addressLine3;
        }
    }

    public AddressRecord(String addressLine1, String addressLine2, String addressLine3) {
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressLine3 = addressLine3;
    }

    public static AddressRecord fromBytes(byte[] data) throws IOException {
        ByteReader reader = new ByteReader(data);
        // An empty array gives null, not a record with null lines.
        if (!reader.hasRemaining()) return null;
        AddressRecord r = new AddressRecord();
        r.addressLine1 = reader.readShortString();
        r.addressLine2 = reader.readShortString();
        r.addressLine3 = reader.readShortString();
        return r;
    }

    public final byte[] toBytes() {
        ByteWriter b = new ByteWriter();
        // The write order must match the read order in fromBytes.
        b.writeShortString(addressLine1);
        b.writeShortString(addressLine2);
        b.writeShortString(addressLine3);
        return b.buffer.toByteArray();
    }
}
