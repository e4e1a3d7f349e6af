/*
 * Sends a request with an empty payload and decodes the reply into a DataStore.Coupon. The reply
 * is a fixed sequence of fields read in wire order. Some fields are stored and the others are read
 * only to move past them. The finished coupon becomes the command result.
 */
package app.codec;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class HeaderCodec extends ServerConnectionCommandImplementation {
    public static final HeaderCodec INSTANCE = new HeaderCodec();

    private HeaderCodec() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        // The request has no payload.
        return new ServerConnectionCommandInfo(stream.toByteArray(), true);
    }

    @Override
    protected boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) throws IOException {
        ByteReader reader = new ByteReader(output.getData());
        DataStore.Coupon coupon = new DataStore.Coupon();
        // Every read moves the reader forward, so this sequence must follow the reply layout
        // exactly. Leaving out a read would shift every later field.
        coupon.guardroomId = reader.readShortString();
        // A boolean sits between the id and the name. It is consumed but not kept.
        reader.readBoolean();
        coupon.guardroomName = reader.readShortString();
        coupon.siteId = reader.readShortString();
        coupon.deviceName = reader.readShortString();
        coupon.userId = reader.readShortString();
        // Two trailing short strings are consumed and not stored.
        reader.readShortString();
        reader.readShortString();
        output.getConnectionCommand().setResult(coupon);
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
