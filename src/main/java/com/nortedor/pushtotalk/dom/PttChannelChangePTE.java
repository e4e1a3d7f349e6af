/*
 * Describes one channel's membership change: the channel ID plus the users leaving and joining it,
 * kept as the collections passed in.
 */
package com.nortedor.pushtotalk.dom;

import java.util.Collection;

public class PttChannelChangePTE
{
    public String ChannelID;
    public Collection<PttUserPTE> LeavingClients;
    public Collection<PttUserPTE> JoiningClients;

    public PttChannelChangePTE(String channelID,
        Collection<PttUserPTE> leavingClients,
        Collection<PttUserPTE> joiningClients)
    {
        ChannelID = channelID;
        LeavingClients = leavingClients;
        JoiningClients = joiningClients;
    }
}
