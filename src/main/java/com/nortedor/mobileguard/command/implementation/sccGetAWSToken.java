/*
 * Requests temporary credentials for a group definition and decodes the answer. getCommandInfo
 * writes the single string from the parameters. processReply builds a sccGetAWSTokenResult or
 * leaves it null, then stores it with setResult. Incoming requests of this command go to the
 * context's protocolError.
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
 * Command 60, sent by MobileGuardManager.getAWSToken. Request: the group definition ID. Reply:
 * an sccGetAWSTokenResult, or null.
 */
public class sccGetAWSToken extends ServerConnectionCommandImplementation
{
    private static sccGetAWSToken m_instance;

    /**
     * Creates the one shared instance lazily under the class lock.
     */
    public static synchronized sccGetAWSToken getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetAWSToken();
        }
        return m_instance;
    }

    private sccGetAWSToken()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        sccGetAWSTokenParameters p = (sccGetAWSTokenParameters) serverConnectionCommand.getParameters();
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        CommandData.writeString(w, p.groupDefinitionID);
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
        sccGetAWSTokenResult result = null;
        // A zero first byte means no credentials were sent, so result stays null; any other value
        // leads to reading the four fields.
        if (r.peekInt8() != 0)
        {
            // Java evaluates these arguments from left to right. The three strings are read in
            // order as access key ID, secret key and session token, followed by the expiration
            // date.
            result = new sccGetAWSTokenResult(CommandData.readString(r), CommandData.readString(r), CommandData.readString(r), CommandData.readDate(r));
        }
        // The result is set even when it is null, so users of the result must check for null
        // before using the credentials.
        serverConnectionIncomingReply.getConnectionCommand().setResult(result);
        return true;
    }
}
