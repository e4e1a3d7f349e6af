/*
 * Kinds of external event, stored by constant name in ExternalEventBSE.
 */
package com.nortedor.mpost.business.dom;

public enum ExternalEventType
{
    Panic,
    CallMe,
    AutoTag,
    Synchronize
}
