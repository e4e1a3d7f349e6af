/*
 * Packs an HTTP POST description (URL, header map, body text and content type) into the request,
 * then stores the value decoded by readHttpPostResult as the command's result. The four values
 * come from an sccHttpPostParameters object. They are written in a fixed order, and the receiving
 * side must read them in that same order. Requests with this code that the server starts are
 * passed to protocolError.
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
import java.util.Map;

/**
 * Command 207. Sent by MobileGuardManager.httpPost.
 */
public class sccHttpPost extends ServerConnectionCommandImplementation
{
    private static sccHttpPost m_instance;

    /**
     * Lazily builds the shared instance. The method is synchronized so that racing first calls
     * still yield a single object.
     */
    public static synchronized sccHttpPost getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccHttpPost();
        }
        return m_instance;
    }

    private sccHttpPost()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // The parameters must be an sccHttpPostParameters. Any other type throws
        // ClassCastException here, so nothing is written.
        sccHttpPostParameters p = (sccHttpPostParameters) serverConnectionCommand.getParameters();
        // The write order is url, headers, content, contentType. Swapping any two writes would
        // shift every later field for the reader.
        CommandData.writeString(w, p.url);
        CommandData.writeMap_String_String(w, p.headerParameters);
        CommandData.writeString(w, p.content);
        CommandData.writeString(w, p.contentType);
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
        // The reply is decoded from its start, and the decoded result is set on the command that
        // was sent.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readHttpPostResult(r));
        return true;
    }
}
