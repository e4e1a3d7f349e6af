/*
 * Plain holder for a channel's name and identifier.
 */
package com.nortedor.pushtotalk.dom;

public class PttAvailableChannelPTE
{
    public String Name;
    public String Id;
}
