/*
 * Maps 16-bit command codes to handler objects and sends each incoming message or outgoing command
 * to the handler for its code, returning that handler's result. The constructor registers the
 * secure session handler under the given code, then copies in the supplied map. Codes with no
 * entry are handled by the sccUnknown instance.
 */
package com.nortedor.shared.connect.protocol;

import com.nortedor.shared.connect.ServerConnectionContext;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.connect.protocol.command.implementation.sccStartSecureSession;
import com.nortedor.shared.connect.protocol.command.implementation.sccUnknown;
import com.nortedor.shared.connect.protocol.message.ServerConnectionIncoming;

import java.util.HashMap;
import java.util.Map;

public class ServerConnectionProtocol
{
    private final Map<Short, ServerConnectionCommandImplementation> m_commandImplementations = new HashMap<>();

    public ServerConnectionProtocol(final Map<Short, ? extends ServerConnectionCommandImplementation> commandImplementations, final short secureSessionCommandCode)
    {
        // Put first so that a supplied map entry with the same code replaces the secure session
        // handler.
        m_commandImplementations.put(secureSessionCommandCode, sccStartSecureSession.getInstance());
        if (commandImplementations != null)
        {
            m_commandImplementations.putAll(commandImplementations);
        }
    }

    /**
     * Checks only the map, so a code served by the sccUnknown fallback counts as unknown here.
     */
    public boolean isKnownCommandImplementation(final short commandCode)
    {
        return m_commandImplementations.containsKey(commandCode);
    }

    public boolean processIncoming(
            final ServerConnectionContext serverConnectionContext,
            final ServerConnectionIncoming serverConnectionIncoming)
    {
        return getCommandImplementation(serverConnectionIncoming.getCommandCode()).processIncoming(serverConnectionContext, serverConnectionIncoming);
    }

    public boolean processCommand(
            final ServerConnectionContext serverConnectionContext,
            final ServerConnectionCommand serverConnectionCommand)
    {
        return getCommandImplementation(serverConnectionCommand.getCommandCode()).processCommand(serverConnectionContext, serverConnectionCommand);
    }

    private ServerConnectionCommandImplementation getCommandImplementation(final short commandCode)
    {
        ServerConnectionCommandImplementation commandImplementation = m_commandImplementations.get(commandCode);
        // Lookups never return null; any unregistered code falls back to the shared sccUnknown
        // handler.
        if (commandImplementation == null)
        {
            commandImplementation = sccUnknown.getInstance();
        }
        return commandImplementation;
    }
}
