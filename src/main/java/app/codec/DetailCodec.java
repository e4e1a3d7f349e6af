/*
 * Requests one item by a string key and turns the reply into a DataStore.Comment handed back
 * through setResult. getCommandInfo writes a single length byte followed by at most 255 bytes of
 * the string. processReply reads a name, a 4-byte time, a note count and that many nested note
 * blocks. The pending command links the two calls: its parameter string is encoded on the way out
 * and read again as the comment id when the reply arrives.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.DataStore;
import app.util.StringUtils;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends one length-prefixed string and decodes a comment with its notes. The comment's id comes
 * from the request, not the reply.
 */
public final class DetailCodec extends ServerConnectionCommandImplementation {
    public static final DetailCodec INSTANCE = new DetailCodec();

    private DetailCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext conn, ServerConnectionCommand call) {
        BufferedByteStream localBufferedByteStream = new BufferedByteStream();
        // The parameter must be a String, or the cast throws ClassCastException here.
        String listing = (String) call.getParameters();
        byte[] bytes = StringUtils.toBytes(listing);
        // one length byte, so the string is cut to 255 bytes
        int length = bytes.length;
        if (length > 255) {
            length = 255;
        }
        // Example: a 300-byte string gives the length byte 255 followed by its first 255 bytes,
        // and an empty string gives the single byte 0.
        int b = length & 0xFF;
        localBufferedByteStream.write(b);
        localBufferedByteStream.write(bytes, 0, length);
        return new ServerConnectionCommandInfo(localBufferedByteStream.toByteArray(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext conn, ServerConnectionIncomingRequest input) {
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext conn, ServerConnectionIncomingReply input) throws IOException {
        ByteReader reader = new ByteReader(input.getData());
        DataStore.Comment comment = new DataStore.Comment();
        ServerConnectionCommand pending = input.getConnectionCommand();
        // This is the full parameter string, not the possibly shortened bytes that were sent.
        comment.id = (String) pending.getParameters();
        comment.name = reader.readShortString();
        int time = reader.readInt();
        comment.date = StringUtils.fromTimestamp(time);
        int noteCount = reader.readShort();
        comment.notes = new ArrayList<>();
        // A note count of zero or less leaves notes as an empty list, never null. Each note is
        // read with readBytes into its own reader, so its id and name come only from that block.
        for (int i = 0; i < noteCount; i++) {
            byte[] noteBytes = reader.readBytes();
            ByteReader noteReader = new ByteReader(noteBytes);
            DataStore.Note note = new DataStore.Note();
            note.id = noteReader.readShortString();
            note.name = noteReader.readShortString();
            comment.notes.add(note);
        }
        pending.setResult(comment);
        return true;
    }
}
