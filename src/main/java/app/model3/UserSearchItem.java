package app.model3;

/**
 * A user as the server's user search and user-tag lookup return it: id, names and login.
 */
public final class UserSearchItem
{
    public String userId;
    public String firstname;
    public String lastname;
    public String login;
}
