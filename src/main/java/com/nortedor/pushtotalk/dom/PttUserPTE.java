/*
 * Describes one push-to-talk user by numeric ID, display name and a string user ID; the shorter
 * constructors leave the unset strings null.
 */
package com.nortedor.pushtotalk.dom;

public class PttUserPTE
{
    public int PttUserID;
    public String DisplayName;
    public String GuardtekUserID;

    public PttUserPTE()
    {
    }

    public PttUserPTE(int pttUserID)
    {
        PttUserID = pttUserID;
    }

    public PttUserPTE(int pttUserID, String displayName, String guardtekUserID)
    {
        PttUserID = pttUserID;
        DisplayName = displayName;
        GuardtekUserID = guardtekUserID;
    }
}
