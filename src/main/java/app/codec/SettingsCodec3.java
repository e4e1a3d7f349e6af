/*
 * Encodes one ConfigEntry as a request body. The fields go out in this order: title and subtitle,
 * a visibility byte, label, width and height, url and summary. Incoming requests are accepted
 * unread.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

public final class SettingsCodec3 extends ServerConnectionCommandImplementation {

    public static final SettingsCodec3 INSTANCE = new SettingsCodec3();

    private SettingsCodec3() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand call) {
        // The parameters must be a ConfigEntry; any other type throws ClassCastException.
        ConfigEntry card = (ConfigEntry) call.getParameters();
        ByteWriter w = new ByteWriter();

        w.writeShortString(card.title);
        w.writeShortString(card.subtitle);
        // Visibility is one byte, 1 for true and 0 for false.
        w.writeByte(card.visible ? 1 : 0);
        // From here on, text fields use writeString rather than writeShortString, so the receiver
        // must switch readers at this point.
        w.writeString(card.label);
        w.writeInt(card.width);
        w.writeInt(card.height);
        w.writeString(card.url);
        w.writeString(card.summary);

        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }

    /**
     * Nothing is read from the reply and call.getResult() is not set here.
     */
    @Override
    protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) {
        return true;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
}
