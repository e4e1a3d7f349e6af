/*
 * Encodes a MessageRecord into a request and takes a single string from the reply as the command
 * result. getCommandInfo writes the record's name, value and type as short strings, followed by
 * its byte array. processReply reads one string from the reply and stores it as the result.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils;
import app.util.ByteArrayUtils.ByteReader;
import java.io.IOException;

public final class StringRecordCodec2 extends ServerConnectionCommandImplementation {
    public static final StringRecordCodec2 INSTANCE = new StringRecordCodec2();

    private StringRecordCodec2() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteArrayUtils.ByteWriter writer = new ByteArrayUtils.ByteWriter();
        // The call parameters must be a MessageRecord, or this cast fails.
        MessageRecord record = (MessageRecord) call.getParameters();
        // The fields are written in a fixed order: name, value, type, then data. The receiver
        // depends on this order.
        writer.writeShortString(record.name);
        writer.writeShortString(record.value);
        writer.writeShortString(record.type);
        // The byte array comes last, after the three strings, through writeByteArray.
        writer.writeByteArray(record.data);
        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        // The whole reply is taken as one string, with nothing read after it.
        String result = reader.readString();
        output.getConnectionCommand().setResult(result);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
