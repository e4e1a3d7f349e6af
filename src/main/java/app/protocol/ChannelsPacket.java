/*
 * Client-sent query for the members of named channels. getCommandInfo encodes the NameList passed
 * as command parameters. processReply decodes the answer into one ItemList per returned channel
 * and sets the list as the command's result. Requests with this code from the server are protocol
 * errors.
 */
package app.protocol;

import app.model3.ItemList;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.util.ArrayList;

import java.io.IOException;

/**
 * Push-to-talk command 8: asks for the members of the named channels (a count, then each name).
 * Reply: a count, then each channel (name, then its members), as ItemList.
 */
public final class ChannelsPacket extends ServerConnectionCommandImplementation {
    public static final ChannelsPacket INSTANCE = new ChannelsPacket();

    private ChannelsPacket() {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand) {
        // The parameters must be a NameList or null; any other type fails the cast.
        NameList list = (NameList) serverConnectionCommand.getParameters();
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A null list or null names list encodes as count 0, so only the zero count is sent.
        int count = list != null && list.names != null ? list.names.size() : 0;
        w.putUInt(count);
        for (int i = 0; i < count; i++) {
            // Each name goes through writeString, so a null entry is written as a single 0 flag
            // byte with no string.
            ProtocolData.writeString(w, list.names.get(i));
        }
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        int count = r.pullUInt();
        // The capacity comes straight from the count on the wire; entries follow in order, each
        // name followed by its member list.
        ArrayList<ItemList> channels = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String name = ProtocolData.readString(r);
            // Member lists may hold null entries, since readItems keeps absent members as null.
            channels.add(new ItemList(name, ProtocolData.readItems(r)));
        }
        serverConnectionIncomingReply.getConnectionCommand().setResult(channels);
        return true;
    }
}
