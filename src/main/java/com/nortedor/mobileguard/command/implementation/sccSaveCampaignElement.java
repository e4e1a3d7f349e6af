/*
 * Client-sent command that serializes one campaign element from the command's parameters and takes
 * a decoded save result from the server's reply as the command's result. Encoding and decoding are
 * both delegated to CommandData, so any change to the wire layout belongs there. A request from
 * the server under this code is treated as a protocol error.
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
 * Command 300. Sent by MobileGuardManager.saveCampaignElement.
 */
public class sccSaveCampaignElement extends ServerConnectionCommandImplementation
{
    /**
     * Lazily created single instance.
     */
    private static sccSaveCampaignElement m_instance;

    /**
     * Synchronized to make the first creation happen once under concurrent calls.
     */
    public static synchronized sccSaveCampaignElement getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSaveCampaignElement();
        }
        return m_instance;
    }

    private sccSaveCampaignElement()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters object must be an IMobileGuardManager.CampaignElementMGE; otherwise the
        // cast throws ClassCastException.
        IMobileGuardManager.CampaignElementMGE p = (IMobileGuardManager.CampaignElementMGE) serverConnectionCommand.getParameters();
        // The whole element is written by CommandData.writeCampaignElementMGE, which sets the
        // field order the server expects.
        CommandData.writeCampaignElementMGE(w, p);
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
        // The reply is decoded with readSaveCampaignElementResult and stored on the command that
        // sent the request; if the payload does not match that format, decoding fails here.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readSaveCampaignElementResult(r));
        return true;
    }
}
