package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Command 51. Sent by MobileGuardManager.getShiftInfo.
 */
public class sccGetUserShift_3 extends ServerConnectionCommandImplementation
{
    private static sccGetUserShift_3 m_instance;

    public static synchronized sccGetUserShift_3 getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetUserShift_3();
        }
        return m_instance;
    }

    private sccGetUserShift_3()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccGetUserShift_3Parameters p = (sccGetUserShift_3Parameters) serverConnectionCommand.getParameters();
        CommandData.writeString(w, p.userProfileID);
        w.addInt8(p.withAssignedPost ? 1 : 0);
        w.addInt8(p.withAssignedDevice ? 1 : 0);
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
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readGetShiftInfoResult(r));
        return true;
    }
}
