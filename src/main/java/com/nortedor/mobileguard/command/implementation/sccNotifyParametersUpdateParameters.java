/*
 * Carries one list of string key-value pairs as the only parameter of the update command.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.Tools;
import java.util.List;

/**
 * Parameters of sccNotifyParametersUpdate, written in this order.
 */
public class sccNotifyParametersUpdateParameters
{
    public final List<Tools.Types.KeyValuePair<String, String>> parameters;

    public sccNotifyParametersUpdateParameters(List<Tools.Types.KeyValuePair<String, String>> parameters)
    {
        // Keeps the caller's list itself, not a copy.
        this.parameters = parameters;
    }
}
