package com.nortedor.shared.connect;

import android.content.Context;

/**
 * <p>Interface for connection listener</p>
 */
public interface IConnectionListener {

    /**
     * Method with implemented behavior on each connection looper loop.
     */
    void onConnectionLooperLoop();

    /**
     * Method with implemented behavior after successful connection.
     */
    void onConnectionSucceed();

    /**
     * Method with implemented behavior after connection failure.
     */
    void onConnectionFailed();

    /**
     * Method with implemented behavior after connection close.
     * @param connectContext instance of {@link Context}
     */
    void onConnectionClosed(Context connectContext);
}
