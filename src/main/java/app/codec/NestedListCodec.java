/*
 * Sends an empty request and splits the reply into three blobs. Each blob is turned into a list by
 * the public readList helper, and the filled Pool is set as the command result. Because every
 * section has its own reader, bytes left unread in one section do not shift the next.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;
import app.util.DataStore.Pool;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import app.view.ViewInflater;

/**
 * Decodes a Pool made of three entry lists (break allowances, bucket templates, templates), each
 * wrapped in its own length-prefixed blob.
 */
public final class NestedListCodec extends ServerConnectionCommandImplementation {
    public static final NestedListCodec INSTANCE = new NestedListCodec();

    private NestedListCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand pendingCall) {
        // No parameters are sent, so the request body is empty.
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        Pool pool = new Pool();
        // The sections always come in the fixed order allowances, buckets, templates.
        byte[] bytes1 = reader.readVarBytes();
        pool.allowances = readList(bytes1);
        byte[] bytes2 = reader.readVarBytes();
        pool.buckets = readList(bytes2);
        byte[] bytes3 = reader.readVarBytes();
        pool.templates = readList(bytes3);
        output.getConnectionCommand().setResult(pool);
        return true;
    }

    /**
     * It is public and static, so it needs no instance. It returns an empty list rather than null
     * when the blob is empty, unlike the nested lists in the other codecs here.
     */
    public static ArrayList readList(byte[] raw) throws IOException {
        ArrayList entries = new ArrayList<>();
        ByteReader r = new ByteReader(raw);
        if (r.hasRemaining()) {
            // The entry count is a var int, read only when the blob has bytes. For each entry the
            // short string is read before the int date, because arguments are evaluated left to
            // right.
            int n = r.readUnsignedVarInt();
            // the helper adds the entry and returns the updated index
            for (int i = 0; i < n; i = ViewInflater.addEntry(r.readShortString(), StringUtils.toDate(r.readInt()), entries, i, 1)) {
            }
        }
        return entries;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
