/*
 * Plain holder for a server host name and port number.
 */
package com.nortedor.shared.connect;

public class ConnectAddress {
    public String Host;
    public int Port;
}
