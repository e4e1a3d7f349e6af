/*
 * Sends a hierarchy level ID, a list of string identifiers and a one-byte flag, then decodes the
 * reply into a list of hierarchy node objects set as the sending command's result. getInstance
 * hands out one shared object, and the three values come from a
 * sccGetHierarchyNodesDetailsParameters.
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
 * Command 297. Sent by MobileGuardManager.getHierarchyNodesDetails.
 */
public class sccGetHierarchyNodesDetails extends ServerConnectionCommandImplementation
{
    /**
     * Null until the first getInstance call, then the same object for all callers.
     */
    private static sccGetHierarchyNodesDetails m_instance;

    public static synchronized sccGetHierarchyNodesDetails getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new sccGetHierarchyNodesDetails();
        }
        return m_instance;
    }

    private sccGetHierarchyNodesDetails()
    {
        super(false);
    }

    @Override
    protected ServerConnectionCommandInfo getCommandInfo(ServerConnectionContext serverConnectionContext, ServerConnectionCommand serverConnectionCommand)
    {
        Tools.Buffer.Writer w = new Tools.Buffer.Writer();
        // A parameters object of any other type throws ClassCastException at this cast.
        sccGetHierarchyNodesDetailsParameters p = (sccGetHierarchyNodesDetailsParameters) serverConnectionCommand.getParameters();
        // Write order is level ID, identifier list, flag, matching the field order of the
        // parameters class; moving one write shifts every later field in the payload.
        CommandData.writeString(w, p.hierarchyLevelID);
        CommandData.writeList_String(w, p.ids);
        // Encoded as a single int8, 1 for true and 0 for false.
        w.addInt8(p.filterByCheckPermission ? 1 : 0);
        return new ServerConnectionCommandInfo(w.getBuffer(), true);
    }

    @Override
    protected boolean processRequest(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingRequest serverConnectionIncomingRequest) throws IOException
    {
        // A request with this command goes to protocolError, whose boolean is returned.
        return serverConnectionContext.protocolError();
    }

    @Override
    protected boolean processReply(ServerConnectionContext serverConnectionContext, ServerConnectionIncomingReply serverConnectionIncomingReply) throws IOException
    {
        Tools.Buffer.Reader r = new Tools.Buffer.Reader(serverConnectionIncomingReply.getData());
        // Decodes hierarchy node objects into the command's result, then returns true.
        serverConnectionIncomingReply.getConnectionCommand().setResult(CommandData.readList_HierarchyNodeMGE(r));
        return true;
    }
}
