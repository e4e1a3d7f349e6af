/*
 * Sends the answer to a certified message and ends the exchange on any reply without decoding it.
 * getCommandInfo reads five values from sccCertifiedMessageAnswerParameters and writes them as a
 * long, an int, two strings and a final int. getInstance returns the single shared handler, and a
 * server request under this command is reported as a protocol error.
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
 * Command 125. Sent by MobileGuardManager.certifiedMessageAnswer.
 */
public class sccCertifiedMessageAnswer extends ServerConnectionCommandImplementation
{
    private static sccCertifiedMessageAnswer m_instance;

    public static synchronized sccCertifiedMessageAnswer getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccCertifiedMessageAnswer();
        }
        return m_instance;
    }

    private sccCertifiedMessageAnswer()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        sccCertifiedMessageAnswerParameters p = (sccCertifiedMessageAnswerParameters) serverConnectionCommand.getParameters();
        // The long message ID leads the buffer, followed by the int code; the two strings come
        // next and imageType is written last, so any change in this order changes the wire layout.
        w.putLong(p.certifiedMessageID);
        w.putInt(p.code);
        CommandData.writeString(w, p.answerID);
        CommandData.writeString(w, p.imagePath);
        w.putInt(p.imageType);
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
        // No result is set on the command; the reply data is not read.
        return true;
    }
}
