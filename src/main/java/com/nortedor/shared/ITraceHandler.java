/*
 * Callback that receives trace messages as plain strings.
 */
package com.nortedor.shared;

public interface ITraceHandler {
    public void trace(String message);
}
