package com.nortedor.pushtotalk.command;

/**
 * Command codes as shorts. The values are wire codes, so renumbering one changes what it means on
 * the wire.
 */
public class ServerCommand
{
    /// <summary>
    /// The first and minimal contact to the server
    /// </summary>
    public static final short IDENTIFY = 0;

    /// <summary>
    /// keep the connection to the server up.
    /// </summary>
    public static final short KEEPALIVE = 1;

    /// <summary>
    /// token for the client that ALL next commands are invalid and incoming data should stop immediatly.
    /// </summary>
    public static final short RESET = 2;

    /// <summary>
    /// set MyClientClient talk title to wantToTalk
    /// </summary>
    public static final short WANTTOTALK = 3;

    /// <summary>
    /// set MyClientClient talk title to is talking
    /// </summary>
    public static final short NOTIFYCHANNELLOCKGRANTED = 4;

    /// <summary>
    /// set MyClientClient talk title to nothing
    /// </summary>
    public static final short GIVEUPTOTALK = 5;

    public static final short ACKNOWLEDGELISTENINGPORT = 6;

    public static final short STARTSECURESESSION = 7;

    /// <summary>
    /// invoked by client when it visits a new channel
    /// </summary>
    public static final short REGISTERCHANNELCHANGE = 8;

    /// <summary>
    /// notifies a channel change
    /// </summary>
    public static final short NOTIFYCHANNELCHANGE = 9;

    /// <summary>
    /// The talk title of a client changes
    /// </summary>
    public static final short NOTIFYTALKERCHANGE = 10;

    /// <summary>
    /// The client lost it's lock but is still idling
    /// </summary>
    public static final short NOTIFYCHANNELLOCKLOST = 11;

    /**
     * Holds constants only and is never instantiated.
     */
    private ServerCommand()
    {
    }
}
