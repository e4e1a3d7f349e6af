/*
 * Sends an alert's fields as one flat payload and ignores the reply. Two string encodings are
 * used: short strings for the audit code and note, and var strings for the label, content type and
 * remote URL. The flagged, hasData, uploaded and active flags are each one byte, 1 or 0.
 */
package app.codec;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import app.util.ByteArrayUtils.ByteWriter;
import app.util.DataStore;
import app.util.StringUtils;

public final class SettingsCodec4 extends ServerConnectionCommandImplementation {
    public static final SettingsCodec4 INSTANCE = new SettingsCodec4();

    private SettingsCodec4() {
        super(false);
    }
    @Override protected boolean processRequest(ServerConnectionContext c, ServerConnectionIncomingRequest in) { return true; }
    /**
     * No reply data is read and no result is set.
     */
    @Override protected boolean processReply(ServerConnectionContext c, ServerConnectionIncomingReply out) {
        return true;
    }
    @Override protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext c, ServerConnectionCommand p) {
        // The parameters must be a DataStore.Alert, and the order of writes below is the wire
        // format.
        DataStore.Alert v = (DataStore.Alert) p.getParameters();
        ByteWriter w = new ByteWriter();
        w.writeShortString(v.auditCode);
        w.writeByte(v.flagged ? 1 : 0);
        w.writeVarString(v.label);
        w.writeVarString(v.contentType);
        w.writeVarString(v.remoteUrl);
        w.writeByte(v.hasData ? 1 : 0);
        w.writeByte(v.uploaded ? 1 : 0);
        w.writeByte(v.active ? 1 : 0);
        w.writeShortString(v.note);
        // The creation time is sent as an int produced by StringUtils.dateToInt.
        w.writeInt(StringUtils.dateToInt(v.createdDate));
        return new ServerConnectionCommandInfo(w.buffer.toByteArray(), true);
    }
}
