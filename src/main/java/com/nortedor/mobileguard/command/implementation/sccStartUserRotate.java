/*
 * Encodes the start of a rotation as two strings and an int, using the same write sequence as
 * sccStartUserPost, and treats any reply as success without reading it. getInstance hands out one
 * lazily built instance. getCommandInfo creates a new writer each time, so concurrent sends do not
 * share buffers. Any incoming request under this code goes to protocolError.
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
 * Command 49. Sent by MobileGuardManager.startUserRotate.
 */
public class sccStartUserRotate extends ServerConnectionCommandImplementation
{
    private static sccStartUserRotate m_instance;

    /**
     * Synchronized so racing first callers still get the same instance.
     */
    public static synchronized sccStartUserRotate getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccStartUserRotate();
        }
        return m_instance;
    }

    private sccStartUserRotate()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccStartUserRotateParameters p = (sccStartUserRotateParameters) serverConnectionCommand.getParameters();
        // Order is postID, muid, time; reordering these calls changes the byte layout of the
        // payload.
        CommandData.writeString(w, p.postID);
        CommandData.writeString(w, p.muid);
        w.putInt(p.time);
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
        // No result is set, and the reply body is not parsed.
        return true;
    }
}
