/*
 * Builds the request that waives a user's break. It writes the break allowance ID and the user ID
 * as strings, then the waive time as a date, into the command info. The command goes only from
 * device to server, so a request from the server is handed to protocolError. The reply is accepted
 * without reading any payload or setting a result. getInstance supplies the single instance.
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

/**
 * Command 328. Sent by MobileGuardManager.waiveUserBreak.
 */
public class sccWaiveUserBreak extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, set on the first getInstance call.
     */
    private static sccWaiveUserBreak m_instance;

    /**
     * Synchronized lazy creation keeps a single instance.
     */
    public static synchronized sccWaiveUserBreak getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccWaiveUserBreak();
        }
        return m_instance;
    }

    private sccWaiveUserBreak()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters must be an sccWaiveUserBreakParameters; any other type fails this cast
        // with a ClassCastException.
        sccWaiveUserBreakParameters p = (sccWaiveUserBreakParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.breakAllowanceID);
        CommandData.writeString(w, p.userID);
        // The date goes last, after both IDs; how a Date is encoded, a null one included, is left
        // to CommandData.writeDate.
        CommandData.writeDate(w, p.waiveTime);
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
        return true;
    }
}
