/*
 * Sends a request with no parameters and decodes the reply into a list of pairs, each a string key
 * with a date value, stored as the command's result. getInstance supplies the one lazily built
 * handler. getCommandInfo returns an empty body, and processReply fills in the result. An incoming
 * request of this type goes to the context's protocolError.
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
 * Command 90. Sent by MobileGuardManager.getCourses.
 */
public class sccGetCourses_2 extends ServerConnectionCommandImplementation
{
    private static sccGetCourses_2 m_instance;

    /**
     * Synchronized so that concurrent first calls cannot both create a handler; the private
     * constructor allows no other instance.
     */
    public static synchronized sccGetCourses_2 getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetCourses_2();
        }
        return m_instance;
    }

    private sccGetCourses_2()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // The command's parameters are never read, so nothing supplied by the caller reaches the
        // body.
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // Incoming requests of this type are not processed; the return value of protocolError is
        // passed straight back.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // If decoding throws an IOException, setResult is never reached and no result is stored.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readList_KV_String_Date(r));
        return true;
    }
}
