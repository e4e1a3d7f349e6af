/*
 * Sends a task start request. getCommandInfo writes the userTaskID string, the long position and
 * the int code from the attached sccStartTaskParameters. The reply is accepted without reading its
 * data, so no result is stored on the command. A request for this command from the server goes to
 * protocolError, and getInstance supplies one shared instance.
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
 * Command 55. Sent by MobileGuardManager.startTask.
 */
public class sccStartTask extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, written only by getInstance.
     */
    private static sccStartTask m_instance;

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized sccStartTask getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartTask();
        }
        return m_instance;
    }

    private sccStartTask()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The cast requires sccStartTaskParameters; any other parameter type throws
        // ClassCastException.
        sccStartTaskParameters p = (sccStartTaskParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.userTaskID);
        // The position goes out as a long and the code as an int after it. Swapping them changes
        // the payload width at each offset.
        w.putLong(p.position);
        w.putInt(p.code);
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
        // The reply body is ignored, so no result is set on the command.
        return true;
    }
}
