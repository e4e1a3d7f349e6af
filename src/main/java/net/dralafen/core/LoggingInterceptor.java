/*
 * Wraps another ByteCodec, passing each byte array through it and, when debug is on, logging hex
 * dumps and lengths of the input and output under the tag "Z2.c". A static helper also frames a
 * body into a packet.
 */
package net.dralafen.core;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.config.InterceptorConfig;
import net.codec.ByteCodec;
import net.hex.HexDump;

/**
 * Delegating codec that can log the bytes passed in and out.
 */
public final class LoggingInterceptor implements ByteCodec {
    public final boolean debug;
    /**
     * process casts this to ByteCodec on every call, so whatever either constructor stores here
     * must implement ByteCodec.
     */
    public final Object delegate;

    public LoggingInterceptor(InterceptorConfig config) {
        this.debug = false;
        this.delegate = config;
    }

    public LoggingInterceptor(Object codec, boolean flag) {
        this.delegate = codec;
        this.debug = flag;
    }

    /**
     * Frames 0x90, type, two zero bytes, an optional one-byte length and the body, and a zero
     * trailer; for example, type 5 with body {7, 8} gives 90 05 00 00 02 07 08 00, and a null or
     * empty body gives five bytes.
     */
    public static byte[] buildPacket(byte type, byte[] body, int offset, int length) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // header
        buffer.write(0x90);
        buffer.write(type);
        buffer.write(0);
        buffer.write(0);

        // length-prefixed body
        if (body != null && length > 0) {
            // write(int) keeps only the low 8 bits, so a length of 300 is written as 44 while all
            // 300 body bytes still follow.
            buffer.write(length);
            buffer.write(body, offset, length);
        }

        // trailer
        buffer.write(0);

        return buffer.toByteArray();
    }

    @Override
    public byte[] process(byte[] data)
            throws IOException {
        String text;
        // Input is logged before delegating, so it appears even when the delegate throws.
        if (this.debug) {
            text = "===> " + HexDump.dump(true, data);
            Log.d("Z2.c", text + " (" + data.length + ")");
        }

        // An IOException from the delegate propagates, and output logging is then skipped.
        byte[] decoded = ((ByteCodec) this.delegate).process(data);

        if (this.debug) {
            text = "<=== " + HexDump.dump(true, decoded);
            Log.d("Z2.c", text + " (" + decoded.length + ")");
        }

        return decoded;
    }
}
