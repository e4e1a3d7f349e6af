package app.model3;

/**
 * A push-to-talk channel of the session: MPostHelper.getSimpleList builds one for each PttChannel
 * row; PushToTalkManager switches between them by name.
 */
public final class ChannelEntry {
    public String id;
    public String name;
    public String password;
}
