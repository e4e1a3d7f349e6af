/*
 * Handles the server's request to run a device command. The request payload holds one string,
 * which goes to the application manager's sendDeviceCommand, and the outcome goes back as a reply
 * under the request's own command code. One shared instance handles every such request. The client
 * never starts this command, so building an outgoing payload yields null, and a reply arriving for
 * it is handed to protocolError.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IApplicationManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommandInfo;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingReply;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncomingRequest;
import com.nortedor.shared.connect.protocol.message.ServerConnectionOutgoing;
import java.io.IOException;

/**
 * Command 26. Server request: a device command for IApplicationManager.sendDeviceCommand; answers with its
 * success flag and response.
 */
public class sccSendDeviceCommand extends ServerConnectionCommandImplementation
{
    private static sccSendDeviceCommand m_instance;

    /**
     * Synchronized, so concurrent first calls cannot each create an instance; the constructor is
     * private, so this is the only way to get one.
     */
    public static synchronized sccSendDeviceCommand getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccSendDeviceCommand();
        }
        return m_instance;
    }

    private sccSendDeviceCommand()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        // Sent by the server only.
        return null;
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // The whole payload is read as a single string, and nothing else is parsed from it.
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingRequest.getData());
        IApplicationManager.DeviceCommandResult result = Repository.getApplicationManager().sendDeviceCommand(r.pullString());
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A null result counts as failure: a null result writes 0 and then a null response, while
        // a result with Success true writes 1 and then its Response.
        w.addInt8(result != null && result.Success ? 1 : 0);
        CommandData.writeString(w, result != null ? result.Response : null);
        // The reply is queued only after sendDeviceCommand returns; if that call throws, nothing
        // is queued for this request.
        serverConnectionContext.addOutgoing(new ServerConnectionOutgoing(serverConnectionIncomingRequest.getCommandCode(), true, w.getBuffer()));
        return true;
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        // A reply to this command is not expected, so the outcome of the context's protocolError
        // is returned as is.
        return serverConnectionContext.protocolError();
    }
}
