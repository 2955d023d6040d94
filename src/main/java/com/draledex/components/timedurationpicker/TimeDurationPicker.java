/*
 * Builds in code a column with an hours:minutes display over a three-column digit pad. Tapping a
 * field selects it and tapping it again deselects it; keys only edit while a field is selected.
 * The pad listener hears when the pad turns on or off, on every key press, and when a value is
 * refused. Each accepted key shifts the field's value one digit left and appends the new digit,
 * keeping two digits, and the duration listener then gets the total in milliseconds. mValues holds
 * the state, and showValues redraws both fields from it.
 */
package com.draledex.components.timedurationpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A duration typed on a digit pad: tap the hours or the minutes field, then type its digits
 * (the last two typed count); the clear key empties the field. A value above the field's maximum
 * is refused and reported. Durations are in milliseconds.
 */
public class TimeDurationPicker extends LinearLayout {

    public interface OnDurationChangedListener {
        void onDurationChanged(TimeDurationPicker view, long duration);
    }

    public interface OnPadChangedListener {
        void onPadDisabled();

        void onPadEnabled();

        void onPadClicked();

        /** @param unitType 0 for the hours, 1 for the minutes */
        void onInvalidValue(int unitType, int maxValueAllowed);
    }

    /**
     * Indices into the field arrays below, and the unitType passed to onInvalidValue.
     */
    private static final int UNIT_HOURS = 0;
    private static final int UNIT_MINUTES = 1;

    private final TextView[] mFields = new TextView[2];
    private final int[] mValues = new int[2];
    /**
     * Upper bounds for hours then minutes; setMaxHours and setMaxMinutes replace them.
     */
    private final int[] mMaxValues = {99, 59};
    /**
     * Index of the field the pad edits, or -1 when none is selected.
     */
    private int mSelectedField = -1;
    private OnDurationChangedListener mDurationListener;
    private OnPadChangedListener mPadListener;

    public TimeDurationPicker(Context context) {
        this(context, null);
    }

    public TimeDurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout display = new LinearLayout(context);
        display.setGravity(Gravity.CENTER);
        for (int unit = UNIT_HOURS; unit <= UNIT_MINUTES; unit++) {
            // A final copy of the loop index for the click lambda.
            final int field = unit;
            mFields[unit] = new TextView(context);
            mFields[unit].setTextSize(32);
            mFields[unit].setPadding(16, 8, 16, 8);
            // A tap on the field already selected passes -1, which deselects it.
            mFields[unit].setOnClickListener(v -> selectField(mSelectedField == field ? -1 : field));
            display.addView(mFields[unit]);
            if (unit == UNIT_HOURS) {
                TextView separator = new TextView(context);
                separator.setTextSize(32);
                separator.setText(":");
                display.addView(separator);
            }
        }
        addView(display);

        GridLayout pad = new GridLayout(context);
        pad.setColumnCount(3);
        // With three columns the keys fill three rows of digits and a fourth row with C and 0.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0"};
        for (String key : keys) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(v -> onKey(key));
            pad.addView(button);
        }
        addView(pad);
        // Fills both fields with 00 before anything is typed.
        showValues();
    }

    /** Hours and minutes (1) is the only layout of the fields offered. */
    public void setTimeUnits(int timeUnits) {
    }

    public void setMaxHours(int maxHours) {
        mMaxValues[UNIT_HOURS] = maxHours;
    }

    public void setMaxMinutes(int maxMinutes) {
        mMaxValues[UNIT_MINUTES] = maxMinutes;
    }

    public long getDuration() {
        // Hours times 60 plus minutes, then times 60000; the 60L keeps the sum in long arithmetic,
        // e.g. 1:30 gives 90 minutes, 5400000 ms.
        return (mValues[UNIT_HOURS] * 60L + mValues[UNIT_MINUTES]) * 60_000L;
    }

    /** Shows [duration] and tells the duration listener. */
    public void setDuration(long duration) {
        // Whole minutes only; leftover seconds are dropped and minutes past the hour go to the
        // minutes field, e.g. 5430000 ms is 90 minutes, shown as 01:30.
        long minutes = duration / 60_000L;
        mValues[UNIT_HOURS] = (int) (minutes / 60);
        mValues[UNIT_MINUTES] = (int) (minutes % 60);
        showValues();
        notifyDuration();
    }

    public void setOnDurationChangeListener(OnDurationChangedListener listener) {
        mDurationListener = listener;
    }

    public void setOnPadChangeListener(OnPadChangedListener listener) {
        mPadListener = listener;
    }

    private void selectField(int field) {
        mSelectedField = field;
        showValues();
        // The field highlight changes whether or not a pad listener is set.
        if (mPadListener == null) return;
        if (field < 0) mPadListener.onPadDisabled();
        else mPadListener.onPadEnabled();
    }

    private void onKey(String key) {
        // Reported for every key, even when no field is selected.
        if (mPadListener != null) mPadListener.onPadClicked();
        if (mSelectedField < 0) return;
        // C gives 0; a digit turns the old ones digit into tens, e.g. 05 then 7 gives 57, and 57
        // then 3 gives 73.
        int value = "C".equals(key) ? 0 : (mValues[mSelectedField] % 10) * 10 + Integer.parseInt(key);
        // A refused value leaves the field as it was, e.g. minutes 57 then 3 makes 73, above 59,
        // so 57 stays and onInvalidValue(1, 59) is called.
        if (value > mMaxValues[mSelectedField]) {
            if (mPadListener != null) mPadListener.onInvalidValue(mSelectedField, mMaxValues[mSelectedField]);
            return;
        }
        mValues[mSelectedField] = value;
        showValues();
        notifyDuration();
    }

    private void notifyDuration() {
        if (mDurationListener != null) mDurationListener.onDurationChanged(this, getDuration());
    }

    private void showValues() {
        for (int unit = UNIT_HOURS; unit <= UNIT_MINUTES; unit++) {
            // Locale.ROOT keeps ASCII digits whatever the device locale; the selected field is
            // opaque and the other dimmed.
            mFields[unit].setText(String.format(Locale.ROOT, "%02d", mValues[unit]));
            mFields[unit].setAlpha(mSelectedField == unit ? 1f : 0.6f);
        }
    }
}
