/*
 * Pairs a Choice with a boolean flag and converts both to and from nested bytes: a length-prefixed
 * choice block, then one flag byte. The choice block holds a varint code and a length-prefixed
 * info block that carries a label only for codes 1, 2 and 3, so fromBytes and toBytes must keep
 * this layout in step.
 */
package app.model2;

import app.util.ByteArrayUtils.ByteReader;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.StringUtils;

import lombok.SneakyThrows;

import java.io.IOException;

public final class ActionWrapper {

    public ActionWrapper(Choice choice, boolean loginRequired) {
        this.action = choice;
        this.flag = loginRequired;
    }

    public final Choice action;

    public final boolean flag;

    /**
     * Empty input returns null. An empty choice block gives a null action. If reads inside the
     * choice fail, the partial choice is kept and the flag is still read; a failure on the outer
     * block or on the flag byte returns null.
     */
    public static ActionWrapper fromBytes(byte[] data) {
        ActionWrapper wrapper = null;
        ByteReader reader = new ByteReader(data);
        if (reader.hasRemaining()) {
            try {
                byte[] actionData = reader.readVarBytes();
                Choice choice = null;
                ByteReader res = new ByteReader(actionData);
                if (res.hasRemaining()) {
                    choice = new Choice(0, null);
                    try {
                        choice.code = res.readVarInt();
                        byte[] infoData = res.readVarBytes();
                        // The reader is swapped so the label comes from inside the info block
                        // rather than from the bytes after it.
                        res = new ByteReader(infoData);
                        if (res.hasRemaining()) {
                            // Other codes skip any info bytes, leaving the label as constructed.
                            switch (choice.code) {
                                case 1:
                                case 2:
                                case 3:
                                    choice.label = res.readVarString();
                                    break;
                            }
                        }
                    } catch (IOException e) {
                    }
                }
                boolean flag = reader.readBoolean();
                wrapper = new ActionWrapper(choice, flag);
            } catch (IOException e) {
            }
        }
        return wrapper;
    }

    /**
     * SneakyThrows lets the writers' checked IOException escape without a throws clause.
     */
    @SneakyThrows
    public final byte[] toBytes() {
        ByteWriter writer = new ByteWriter();

        // Stays null without an action, and that null is what gets written as the choice block.
        byte[] writerAction = null;
        if (this.action != null) {
            ByteWriter actionWriter = new ByteWriter();
            actionWriter.writeVarInt(action.code);
            ByteWriter.BufferedByteStream infoStream = new ByteWriter.BufferedByteStream();
            // This code list must match the switch in fromBytes, or labels are written that are never
            // read or read that were never written.
            if (action.code == 1 || action.code == 2 || action.code == 3) {
                byte[] labelData = StringUtils.toBytes(action.label);
                int length = labelData.length;
                if (length < 0) {
                    throw new IllegalArgumentException("value must be positive");
                }
                // length prefix, 7 bits per byte, low bits first
                byte lengthByte = (byte) (length & 0x7f);
                // For a 300-byte label, 300 & 0x7f = 44 and 300 >> 7 = 2, so 0xAC then 0x02
                // precede the label bytes.
                for (int rest = length >> 7; rest > 0; rest >>= 7) {
                    infoStream.write(lengthByte | 0x80);
                    lengthByte = (byte) (rest & 0x7f);
                }
                infoStream.write(lengthByte);
                infoStream.write(labelData, 0, length);
            }
            actionWriter.writeVarBytes(infoStream.toByteArray());
            writerAction = actionWriter.toArray();
        }
        writer.writeVarBytes(writerAction);
        writer.writeByte(flag ? 1 : 0);
        return writer.toArray();
    }
}
