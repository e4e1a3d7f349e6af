package com.nortedor.pushtotalk.command.implementation;

import android.content.Context;

import com.nortedor.pushtotalk.PushToTalkConnectionManager;
import com.nortedor.pushtotalk.PushToTalkManager;
import com.nortedor.pushtotalk.dom.PttChannelPropertiesPTE;

import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Push-to-talk command 0, queued right after the secure session. Request: the session's PTT
 * client ID, access key, display name, GuardTek user ID, channel ID and preemption level. Reply:
 * the keep-alive delay in seconds, whether the service is allowed, the client's internal ID, the
 * UDP port and AES key of the channel, and the channel's properties (can talk, is recorded).
 */
public class sccIdentify extends ServerConnectionCommandImplementation
{
    private static sccIdentify m_instance;

    public static synchronized sccIdentify getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccIdentify();
        }
        return m_instance;
    }

    private sccIdentify()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        PushToTalkConnectionManager manager = (PushToTalkConnectionManager) serverConnectionContext.getSettingProvider().getTag();
        PushToTalkManager pttManager = manager.getPttManager();
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        CommandData.writeString(w, pttManager.getClientID());
        CommandData.writeString(w, pttManager.getAccessKey());
        CommandData.writeString(w, pttManager.getDisplayName());
        CommandData.writeString(w, pttManager.getGuardTekUserID());
        CommandData.writeString(w, pttManager.getChannelID());
        w.putInt(pttManager.getPreemptionLevel());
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
        int keepAliveDelay = r.pullInt();
        boolean serviceAllowed = r.peekInt8() != 0;
        int internalID = r.pullInt();
        int sendingPort = r.pullInt();
        byte[] secretKey = CommandData.readBytes(r);
        PttChannelPropertiesPTE properties = new PttChannelPropertiesPTE();
        properties.CanTalk = r.peekInt8() != 0;
        properties.IsRecorded = r.peekInt8() != 0;

        serverConnectionContext.setKeepAliveDelay(keepAliveDelay);
        serverConnectionContext.setNextKeepAlive(keepAliveDelay > 0 ? System.currentTimeMillis() + keepAliveDelay * 1000L : 0);

        // The internal ID, port and key must be in place before identification starts the
        // listener acknowledgment task, which copies them.
        PushToTalkConnectionManager manager = (PushToTalkConnectionManager) serverConnectionContext.getSettingProvider().getTag();
        manager.setServiceAllowed(serviceAllowed);
        manager.setInternalID(internalID);
        manager.setChannelConnectionParameters(sendingPort, secretKey);
        manager.getPttManager().setChannelProperties(properties);
        Context context = serverConnectionContext.getAndroidContext();
        manager.setTcpConnectionIdentified(context, true);
        return true;
    }
}
