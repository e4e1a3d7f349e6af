/*
 * Requests one translation set by writing a language ID and a translation-set ID, and decodes the
 * reply as a single value with CommandData.readTranslationSetMGE. getCommandInfo expects a
 * sccGetTranslationSetDetailParameters and writes its two strings in a fixed order. processReply
 * stores the decoded value as the command's result. An incoming request of this kind goes to the
 * context's protocolError. One shared instance serves every call.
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
 * Command 129. Sent by MobileGuardManager.getTranslationSetDetail.
 */
public class sccGetTranslationSetDetail extends ServerConnectionCommandImplementation
{
    /**
     * The single shared instance, created by getInstance on first use.
     */
    private static sccGetTranslationSetDetail m_instance;

    /**
     * The lock stops concurrent first callers from creating two instances.
     */
    public static synchronized sccGetTranslationSetDetail getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetTranslationSetDetail();
        }
        return m_instance;
    }

    private sccGetTranslationSetDetail()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A parameter object of any other type throws ClassCastException, and a null one fails
        // when its fields are read.
        sccGetTranslationSetDetailParameters p = (sccGetTranslationSetDetailParameters) serverConnectionCommand.getParameters();
        // The language ID must be written before the set ID. Both are strings, so swapping them
        // would still encode without error but mean something else to the receiver.
        CommandData.writeString(w, p.languageID);
        CommandData.writeString(w, p.translationSetID);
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
        // Unlike the list commands, this reply is decoded as one object rather than a list.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readTranslationSetMGE(r));
        return true;
    }
}
