/*
 * Sends a file to the server and hands back the string the server replies with. getCommandInfo
 * writes the extension, the user profile ID and the content as strings, then the raw bytes.
 * processReply reads one string from the reply and stores it as the command's result, which is how
 * the upload's caller receives it. A request from the server under this code is a protocol error.
 * The single instance comes from getInstance.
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
 * Command 104. Sent by MobileGuardManager.uploadFile.
 */
public class sccUploadFile extends ServerConnectionCommandImplementation
{
    /**
     * Shared instance, created lazily.
     */
    private static sccUploadFile m_instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized sccUploadFile getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccUploadFile();
        }
        return m_instance;
    }

    private sccUploadFile()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccUploadFileParameters p = (sccUploadFileParameters) serverConnectionCommand.getParameters();
        // Wire order is fileExt, userProfileID, content, then data through writeBytes; changing
        // this order breaks how the server reads the request.
        CommandData.writeString(w, p.fileExt);
        CommandData.writeString(w, p.userProfileID);
        CommandData.writeString(w, p.content);
        CommandData.writeBytes(w, p.data);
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
        // The reply payload holds a single string, read with the same CommandData string encoding
        // the request uses.
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // Stored as the command's result for whoever waits on this command.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readString(r));
        return true;
    }
}
