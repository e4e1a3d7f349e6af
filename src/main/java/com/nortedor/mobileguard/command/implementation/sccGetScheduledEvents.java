/*
 * Writes a pair of dates from a parameter object into a server command's request and decodes the
 * reply as a list of strings set as the command's result. The command must carry a
 * sccGetScheduledEventsParameters before getCommandInfo runs. getInstance supplies the one shared
 * object, and requests that arrive under this command go to protocolError.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Command 84. Sent by MobileGuardManager.getScheduledEventsIDs.
 */
public class sccGetScheduledEvents extends ServerConnectionCommandImplementation
{
    private static sccGetScheduledEvents m_instance;

    /**
     * Lazily created under the class lock, so all callers share a single object.
     */
    public static synchronized sccGetScheduledEvents getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetScheduledEvents();
        }
        return m_instance;
    }

    private sccGetScheduledEvents()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A null parameter passes this cast, but the next line throws NullPointerException when it
        // reads the from field.
        sccGetScheduledEventsParameters p = (sccGetScheduledEventsParameters) serverConnectionCommand.getParameters();
        CommandData.writeDate(w, p.from);
        // from is written before to; this order fixes the request layout, and nothing here checks
        // that from precedes to.
        CommandData.writeDate(w, p.to);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readList_String(r));
        // The result is a list of strings read by readList_String, not the dates that were sent.
        return true;
    }
}
