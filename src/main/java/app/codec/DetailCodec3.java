/*
 * Fetches one Invoice by a string key. getCommandInfo sends the key as a single length byte
 * followed by its UTF-8 bytes. processReply reads the invoice fields in a fixed order and copies
 * the key from the call's parameters into the id, since no id is read from the reply.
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
import app.util.DataStore.Invoice;
import app.util.StringUtils;

import java.io.IOException;

public final class DetailCodec3 extends ServerConnectionCommandImplementation {

    public static final DetailCodec3 INSTANCE = new DetailCodec3();

    private DetailCodec3() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        ByteWriter.BufferedByteStream buf = new ByteWriter.BufferedByteStream();
        String escGuid = (String) call.getParameters();

        byte[] nameBytes = StringUtils.toUtf8(escGuid);
        // One length byte caps the key at 255 UTF-8 bytes; a 300-byte key sends 255 and then only
        // its first 255 bytes.
        int len = Math.min(255, nameBytes.length);
        buf.write(len & 0xFF);
        buf.write(nameBytes, 0, len);

        return new ServerConnectionCommandInfo(buf.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) throws IOException {
        ByteReader reader = new ByteReader(out.getData());
        Invoice inv = new Invoice();
        ServerConnectionCommand call = out.getConnectionCommand();
        // The id comes from the request parameters, so the same command object must still carry
        // the sent key when the reply arrives.
        inv.id = (String) call.getParameters();

        inv.title = reader.readShortString();
        inv.category = reader.readShortString();
        inv.topic = reader.readShortString();
        inv.topicLanguageId = reader.readShortString();
        inv.type = reader.readShortString();
        inv.module = reader.readShortString();
        // The body is the only field whose length comes from readMedium; every later read depends
        // on consuming exactly that many bytes.
        inv.body = reader.readUtf8(reader.readMedium());
        inv.pdfUrl = reader.readString();
        inv.rank = reader.readShort();
        inv.stateDate = StringUtils.toDate(reader.readInt());
        inv.awsVideo = reader.readString();

        call.setResult(inv);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
