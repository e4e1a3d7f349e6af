package com.nortedor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Number picker with a range, a step speed for held buttons and a single-value change callback.
 */
public class ASNumberPicker extends NumberPicker {

    /**
     * Shows values below 10 with a leading zero, e.g. 5 as "05".
     */
    public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            return String.format(Locale.US, "%02d", value);
        }
    };

    public ASNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(int start, int end) {
        setMinValue(start);
        setMaxValue(end);
    }

    public void setCurrent(int current) {
        setValue(current);
    }

    /**
     * Interval in milliseconds between steps while a button is held.
     */
    public void setSpeed(long speed) {
        setOnLongPressUpdateInterval(speed);
    }

    public void setOnChangeListener(final OnValueChangeListener listener) {
        setOnValueChangedListener(listener == null ? null : new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(newVal);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(int current);
    }
}
