/*
 * Writes a lock-install record (user ID, start date, comment and five level strings) into the
 * request, and treats any reply as completion. The values come from sccLockInstallParameters and
 * are written field by field in a fixed order. Adding or moving a field therefore changes the
 * layout the server reads. No result is set on the command, and server-sent requests with this
 * code go to protocolError.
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
 * Command 340. Sent by MobileGuardManager.lockInstall.
 */
public class sccLockInstall extends ServerConnectionCommandImplementation
{
    private static sccLockInstall m_instance;

    /**
     * Returns the shared instance, built on the first call. The method is synchronized so racing
     * callers still share one object.
     */
    public static synchronized sccLockInstall getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccLockInstall();
        }
        return m_instance;
    }

    private sccLockInstall()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters must be an sccLockInstallParameters; any other type throws
        // ClassCastException before anything is written.
        sccLockInstallParameters p = (sccLockInstallParameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.userID);
        // The start date uses CommandData.writeDate, the same encoding the message commands use
        // for their times.
        CommandData.writeDate(w, p.startDate);
        CommandData.writeString(w, p.comment);
        // The five level strings follow the comment in ascending order, starting with level1.
        CommandData.writeString(w, p.level1);
        CommandData.writeString(w, p.level2);
        CommandData.writeString(w, p.level3);
        CommandData.writeString(w, p.level4);
        CommandData.writeString(w, p.level5);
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
        // The reply body is not read and no result is set, so the caller learns only that the
        // exchange finished.
        return true;
    }
}
