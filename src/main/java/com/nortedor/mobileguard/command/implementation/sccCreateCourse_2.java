/*
 * Builds an outgoing payload from sccCreateCourseParameters: a name string followed by its strip
 * list, each written by a CommandData helper. One shared instance comes from getInstance. Requests
 * arriving under this command's code are passed to the context's protocolError, and replies are
 * accepted without being read.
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
 * Command 209. Sent by MobileGuardManager.createCourse.
 */
public class sccCreateCourse_2 extends ServerConnectionCommandImplementation
{
    private static sccCreateCourse_2 m_instance;

    /**
     * Synchronized lazy creation keeps a single instance even when the first calls race.
     */
    public static synchronized sccCreateCourse_2 getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccCreateCourse_2();
        }
        return m_instance;
    }

    private sccCreateCourse_2()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A null parameter object passes the cast but fails with a NullPointerException on the
        // first field access.
        sccCreateCourseParameters p = (sccCreateCourseParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.name);
        // The strip list follows the name in the buffer; reordering these two calls changes the
        // byte layout.
        CommandData.writeList_CourseStripMGE(w, p.strips);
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
        // Returns true without reading the reply, so no reply content reaches the caller through
        // this class.
        return true;
    }
}
