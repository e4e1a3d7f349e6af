/*
 * A composite duration picker that inflates a layout holding two ASNumberPicker children, one for
 * hours (0–99, unformatted) and one for minutes (0–59, two-digit formatted). The hour and minute
 * fields are the values the getters return and the saved state stores. The setters write a field
 * and then push it to the matching child picker, so the field and the picker stay in step. Across
 * state saves and restores the two fields travel in DurationSavedState, written after the
 * superclass state.
 */
package com.nortedor.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A simple widget to manage the duration
 * --------------------------------------------------------------
 */
public class ASDurationPicker
extends FrameLayout {
   /**
    * A no-op listener the picker starts with and falls back to when given null, so the setter
    * never leaves durationListener null.
    */
   public static final OnDurationChangedListener DEFAULT_LISTENER = new OnDurationChangedListener() {
      @Override
      public final void onDurationChanged(ASDurationPicker picker, int value) {
      }
   };
   public final ASNumberPicker hourPicker;
   public final ASNumberPicker minutePicker;
   /**
    * The getters and onSaveInstanceState read these fields, not the child pickers.
    */
   public int hour = 0;
   public int minute = 0;
   public OnDurationChangedListener durationListener;

   public ASDurationPicker(Context context, AttributeSet attributeSet) {
      super(context, attributeSet, 0);
      ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2131427933, this, true);

      this.hourPicker = (ASNumberPicker) this.findViewById(2131231409);
      this.hourPicker.setRange(0, 99);
      this.hourPicker.setFormatter(null);
      // Each child picker gets its own listener object, which holds a reference to this picker.
      this.hourPicker.setOnChangeListener(new DurationHourListener(this));
      this.minutePicker = (ASNumberPicker) this.findViewById(2131231699);
      this.minutePicker.setRange(0, 59);
      // Only the minute picker gets a speed and a two-digit formatter; the hour picker's formatter
      // is set to null.
      this.minutePicker.setSpeed(100);
      this.minutePicker.setFormatter(ASNumberPicker.TWO_DIGIT_FORMATTER);
      this.minutePicker.setOnChangeListener(new DurationMinuteListener(this));
      this.setOnDurationChangedListener(DEFAULT_LISTENER);
      // Both values start at zero, so a fresh picker shows a zero duration.
      this.setCurrentHour(0);
      this.setCurrentMinute(0);
      // The view may already be disabled here; calling the overridden setEnabled(false) carries
      // that state down to both child pickers.
      if (!this.isEnabled()) {
         this.setEnabled(false);
      }
   }

   /**
    * The Integer is unboxed into the field, so passing null throws a NullPointerException; the
    * value is not clamped here before it reaches the child picker.
    */
   public void setCurrentHour(Integer value) {
      this.hour = value;
      this.hourPicker.setCurrent(this.hour);
   }

   public void setCurrentMinute(Integer value) {
      this.minute = value;
      this.minutePicker.setCurrent(this.minute);
   }

   @Override
   public int getBaseline() {
      // Baseline alignment with neighbouring views follows the hour picker's text.
      return this.hourPicker.getBaseline();
   }

  /**
   * return the hour set by this time picker
   */
   public Integer getCurrentHour() {
      return this.hour;
   }

  /**
   * return the minute set by this time picker
   */
   public Integer getCurrentMinute() {
      return this.minute;
   }

   @Override
   public final void onRestoreInstanceState(Parcelable parcelable) {
      // The cast throws ClassCastException if the state is not a DurationSavedState; the
      // superclass part is restored first, then both values go back through the setters so the
      // pickers show them.
      DurationSavedState durationSavedState = (DurationSavedState)parcelable;
      super.onRestoreInstanceState(durationSavedState.getSuperState());
      this.setCurrentHour(durationSavedState.hour);
      this.setCurrentMinute(durationSavedState.minute);
   }

   @Override
   public final Parcelable onSaveInstanceState() {
      Parcelable parcelable = super.onSaveInstanceState();
      return new DurationSavedState(parcelable, this.hour, this.minute);
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      this.minutePicker.setEnabled(enabled);
      this.hourPicker.setEnabled(enabled);
   }

   // a null listener falls back to the no-op default
   public void setOnDurationChangedListener(OnDurationChangedListener listener) {
      this.durationListener = listener == null ? DEFAULT_LISTENER : listener;
   }

  /**
   * The callback used to indicate the duration has changed.
   */
   public static interface OnDurationChangedListener {
      public void onDurationChanged(ASDurationPicker picker, int value);
   }

   /**
    * The parcel layout is the superclass data, then hour, then minute; the reading constructor
    * must use exactly the same order as writeToParcel.
    */
   public static final class DurationSavedState extends View.BaseSavedState {
      public static final Parcelable.Creator<DurationSavedState> CREATOR = new Parcelable.Creator() {
         @Override
         public final Object createFromParcel(Parcel parcel) {
            return new DurationSavedState(parcel);
         }

         @Override
         public final Object[] newArray(int size) {
            return new DurationSavedState[size];
         }
      };
      public final int hour;
      public final int minute;

      public DurationSavedState(Parcel parcel) {
         super(parcel);
         // Reads in the same order writeToParcel writes: hour first, then minute.
         this.hour = parcel.readInt();
         this.minute = parcel.readInt();
      }

      public DurationSavedState(Parcelable superState, int hour, int minute) {
         super(superState);
         this.hour = hour;
         this.minute = minute;
      }

      @Override
      public final void writeToParcel(Parcel parcel, int flags) {
         super.writeToParcel(parcel, flags);
         parcel.writeInt(this.hour);
         parcel.writeInt(this.minute);
      }
   }

}
