package app.codec;

import app.frame.CheckInput;
import app.frame.DecodeOutput;
import app.protocol.AbstractCodec;
import app.tunnel.Connection;
import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter.BufferedByteStream;
import app.util.StringUtils;
import app.util.Tag2;
import java.io.IOException;
import java.util.ArrayList;
import net.dralafen.core.LoggingInterceptor;
import net.dralafen.core.PendingCall;

/**
 * Sends one string and decodes a list of name/value tags.
 */
public final class StringCodec2 extends AbstractCodec {
    public static final StringCodec2 INSTANCE = new StringCodec2();

    @Override
    public LoggingInterceptor encode(Connection conn, PendingCall call) throws IOException {
        // call.token must be a String, or the cast throws ClassCastException.
        String param = (String) call.token;
        BufferedByteStream writer = new BufferedByteStream();
        byte[] bytes = StringUtils.toBytes(param);
        int len = bytes.length;
        // The length is written as one byte, so encodings longer than 255 bytes are cut to their
        // first 255 bytes.
        if (len > 255) {
            len = 255;
        }

        writer.write(len & 0xFF);
        writer.write(bytes, 0, len);
        return new LoggingInterceptor(writer.toByteArray(), true);
    }

    @Override
    public void decode(Connection conn, DecodeOutput output) throws IOException {
        ByteReader payload = new ByteReader(output.payload());
        // The tag count is an unsigned 16-bit value, 0 to 65535, not a varint.
        int count = payload.readUnsignedShort();
        ArrayList tags = new ArrayList();
        for (int i = 0; i < count; ++i) {
            Tag2 tag = new Tag2();
            tag.name = payload.readShortString();
            tag.value = payload.readShortString();
            tags.add(tag);
        }
        output.call.result = tags;
    }

    @Override
    public boolean check(Connection conn, CheckInput input) {
        return true;
    }
}
