/*
 * Public fields hold a name, a list of tags and an expiry date.
 */
package app.codec;

import java.util.Date;
import java.util.List;

public final class SessionInfo2 {
    public String name;
    public List<String> tags;
    public Date expiresAt;

    public SessionInfo2() {
        throw null;
    }

    public SessionInfo2(int i) {}
}
