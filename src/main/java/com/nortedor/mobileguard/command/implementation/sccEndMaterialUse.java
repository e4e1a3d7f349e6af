/*
 * Builds an outgoing payload from sccEndMaterialUseParameters in a fixed order: two strings, an
 * int, then a third string. One instance is shared through getInstance. Requests under this
 * command's code go to protocolError, and the reply is accepted without its data being read.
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

/**
 * Command 65. Sent by MobileGuardManager.endMaterialUse.
 */
public class sccEndMaterialUse extends ServerConnectionCommandImplementation
{
    private static sccEndMaterialUse m_instance;

    /**
     * Synchronized so the first concurrent callers cannot create two instances.
     */
    public static synchronized sccEndMaterialUse getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccEndMaterialUse();
        }
        return m_instance;
    }

    private sccEndMaterialUse()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccEndMaterialUseParameters p = (sccEndMaterialUseParameters) serverConnectionCommand.getParameters();
        // Strings go through CommandData.writeString while the int uses w.putInt directly. Keeping
        // this mix and order keeps the payload layout unchanged.
        CommandData.writeString(w, p.muid);
        CommandData.writeString(w, p.materialStripID);
        w.putInt(p.timeChangedLimit);
        CommandData.writeString(w, p.externalReference);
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
        // Returns true for every reply; the reply payload is ignored.
        return true;
    }
}
