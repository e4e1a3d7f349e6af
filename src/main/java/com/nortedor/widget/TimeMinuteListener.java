/*
 * Copies the minute chosen on a number picker into the owning ASTimePicker's mCurrentMinute, then
 * calls its onTimeChanged to report the change.
 */
package com.nortedor.widget;

public final class TimeMinuteListener implements ASNumberPicker.OnValueChangeListener
{

    public final ASTimePicker picker;

    public TimeMinuteListener(ASTimePicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onValueChange(int current)
    {
        picker.mCurrentMinute = current;
        picker.onTimeChanged();
    }
}
