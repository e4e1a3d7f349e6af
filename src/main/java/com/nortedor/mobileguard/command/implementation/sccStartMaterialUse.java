/*
 * Sends a request to start material use. getCommandInfo writes four values from
 * sccStartMaterialUseParameters: muid, materialStripID, the int timeChangedLimit and
 * externalReference. The reply is accepted without being decoded, so no result is stored on the
 * command. A server-initiated request for this command goes to protocolError, and getInstance
 * hands out one shared instance.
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
 * Command 64. Sent by MobileGuardManager.startMaterialUse.
 */
public class sccStartMaterialUse extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, assigned only inside getInstance.
     */
    private static sccStartMaterialUse m_instance;

    /**
     * Synchronized, so concurrent first calls still produce a single instance.
     */
    public static synchronized sccStartMaterialUse getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartMaterialUse();
        }
        return m_instance;
    }

    private sccStartMaterialUse()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The cast requires sccStartMaterialUseParameters; any other parameter type throws
        // ClassCastException.
        sccStartMaterialUseParameters p = (sccStartMaterialUseParameters) serverConnectionCommand.getParameters();
        // The payload is string, string, int, string. The int sits between the second and third
        // strings, so the write order must stay exactly as here.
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
        // The reply data is never read, so no result is set on the command.
        return true;
    }
}
