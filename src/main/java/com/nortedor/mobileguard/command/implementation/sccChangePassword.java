/*
 * Encodes a password-change request of three strings and decodes the server's change-password
 * result into the command. getCommandInfo writes user name, current password and new password in
 * that order from sccChangePasswordParameters. processReply reads the outcome with
 * CommandData.readChangePasswordResult and stores it via setResult. getInstance hands out the
 * single handler, and a request sent by the server under this command is reported as a protocol
 * error.
 */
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
 * Command 208. Sent by MobileGuardManager.changePassword.
 */
public class sccChangePassword extends ServerConnectionCommandImplementation
{
    private static sccChangePassword m_instance;

    public static synchronized sccChangePassword getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccChangePassword();
        }
        return m_instance;
    }

    private sccChangePassword()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccChangePasswordParameters p = (sccChangePasswordParameters) serverConnectionCommand.getParameters();
        // All three values go through writeString, so they differ only by their position in the
        // buffer: swapping the two password lines would swap which one is sent as current.
        CommandData.writeString(w, p.userName);
        CommandData.writeString(w, p.currentPassword);
        CommandData.writeString(w, p.newPassword);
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
        // The decoded result is stored on the command that produced this reply.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readChangePasswordResult(r));
        return true;
    }
}
