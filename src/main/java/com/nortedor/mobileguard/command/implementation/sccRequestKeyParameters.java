/*
 * Immutable holder for the wrapped key and the signature that sccRequestKey writes, in this order.
 */
package com.nortedor.mobileguard.command.implementation;

/**
 * Parameters of sccRequestKey, written in this order.
 */
public class sccRequestKeyParameters
{
    public final String symetricKeyWrappedWithPublicKey;
    /**
     * The caller's array is stored as is, without a copy.
     */
    public final byte[] signature;

    public sccRequestKeyParameters(String symetricKeyWrappedWithPublicKey, byte[] signature)
    {
        this.symetricKeyWrappedWithPublicKey = symetricKeyWrappedWithPublicKey;
        this.signature = signature;
    }
}
