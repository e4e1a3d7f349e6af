/*
 * Turns the hour chosen on a number picker into the owning ASTimePicker's 24-hour mCurrentHour,
 * using mIs24HourView and mIsAm, then calls onTimeChanged.
 */
package com.nortedor.widget;

public final class TimeHourListener implements ASNumberPicker.OnValueChangeListener
{

    public final ASTimePicker picker;

    public TimeHourListener(ASTimePicker picker)
    {
        this.picker = picker;
    }

    @Override
    public final void onValueChange(int current)
    {
        picker.mCurrentHour = current;
        // Example in 12-hour view: 12 AM gives 0, 12 PM gives 0 + 12 = 12, and 3 PM gives 15.
        if (!picker.mIs24HourView) {
            // 12 becomes hour 0
            if (picker.mCurrentHour == 12) {
                picker.mCurrentHour = 0;
            }
            // afternoon hours move to [12,23]
            if (!picker.mIsAm) {
                picker.mCurrentHour += 12;
            }
        }
        picker.onTimeChanged();
    }
}
