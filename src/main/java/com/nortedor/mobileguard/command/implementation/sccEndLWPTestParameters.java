/*
 * Carries the integer-to-boolean pairs and the int code that sccEndLWPTest writes, pairs first.
 * The list is kept by reference, not copied.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.Tools;
import java.util.List;

/**
 * Parameters of sccEndLWPTest, written in this order.
 */
public class sccEndLWPTestParameters
{
    public final List<Tools.Types.KeyValuePair<Integer, Boolean>> results;
    public final int code;

    public sccEndLWPTestParameters(List<Tools.Types.KeyValuePair<Integer, Boolean>> results, int code)
    {
        this.results = results;
        this.code = code;
    }
}
