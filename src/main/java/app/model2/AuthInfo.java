package app.model2;

import java.util.Date;

/**
 * What frm_signon hands to frm_change_password in the "SignonAuthInfo" extra when the password
 * must change before the session starts: the typed password and the sign-on answer, so that the
 * session can start once the new password is accepted.
 */
public final class AuthInfo {
    public String password;
    public String userId;
    public String login;
    public String firstName;
    public String lastName;
    public String roleId;
    public String languageId;
    public byte[] passwordBag;
    public String authToken;
    public boolean active;
    public Date lastChange;
}
