package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteWriter;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Encodes one Setting; nothing from the reply is decoded.
 */
public final class SettingCodec extends AbstractCodec {
    public static final SettingCodec INSTANCE = new SettingCodec();

    @Override
    public final LoggingInterceptor encode(Connection connection, PendingCall call) {
        Setting setting = (Setting)call.token;
        ByteWriter writer = new ByteWriter();
        writer.writeVarString(setting.key);
        // The flag is sent as a single byte, 1 for true and 0 for false, between the key and the
        // int level.
        writer.writeByte(setting.enabled ? 1 : 0);
        writer.writeInt(setting.level);
        return new LoggingInterceptor(writer.buffer.toByteArray(), true);
    }

    @Override
    public final void decode(Connection connection, DecodeOutput output) {}

    @Override
    public final boolean check(Connection connection, CheckInput input) {
        return true;
    }
}
