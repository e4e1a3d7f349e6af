package app.codec;

import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import message.CheckInput;
import message.DecodeOutput;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;
import protocol.AbstractCodec;

/**
 * Sends an empty request and decodes a coupon from fixed-order short strings.
 */
public final class HeaderCodec extends AbstractCodec {
    public static final HeaderCodec INSTANCE = new HeaderCodec();

    @Override
    public LoggingInterceptor encode(Connection connection, PendingCall call) {
        ByteArrayOutputStream stream = new ByteWriter.BufferedByteStream();
        return new LoggingInterceptor(stream.toByteArray(), true);
    }

    @Override
    public void decode(Connection connection, DecodeOutput output) throws IOException {
        ByteReader reader = new ByteReader(output.payload());
        DataStore.Coupon coupon = new DataStore.Coupon();
        coupon.code = reader.readShortString();
        // This boolean and the two trailing strings are read only to keep the reader aligned.
        // Their values are dropped.
        reader.readBoolean();
        coupon.description = reader.readShortString();
        coupon.kind = reader.readShortString();
        coupon.value = reader.readShortString();
        coupon.expiry = reader.readShortString();
        reader.readShortString();
        reader.readShortString();
        output.pending.result = coupon;
    }

    @Override
    public boolean handle(Connection connection, CheckInput input) {
        return true;
    }
}
