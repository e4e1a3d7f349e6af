/*
 * Holds a channel ID with its users; the empty constructor leaves both null.
 */
package com.nortedor.pushtotalk.dom;

import java.util.Collection;

public class PttChannelPTE
{
    public String ChannelID;
    public Collection<PttUserPTE> Users;

    public PttChannelPTE()
    {
    }

    public PttChannelPTE(String channelID, Collection<PttUserPTE> users)
    {
        ChannelID = channelID;
        Users = users;
    }
}
