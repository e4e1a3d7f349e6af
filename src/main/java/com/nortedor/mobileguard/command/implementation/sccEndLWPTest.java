/*
 * Builds an outgoing payload from sccEndLWPTestParameters: a list of integer-to-boolean pairs
 * followed by an int code. One instance is shared through getInstance. Requests under this code
 * are passed to protocolError, and replies are accepted without being read.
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
import java.util.List;

/**
 * Command 70. Sent by MobileGuardManager.endLWPTest.
 */
public class sccEndLWPTest extends ServerConnectionCommandImplementation
{
    private static sccEndLWPTest m_instance;

    /**
     * Synchronized lazy creation keeps one instance under concurrent first calls.
     */
    public static synchronized sccEndLWPTest getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndLWPTest();
        }
        return m_instance;
    }

    private sccEndLWPTest()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccEndLWPTestParameters p = (sccEndLWPTestParameters) serverConnectionCommand.getParameters();
        // The pair list is written first by a CommandData helper; the code then follows as a raw
        // int via putInt, with no helper.
        CommandData.writeList_KV_Integer_Boolean(w, p.results);
        w.putInt(p.code);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // An incoming request under this code is not handled here; the context's protocolError
        // supplies the return value.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        return true;
    }
}
