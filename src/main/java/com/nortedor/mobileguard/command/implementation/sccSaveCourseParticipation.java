/*
 * Client-sent command that records a course participation, writing eight fields from a
 * sccSaveCourseParticipationParameters object in a fixed order. The reply is accepted without its
 * payload being read, and a request from the server under this code goes to the context's
 * protocolError.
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
 * Command 136. Sent by MobileGuardManager.saveCourseParticipation.
 */
public class sccSaveCourseParticipation extends ServerConnectionCommandImplementation
{
    /**
     * Shared singleton, built on first use.
     */
    private static sccSaveCourseParticipation m_instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized sccSaveCourseParticipation getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSaveCourseParticipation();
        }
        return m_instance;
    }

    private sccSaveCourseParticipation()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Parameters must be a sccSaveCourseParticipationParameters, or the cast throws
        // ClassCastException.
        sccSaveCourseParticipationParameters p = (sccSaveCourseParticipationParameters) serverConnectionCommand.getParameters();
        // Order on the wire is courseID, userID, passed, result, success, startTime, offlineTime,
        // reference; the server reads by position, so the order must not change.
        CommandData.writeString(w, p.courseID);
        CommandData.writeString(w, p.userID);
        // The boolean is sent as one byte, 1 for true and 0 for false.
        w.addInt8(p.passed ? 1 : 0);
        CommandData.writeString(w, p.result);
        // success and startTime go out as ints via putInt, unlike the strings around them, which
        // go through CommandData.writeString.
        w.putInt(p.success);
        w.putInt(p.startTime);
        CommandData.writeString(w, p.offlineTime);
        CommandData.writeString(w, p.reference);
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
        // The reply is accepted without being read, and no result is set on the command.
        return true;
    }
}
