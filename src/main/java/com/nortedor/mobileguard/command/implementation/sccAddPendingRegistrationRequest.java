/*
 * Sends a pending registration request made of five strings (device name, device ID, contact
 * email, contact phone, comment) and reads back one boolean as the command's result. getInstance
 * gives one shared, lazily created instance. getCommandInfo serializes a
 * sccAddPendingRegistrationRequestParameters object field by field, and processReply decodes the
 * boolean. processRequest hands incoming requests of this type to the context's protocolError.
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
 * Command 278. Sent by MobileGuardManager.addPendingRegistrationRequest.
 */
public class sccAddPendingRegistrationRequest extends ServerConnectionCommandImplementation
{
    private static sccAddPendingRegistrationRequest m_instance;

    /**
     * The class lock stops a racing first call from creating a second instance.
     */
    public static synchronized sccAddPendingRegistrationRequest getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccAddPendingRegistrationRequest();
        }
        return m_instance;
    }

    private sccAddPendingRegistrationRequest()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccAddPendingRegistrationRequestParameters p = (sccAddPendingRegistrationRequestParameters) serverConnectionCommand.getParameters();
        // The five strings are written back to back in this fixed order, and the reading side can
        // tell them apart only by position, so the order of these calls is the layout.
        CommandData.writeString(w, p.deviceName);
        CommandData.writeString(w, p.deviceID);
        CommandData.writeString(w, p.contactEmail);
        CommandData.writeString(w, p.contactPhone);
        CommandData.writeString(w, p.comment);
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
        // Only a boolean is expected in the reply, and its value becomes the command's result.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readBoolean(r));
        return true;
    }
}
