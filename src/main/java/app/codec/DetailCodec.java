package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import messages.DecodeOutput;
import messages.CheckInput;
import java.io.IOException;
import java.util.ArrayList;
import protocol.AbstractCodec;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends one length-prefixed string and decodes a comment with its notes. The comment's key comes
 * from the request, not the reply.
 */
public final class DetailCodec extends AbstractCodec {
    public static final DetailCodec INSTANCE = new DetailCodec();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) throws IOException {
        BufferedByteStream localBufferedByteStream = new BufferedByteStream();
        String listing = (String) call.token;
        byte[] foo = StringUtils.toBytes(listing);
        // one length byte, so the string is cut to 255 bytes
        int db = foo.length;
        // Example: a 400-byte string is sent as the length byte 255 followed by its first 255
        // bytes.
        if (db > 255) {
            db = 255;
        }
        int b = db & 0xFF;
        localBufferedByteStream.write(b);
        localBufferedByteStream.write(foo, 0, db);
        return new LoggingInterceptor(localBufferedByteStream.toByteArray(), true);
    }

    @Override
    public boolean handle(Connection conn, CheckInput input) {
        return true;
    }

    @Override
    public void decode(Connection conn, DecodeOutput input) throws IOException {
        ByteReader reader = new ByteReader(input.payload());
        DataStore.Comment comment = new DataStore.Comment();
        PendingCall pending = input.call;
        // token is the string that encode sent, so the reply needs no key field.
        comment.key = (String) pending.token;
        comment.text = reader.readShortString();
        int time = reader.readInt();
        comment.date = StringUtils.fromTimestamp(time);
        // Note count is a short. Each note is a readBytes block holding two short strings. With a
        // zero count, notes is an empty list, not null.
        int noteCount = reader.readShort();
        comment.notes = new ArrayList<>();
        for (int i = 0; i < noteCount; i++) {
            byte[] noteBytes = reader.readBytes();
            ByteReader noteReader = new ByteReader(noteBytes);
            DataStore.Note note = new DataStore.Note();
            note.title = noteReader.readShortString();
            note.body = noteReader.readShortString();
            comment.notes.add(note);
        }
        pending.result = comment;
    }
}
