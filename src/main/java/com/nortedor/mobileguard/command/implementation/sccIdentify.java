/*
 * Builds the identify request from the device ID, the software ID and the platform setting. It
 * then applies the server's reply to the connection (keep-alive timing, compression settings and
 * software version data) and finally marks the manager as identified. Both directions reach the
 * MobileGuardManager through the setting provider's tag, so that tag must hold a
 * MobileGuardManager for either method to work. getCommandInfo stores the freshly fetched device
 * ID on the manager before writing it, so the manager's copy and the value sent to the server
 * agree.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import android.content.Context;

import com.nortedor.mobileguard.MobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import java.io.IOException;

/**
 * Command 0, queued by the connection right after the secure session. Request: the device ID (from
 * the device ID provider), the application's software ID and the MobileGuardPlatform setting.
 * Reply: the keep-alive delay and the mandatory keep-alive delay in seconds, whether the server
 * accepts deflated messages and from which size, then the minimum and last software versions and
 * the update URL. The link accepts commands once the reply is in.
 */
public class sccIdentify extends ServerConnectionCommandImplementation
{
    private static sccIdentify m_instance;

    /**
     * Returns the shared instance, creating it on first use under the class lock.
     */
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
        Context context = serverConnectionContext.getAndroidContext();
        // The setting provider's tag is cast to MobileGuardManager; a tag of any other type throws
        // ClassCastException.
        MobileGuardManager manager = (MobileGuardManager) serverConnectionContext.getSettingProvider().getTag();
        // The device ID is fetched again on every identify and stored first, so the write that
        // follows reads back this value rather than an older one.
        manager.setDeviceID(Repository.getDeviceIDProvider().getDeviceID(context));
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        CommandData.writeString(w, manager.getDeviceID());
        CommandData.writeString(w, Repository.getApplicationManager().getMobileGuardSoftwareID());
        // The platform setting is written as a raw int straight onto the writer, after the two
        // strings and not through CommandData.
        w.putInt(Repository.getConfigurationManager().getInt(context, MobileGuardManager.CFG_PLATFORM));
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
        // Each pull advances the reader, so these reads must follow the exact order of the reply
        // layout.
        int keepAliveDelay = r.pullInt();
        int mandatoryKeepAliveDelay = r.pullInt();
        boolean acceptsDeflate = r.peekInt8() != 0;
        int deflateThreshold = r.pullInt();
        int softwareVersionMin = r.pullInt();
        int lastSoftwareVersion = r.pullInt();
        String updateURL = CommandData.readString(r);

        serverConnectionContext.setKeepAliveDelay(keepAliveDelay);
        serverConnectionContext.setMandatoryKeepAliveDelay(mandatoryKeepAliveDelay);
        // The delay is in seconds and is scaled to milliseconds, so a delay of 30 schedules the
        // next keep-alive 30000 ms from now. A delay of 0 or less stores 0 instead. The long
        // factor keeps the product from overflowing an int when the delay is large.
        serverConnectionContext.setNextKeepAlive(keepAliveDelay > 0 ? System.currentTimeMillis() + keepAliveDelay * 1000L : 0);
        serverConnectionContext.setCompressionSettings(acceptsDeflate, deflateThreshold);
        // The minimum version, the latest version and the update URL are handed to the application
        // manager together in one call.
        Repository.getApplicationManager().setMobileGuardSoftwareVersion(softwareVersionMin, lastSoftwareVersion, updateURL);

        MobileGuardManager manager = (MobileGuardManager) serverConnectionContext.getSettingProvider().getTag();
        // The manager is marked identified only after every setting from the reply has been
        // applied to the connection.
        manager.setIdentified(serverConnectionContext.getAndroidContext(), true);
        return true;
    }
}
