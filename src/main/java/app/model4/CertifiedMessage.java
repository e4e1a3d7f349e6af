/*
 * Maps a certified message, with an expiry time and a message text, to the CertifiedMessage table
 * through KeyedRecord, which receives the key from the second constructor. readFields and
 * writeFields use the same two columns, writing the expiry under ExpirationTimeUTC with putDate
 * and reading it back with readDate.
 */
package app.model4;

import android.content.ContentValues;
import android.database.Cursor;

import app.db.KeyedRecord;

import java.util.Date;

public class CertifiedMessage extends KeyedRecord {

    public Date expirationTime;  // ExpirationTimeUTC

    public String message;  // Message

    public CertifiedMessage() {
    }

    public CertifiedMessage(String id) {
        super(id);
    }

    @Override
    public final String getTableName() {
        return "CertifiedMessage";
    }

    @Override
    public final void readFields(Cursor c) {
        // ExpirationTimeUTC
        expirationTime = readDate(c, "ExpirationTimeUTC");

        // Message
        message = readString(c, "Message");
    }

    @Override
    public final void writeFields(ContentValues values) {
        putDate(values, "ExpirationTimeUTC", expirationTime);
        values.put("Message", message);
    }


}
