/*
 * Sends five strings (guardroomMName, device ID, name, email, mobile) and decodes a single boolean
 * from the reply into the command's result. getInstance supplies one lazily built shared instance,
 * and getCommandInfo serializes a sccAddDeviceToGuardroomParameters object. processReply reads the
 * reply buffer, and incoming requests of this type go to the context's protocolError.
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
 * Command 114. Sent by MobileGuardManager.addDeviceToGuardroom.
 */
public class sccAddDeviceToGuardroom extends ServerConnectionCommandImplementation
{
    private static sccAddDeviceToGuardroom m_instance;

    /**
     * The synchronized modifier keeps creation single when the first calls overlap.
     */
    public static synchronized sccAddDeviceToGuardroom getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccAddDeviceToGuardroom();
        }
        return m_instance;
    }

    private sccAddDeviceToGuardroom()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccAddDeviceToGuardroomParameters p = (sccAddDeviceToGuardroomParameters) serverConnectionCommand.getParameters();
        // All five fields are written with the same string writer, so only their order tells them
        // apart in the buffer. Swapping two of these lines would swap the values on the receiving
        // side.
        CommandData.writeString(w, p.guardroomMName);
        CommandData.writeString(w, p.deviceID);
        CommandData.writeString(w, p.name);
        CommandData.writeString(w, p.email);
        CommandData.writeString(w, p.mobile);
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
        // Only one boolean is read; any further bytes in the reply are left unread.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readBoolean(r));
        return true;
    }
}
