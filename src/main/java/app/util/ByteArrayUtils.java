/*
 * Builds and parses a compact binary format. ByteWriter appends values to an in-memory
 * ByteArrayOutputStream subclass. ByteReader walks a byte array using a public position cursor;
 * each read checks bounds and then advances. Nothing in the stream marks types, so every value
 * must be read by the counterpart of the method that wrote it, and in the same order. Fixed-width
 * numbers are big-endian, and the var forms use seven-bit groups, low group first, with 0x80 as
 * the continuation flag. The static helpers join, slice and resize plain byte arrays.
 */
package app.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/// <summary>
/// Represents a helper class to aid in turning byte arrays into write/read streams.
/// </summary>
public final class ByteArrayUtils
{

    /**
     * If either argument is null, the other is returned as that same array, not a copy, so two
     * nulls give null; otherwise a new array holds byteArr1 followed by byteArr2.
     */
    public static byte[] concat(byte[] byteArr1, byte[] byteArr2)
    {
        if (byteArr1 == null)
            return byteArr2;
        if (byteArr2 == null)
            return byteArr1;
        byte[] buffer = new byte[byteArr1.length + byteArr2.length];
        if (byteArr1.length > 0)
            System.arraycopy(byteArr1, 0, buffer, 0, byteArr1.length);
        if (byteArr2.length > 0)
            System.arraycopy(byteArr2, 0, buffer, byteArr1.length, byteArr2.length);
        return buffer;
    }

    /**
     * Returns a new array of the first min(maxLen, length) bytes, e.g. maxLen 3 on five bytes
     * gives indices 0..2; a negative maxLen counts as 0 and a null value gives an empty array.
     */
    public static byte[] head(int maxLen, byte[] value)
    {
        if (maxLen < 0)
            maxLen = 0;
        byte[] buffer = new byte[(value == null) ? 0 : Math.min(maxLen, value.length)];
        if (value != null && buffer.length > 0)
            System.arraycopy(value, 0, buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * Skips the first maxLen bytes and returns the rest, so maxLen 2 on five bytes copies indices
     * 2..4 into a three-byte array; the result is empty when value is null or no longer than
     * maxLen.
     */
    public static byte[] tail(int maxLen, byte[] value)
    {
        if (maxLen < 0)
            maxLen = 0;
        byte[] buffer = new byte[(value == null || value.length <= maxLen) ? 0 : value.length - maxLen];
        if (value != null && buffer.length > 0)
            System.arraycopy(value, maxLen, buffer, 0, buffer.length);
        return buffer;
    }

    /**
     * value must not be null. When its length already equals size, the same array is returned;
     * otherwise a new array is made, cut short when smaller or zero-padded at the end when larger,
     * e.g. size 4 from [1,2] gives [1,2,0,0].
     */
    public static byte[] copyOf(int size, byte[] value)
    {
        if (size < 0)
            size = 0;
        if (value.length == size)
            return value;
        byte[] buffer = new byte[size];
        int lengthCopied = Math.min(size, value.length);
        if (lengthCopied > 0)
            System.arraycopy(value, 0, buffer, 0, lengthCopied);
        return buffer;
    }

    /// <summary>
    /// Represents a class that can be used to write strongly typed values to a buffer.
    /// </summary>
    public static class ByteWriter
    {
        /**
         * Public, so it can be read or replaced directly; every write method appends to it, and
         * toArray and toBase64 read whatever it holds at that moment.
         */
        public BufferedByteStream buffer;

        public ByteWriter()
        {
            buffer = new BufferedByteStream();
        }

        /// <summary>
        /// Leaves the buffer unset.
        /// </summary>
        public ByteWriter(int ignored)
        {
        }

        /// <summary>
        /// Rethrows the given exception unchanged, without wrapping it.
        /// </summary>
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
        {
            // At call sites T is inferred as RuntimeException, so a checked IOException escapes
            // methods that do not declare it; the RuntimeException return type only lets callers
            // write throw sneakyThrow(exc) so the compiler sees that branch end.
            throw (T) thrown;
        }

        /**
         * Writes the low 24 bits big-endian, e.g. 70000 (0x011170) becomes 01 11 70, and higher
         * bits are dropped; unlike the other writers it declares IOException instead of rethrowing
         * it.
         */
        public final void writeMedium(int value) throws IOException
        {
            buffer.write(new byte[]{(byte)((value >> 16) & 0xff), (byte)((value >> 8) & 0xff), (byte)(value & 0xff)}, 0,
                         3);
        }

        /**
         * Four bytes, most significant first; readInt reverses the order.
         */
        public final void writeInt(int value)
        {
            try
            {
                buffer
                    .write(new byte[]{(byte)((value >> 24) & 0xff), (byte)((value >> 16) & 0xff), (byte)((value >> 8) & 0xff), (byte)(value & 0xff)},
                      0,
                      4);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        /// <summary>
        /// Writes the sign in bit 6 and the low six bits first, then seven bits per byte.
        /// </summary>
        public final void writeVarInt(int value)
        {
            try
            {
                boolean isNegative = false;
                // The sign is kept as a flag and only the magnitude is encoded. Example -100: the
                // magnitude is 100, the first byte is 36 | 0x40 = 0x64, and 100 >> 6 leaves 1, so
                // 0xE4 (continuation set) and then 0x01 are written; readVarInt restores -100.
                if (value < 0)
                {
                    isNegative = true;
                    value *= -1;
                }
                byte b = (byte)((value & 0x3F) | (isNegative ? 0x40 : 0x0));
                value = value >> 6;
                while (value > 0)
                {
                    // A byte is written only once more bits are known to follow, so its
                    // continuation bit can be set; the final byte leaves the loop and goes out
                    // with the bit clear.
                    buffer.write(b | 0x80);
                    b = (byte)(value & 0x7F);
                    value = value >> 7;
                }
                buffer.write(b);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        public final void writeLong(long value)
        {
            try
            {
                buffer
                    .write(new byte[]{(byte)((value >> 56) & 0xff), (byte)((value >> 48) & 0xff), (byte)((value >> 40) & 0xff), (byte)((value >> 32) & 0xff), (byte)((value >> 24) & 0xff), (byte)((value >> 16) & 0xff), (byte)((value >> 8) & 0xff), (byte)(value & 0xff)},
                      0,
                      8);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        /**
         * Same layout as writeVarInt over a 64-bit magnitude; readVarLong is its counterpart and
         * writeDate depends on it.
         */
        public final void writeVarLong(long value)
        {
            try
            {
                boolean isNegative = false;
                if (value < 0)
                {
                    isNegative = true;
                    value *= -1L;
                }
                byte b = (byte)((value & 0x3F) | (isNegative ? 0x40 : 0x0));
                value = value >> 6;
                while (value > 0)
                {
                    buffer.write(b | 0x80);
                    b = (byte)(value & 0x7F);
                    value = value >> 7;
                }
                buffer.write(b);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        /// <summary>
        /// Writes the null flag in bit 5, the sign in bit 6 and the low five bits first, then seven bits per byte.
        /// </summary>
        public final void writeNullableInt(Integer value)
        {
            try
            {
                boolean isNegative = false;
                boolean isNull = false;
                if (value != null)
                {
                    if (value < 0)
                    {
                        isNegative = true;
                        value *= -1;
                    }
                }
                else
                {
                    // Null becomes the single byte 0x20 with no value bits, so readNullableInt
                    // sees the flag and reads nothing further.
                    isNull = true;
                    value = 0;
                }

                // Five value bits share the first byte with the null and sign flags; e.g. 40 gives
                // 40 & 0x1F = 8 and 40 >> 5 = 1, so 0x88 and then 0x01 are written.
                byte b = (byte)((value & 0x1F) | (isNegative ? 0x40 : 0x0) | (isNull ? 0x20 : 0x0));
                value = value >> 5;
                while (value > 0)
                {
                    buffer.write(b | 0x80);
                    b = (byte)(value & 0x7F);
                    value = value >> 7;
                }
                buffer.write(b);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        /**
         * Keeps only the low 16 bits, big-endian, e.g. 0x1234 as 12 34; readShort returns it
         * unsigned, 0..65535.
         */
        public final void writeShort(int value)
        {
            try
            {
                buffer
                    .write(new byte[]{(byte)((value >> 8) & 0xff), (byte)(value & 0xff)},
                      0,
                      2);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        public final void writeVarString(String value)
        {
            try
            {
                // The prefix is the UTF-8 byte count, not the character count, written as an
                // unsigned var int to match readVarString.
                byte[] data = StringUtils.toUtf8Bytes(value);
                final int length = data.length;
                writeUnsignedVarInt(length);
                buffer.write(data, 0, length);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        public final void writeString(String value)
        {
            try
            {
                byte[] data = StringUtils.toUtf8Bytes(value);
                final int length = data.length;
                // Byte counts over 65535 are capped, and only that many bytes are written, so the
                // prefix always equals the number of bytes that follow it.
                int headerValue = (length > 65535) ? 65535 : length;
                writeShort(headerValue);
                buffer.write(data, 0, headerValue);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        public final void writeShortString(String value)
        {
            try
            {
                byte[] data = StringUtils.toUtf8Bytes(value);
                final int length = data.length;
                // Same capping, at 255, for the one-byte prefix that readShortString reads.
                int headerValue = (length > 255) ? 255 : length;
                writeByte(headerValue);
                buffer.write(data, 0, headerValue);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        public final void writeByte(int value)
        {
            try
            {
                // Only the low eight bits of the int reach the stream.
                buffer.write(value & 0xff);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        public final void writeVarBytes(byte[] value)
        {
            try
            {
                // A null array is written as length 0 with no body, so readVarBytes later returns
                // an empty array, not null.
                int len = (value != null) ? value.length : 0;
                writeUnsignedVarInt(len);
                if (len > 0)
                    buffer.write(value, 0, value.length);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        public final void writeDouble(double value)
        {
            // Stores the IEEE bit pattern through writeLong, so readDouble restores the same
            // value.
            writeLong(Double.doubleToLongBits(value));
        }

        public final void writeDate(Date value)
        {
            // The milliseconds go out as a signed var long, the form readDate expects.
            long utcMs = StringUtils.toEpochMillis(value);
            writeVarLong(utcMs);
        }

        public final void writeByteArray(byte[] value)
        {
            try
            {
                int len = (value != null) ? value.length : 0;
                // Uses a fixed three-byte length prefix instead of a var int; readBytes is the
                // counterpart, and a null array again reads back as empty.
                writeMedium(len);
                if (len > 0)
                    buffer.write(value, 0, value.length);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        public final void writeBytes(byte[] value)
        {
            // Same format as writeByteArray, so readBytes reads either one.
            writeByteArray(value);
        }

        public final byte[] toArray()
        {
            // ByteArrayOutputStream.toByteArray returns a copy of the bytes written so far, and
            // the writer can keep appending afterwards.
            return buffer.toByteArray();
        }

        public final void writeFloatObject(Float value)
        {
            // Null is stored as NaN, so it still takes the four bytes of any float.
            writeInt(Float.floatToIntBits((value != null) ? value : Float.NaN));
        }

        public final void writeDoubleObject(Double value)
        {
            // Null is stored as NaN; readNullableDouble turns any NaN back into null.
            writeLong(Double.doubleToLongBits((value != null) ? value : Double.NaN));
        }

        /**
         * Same layout as writeNullableInt over a long magnitude; readNullableLong decodes it.
         */
        public final void writeNullableLong(Long value)
        {
            try
            {
                boolean isNegative = false;
                boolean isNull = false;
                if (value != null)
                {
                    if (value < 0L)
                    {
                        isNegative = true;
                        value *= -1L;
                    }
                }
                else
                {
                    isNull = true;
                    value = 0L;
                }

                byte b = (byte)((value & 0x1FL) | (isNegative ? 0x40 : 0x0) | (isNull ? 0x20 : 0x0));
                value = value >> 5;
                while (value > 0)
                {
                    buffer.write(b | 0x80);
                    b = (byte)(value & 0x7F);
                    value = value >> 7;
                }
                buffer.write(b);
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

        /**
         * Subclassed only to expose the protected internal array.
         */
        public static final class BufferedByteStream extends ByteArrayOutputStream
        {

            public BufferedByteStream()
            {
            }

            public BufferedByteStream(int size)
            {
                super(size);
            }

            public final byte[] getBuffer()
            {
                // Returns the live internal array, which is usually longer than the data written;
                // only the first size() entries are meaningful, and later writes may replace the
                // array.
                return buf;
            }

        }

        public final String toBase64()
        {
            byte[] bytes = buffer.toByteArray();
            // An empty writer yields null instead of an empty string, and ByteReader(String) maps
            // null back to empty data; flag 0 is Base64.DEFAULT, which inserts line breaks.
            if (bytes != null && bytes.length > 0)
                return Base64.encodeToString(bytes, 0);
            else
                return null;
        }

        public final void writeUnsignedVarInt(int value)
        {
            try
            {
                // Negatives are refused because this encoding carries no sign bit.
                if (value < 0)
                    throw new IllegalArgumentException("value must be positive");

                while (true)
                {
                    // Example 300 (0x12C): first writes 0xAC (low seven bits 0x2C plus
                    // continuation), then 0x02.
                    byte b = (byte)(value & 0x7F);
                    value = value >> 7;
                    if (value > 0)
                        buffer.write(b | 0x80);
                    else
                    {
                        buffer.write(b);
                        return;
                    }
                }
            }
            catch (Exception exc)
            {
                throw sneakyThrow(exc);
            }
        }

    }

    /// <summary>
    /// Represents a class that reads strongly-typed values from a buffer.
    /// </summary>
    public static class ByteReader
    {
        /**
         * Never null, because both constructors substitute an empty array.
         */
        public final byte[] data;
        /**
         * Index of the next unread byte. It is public so callers can skip or rewind, and every
         * read moves it past what it consumed.
         */
        public int position;

        public ByteReader(byte[] data)
        {
            this.data = (data == null) ? new byte[]{} : data;
            this.position = 0;
        }

        public ByteReader(String base64Data)
        {
            // Null or empty text gives an empty buffer; malformed Base64 makes Base64.decode throw
            // IllegalArgumentException.
            this.data = (!StringUtils.isNullOrEmpty(base64Data)) ? Base64.decode(base64Data, 0) : new
                byte[]{};
            this.position = 0;
        }

        /// <summary>
        /// Determines whether the reader has more data remaining to read.
        /// </summary>
        public final boolean hasRemaining()
        {
            return position < data.length;
        }

        public final byte[] readBytes() throws IOException
        {
            // Reads the three-byte prefix written by writeByteArray and checks that the body fits
            // before allocating; it then copies the body and moves position past it.
            int len = readMedium();
            if (len < 0)
                len = 0;
            ensureAvailable(len);
            byte[] buffer = new byte[len];
            if (len > 0)
                System.arraycopy(this.data, position, buffer, 0, buffer.length);
            position += buffer.length;
            return buffer;
        }


        public final void ensureAvailable(int count) throws IOException
        {
            // Fixed-width reads call this before touching data, so a short buffer throws without
            // moving position; var-length reads check one byte at a time and can fail after
            // consuming some.
            if (data.length < position + count)
                throw new IOException("Not enough bytes in read buffer..");
        }

        public final int readMedium() throws IOException
        {
            ensureAvailable(3);
            return ((this.data[this.position++] & 0xff) << 16) |
                   ((this.data[this.position++] & 0xff) << 8) |
                   (this.data[this.position++] & 0xff);
        }

        public final int readInt() throws IOException
        {
            ensureAvailable(4);
            return ((this.data[this.position++] & 0xff) << 24) |
                   ((this.data[this.position++] & 0xff) << 16) |
                   ((this.data[this.position++] & 0xff) << 8) |
                   (this.data[this.position++] & 0xff);
        }

        /**
         * The result is unsigned, 0..65535, which is why readUnsignedShort just delegates here.
         */
        public final int readShort() throws IOException
        {
            ensureAvailable(2);
            return ((this.data[this.position++] & 0xff) << 8) | (this.data[this.position++] & 0xff);
        }

        public final int readUnsignedShort() throws IOException
        {
            return readShort();
        }

        public final String readShortString() throws IOException
        {
            // A one-byte length of 0..255, then that many UTF-8 bytes.
            int len = readByte();
            return readUtf8(len);
        }

        public final String readString() throws IOException
        {
            int len = readShort();
            return readUtf8(len);
        }

        public final byte[] readVarBytes() throws IOException
        {
            int len = readUnsignedVarInt();
            if (len < 0)
                len = 0;
            ensureAvailable(len);
            byte[] buffer = new byte[len];
            if (len > 0)
                System.arraycopy(this.data, position, buffer, 0, buffer.length);
            position += buffer.length;
            return buffer;
        }

        public final Date readDate() throws IOException
        {
            long utcMs = readVarLong();
            return StringUtils.fromEpochMillis(utcMs);
        }

        public final long readLong() throws IOException
        {
            ensureAvailable(8);
            return ((long)(this.data[this.position++] & 0xff) << 56) |
                   ((long)(this.data[this.position++] & 0xff) << 48) |
                   ((long)(this.data[this.position++] & 0xff) << 40) |
                   ((long)(this.data[this.position++] & 0xff) << 32) |
                   ((long)(this.data[this.position++] & 0xff) << 24) |
                   ((this.data[this.position++] & 0xff) << 16) |
                   ((this.data[this.position++] & 0xff) << 8) |
                   (this.data[this.position++] & 0xff);
        }

        public final String readVarString() throws IOException
        {
            int len = readUnsignedVarInt();
            return readUtf8(len);
        }

        public final double readDouble() throws IOException
        {
            return Double.longBitsToDouble(readLong());
        }

        public final int readByte() throws IOException
        {
            ensureAvailable(1);
            return this.data[this.position++] & 0xff;
        }

        public final Boolean readNullableBoolean() throws IOException
        {
            // Decoded from the nullable int form: null stays null, zero is false and any other
            // value is true.
            Integer value = readNullableInt();
            return (value != null) ? Boolean.valueOf(value != 0) : null;
        }

        public final Double readNullableDouble() throws IOException
        {
            double value = readDouble();
            return !Double.isNaN(value) ? value : null;
        }

        public final Integer readNullableInt() throws IOException
        {
            // Cast back to a signed byte so the flag tests and the & 0x7F masks see the same bits
            // the writer set.
            byte b = (byte)readByte();
            // With the null flag set, the other bits are ignored and no more bytes are read.
            boolean isNull = (b & 0x20) != 0;
            Integer val = null;
            if (!isNull)
            {
                boolean isNegative = (b & 0x40) != 0;
                int value = b & 0x1F;
                int i = 5;
                while ((b & 0x80) != 0)
                {
                    b = (byte)readByte();
                    // Later bytes carry seven bits each, at shifts 5, 12, 19 and so on; e.g. 0x88
                    // 0x01 gives 8 | 1 << 5 = 40.
                    value |= (b & 0x7F) << i;
                    i += 7;
                }

                val = isNegative ? -value : value;
            }
            return val;
        }

        public final Long readNullableLong() throws IOException
        {
            byte b = (byte)readByte();
            boolean isNull = (b & 0x20) != 0;
            Long val = null;
            if (!isNull)
            {
                boolean isNegative = (b & 0x40) != 0;
                long value = b & 0x1F;
                int i = 5;
                while ((b & 0x80) != 0)
                {
                    b = (byte)readByte();
                    value |= (long)(b & 0x7F) << i;
                    i += 7;
                }

                val = (Long)(isNegative ? -value : value);
            }
            return val;
        }

        public final String readUtf8(int count) throws IOException
        {
            // count is a UTF-8 byte count. If decoding throws, an empty string comes back, but
            // position still moves past the bytes so the next field stays aligned.
            ensureAvailable(count);
            String value = "";
            try
            {
                value = new String(this.data, position, count, "UTF-8");
            }
            catch (Exception exc)
            {
            }
            position += count;
            return value;
        }


        public final int readUnsignedVarInt()throws IOException
        {
            int value = 0;
            int cnt = 0;
            int currentByte;
            // Groups arrive low first and are shifted by 0, 7, 14 and so on; e.g. 0xAC 0x02 gives
            // 0x2C | 2 << 7 = 300.
            while (((currentByte = readByte()) & 0x80) != 0)
            {
                value |= (currentByte & 0x7F) << ((cnt++) * 7);
            }
            return value | ((currentByte & 0x7F) << (cnt * 7));
        }


        public final int readVarInt() throws IOException
        {
            byte b = (byte)readByte();
            boolean isNegative = (b & 0x40) != 0;
            int value = b & 0x3F;
            // The first byte yields six value bits, so continuation bytes start at shift 6.
            int i = 6;
            while ((b & 0x80) != 0)
            {
                b = (byte)readByte();
                value |= (b & 0x7F) << i;
                i += 7;
            }

            return isNegative ? -value : value;
        }

        public final long readVarLong() throws IOException
        {
            byte b = (byte)readByte();
            boolean isNegative = (b & 0x40) != 0;
            long value = b & 0x3F;
            int i = 6;
            while ((b & 0x80) != 0)
            {
                b = (byte)readByte();
                value |= (long)(b & 0x7F) << i;
                i += 7;
            }

            return isNegative ? -value : value;
        }

        public final boolean readBoolean() throws IOException
        {
            // Any nonzero byte counts as true.
            return readByte() != 0;
        }
    }

}
