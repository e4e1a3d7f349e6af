/*
 * Supplies the settings a server connection needs: address, server public key, command handlers
 * keyed by code, and special command codes. SecureSessionState asks it for the server public key
 * and for the command code it queues to continue a handshake.
 */
package com.nortedor.shared.connect;

import android.content.Context;

import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;

import java.security.PublicKey;
import java.util.Map;

public interface IServerSyncSettingProvider {
    Object getTag();
    void fillAddress(Context context, ConnectAddress connectAddress);
    PublicKey getServerPublicKey(Context context);
    Map<Short, ? extends ServerConnectionCommandImplementation> getCommandImplementations();
    short getKeepAliveCommandCode();
    short getIdentifyCommandCode();
    short getStartSecureSessionCommandCode();
    boolean canAcceptCommands();
}
