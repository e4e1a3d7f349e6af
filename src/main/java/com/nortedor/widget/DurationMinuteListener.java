/*
 * Stores the minute chosen on the number picker in the owning ASDurationPicker, then calls its
 * durationListener with the picker and getCurrentHour().
 */
package com.nortedor.widget;

public final class DurationMinuteListener implements ASNumberPicker.OnValueChangeListener
{
    public final ASDurationPicker picker;

    public DurationMinuteListener(ASDurationPicker owner)
    {
        this.picker = owner;
    }

    @Override
    public final void onValueChange(int current)
    {
        picker.minute = current;
        picker.durationListener.onDurationChanged(picker, picker.getCurrentHour());
    }
}
