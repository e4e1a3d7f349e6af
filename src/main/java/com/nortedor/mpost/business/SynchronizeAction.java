/*
 * Lists synchronize action kinds; the enum has no fields or behavior.
 */
package com.nortedor.mpost.business;

public enum SynchronizeAction
{
    Start, End, Send, Read, Close, Save, Create, Report, Event, Update, UpdateAndClose,
    DoPlanned, Acknowledge, Accept, Reject, Abort, Upload;
}
