package app.codec;

import java.util.Date;

/**
 * Request body for TaggedValueCodec, sent as user name, token and a time.
 */
public final class TokenInfo {
    public String username;
    public String token;
    public Date hc;
}
