/*
 * Serializes a Setting into a request and ignores the reply: processReply reads nothing and sets
 * no result.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;

public final class SettingCodec extends ServerConnectionCommandImplementation {
    public static final SettingCodec INSTANCE = new SettingCodec();

    private SettingCodec() {
        super(false);
    }

    @Override
    protected final ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext connection, ServerConnectionCommand call) {
        Setting setting = (Setting)call.getParameters();
        ByteWriter writer = new ByteWriter();
        // The key is written first, then the flag and the level, so the receiver must read them in
        // that order.
        writer.writeVarString(setting.key);
        // The flag takes one byte, 1 for true and 0 for false.
        writer.writeByte(setting.enabled ? 1 : 0);
        // The level is written as an int, so 0 and negatives pass unchanged.
        writer.writeInt(setting.level);
        return new ServerConnectionCommandInfo(writer.buffer.toByteArray(), true);
    }

    @Override
    protected final boolean processReply(ServerConnectionContext connection, ServerConnectionIncomingReply output) {
        return true;
    }

    @Override
    protected final boolean processRequest(ServerConnectionContext connection, ServerConnectionIncomingRequest input) {
        return true;
    }
}
