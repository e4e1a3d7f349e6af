package app.tunnel;

import android.content.Context;

import java.security.PublicKey;
import java.util.HashMap;

/**
 * What a ConnectionManager asks of its client: whether commands may be sent (the link is
 * identified), the object handlers reach through the connection, the handlers by command code, the
 * secure-session command code, the server's public key and the server address.
 */
public interface ConnectionConfig {
    boolean isEnabled();

    Object getToken();

    HashMap getCodecMap();

    short getProtocolId();

    PublicKey getPublicKey(Context context);

    void resolveTarget(Context context, HostPort target);
}
