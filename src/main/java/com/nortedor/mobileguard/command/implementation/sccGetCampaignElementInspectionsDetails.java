/*
 * Sends the command's string list parameters and decodes the reply with
 * CommandData.readList_CampaignElementInspectionMGE, setting that list as the command's result.
 * The class builds one instance on first use through getInstance, and requests arriving with this
 * command are passed to the context as a protocol error.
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
import java.util.List;

/**
 * Command 294. Sent by MobileGuardManager.getCampaignElementInspectionsDetails.
 */
public class sccGetCampaignElementInspectionsDetails extends ServerConnectionCommandImplementation
{
    /**
     * Null until getInstance first runs; after that, every getInstance call returns this object.
     */
    private static sccGetCampaignElementInspectionsDetails m_instance;

    /**
     * Synchronized on the class so the lazy creation cannot happen twice when threads call at the
     * same time.
     */
    public static synchronized sccGetCampaignElementInspectionsDetails getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetCampaignElementInspectionsDetails();
        }
        return m_instance;
    }

    /**
     * Private, so getInstance is the only way to construct one.
     */
    private sccGetCampaignElementInspectionsDetails()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // Unchecked cast: parameters that are not a List throw ClassCastException here, and
        // elements are not type-checked by the cast.
        List<String> p = (List<String>) serverConnectionCommand.getParameters();
        // The strings are written into the request body in list order.
        CommandData.writeList_String(w, p);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // Requests of this command are not served here; whatever the context's protocolError
        // returns is passed back.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // The reply bytes are decoded into the inspection list; a decoding IOException propagates
        // and the result stays unset by this call.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readList_CampaignElementInspectionMGE(r));
        return true;
    }
}
