/*
 * Maps an event priority code to a text color and to an edge drawable resource. LOW, MEDIUM and
 * HIGH each have their own color and gradient, while NONE and any other code share one fallback:
 * black text and the log-entry row gradient. Both methods switch on the same constants, so a new
 * priority level needs a case in each.
 */
package com.nortedor.mview.business;

import android.graphics.Color;

import com.nortedor.mview.R;

public class EventPriority
{
    //region -- Attributes --

    public static final int NONE = -1;

    public static final int LOW = 0;
    public static final int MEDIUM = 1;
    public static final int HIGH = 2;

    /**
     * The colors are parsed once, when the class is initialized, so each call returns a stored
     * int.
     */
    private static final int COLOR_PRIORITY_LOW = Color.parseColor("#7aba27");
    private static final int COLOR_PRIORITY_MEDIUM = Color.parseColor("#ee963f");
    private static final int COLOR_PRIORITY_HIGH = Color.parseColor("#d12f2d");

    //endregion

    //region -- Methods --

    public static int getPriorityTextColor(int priority)
    {
        int color;

        switch (priority)
        {
            case LOW:
                color = COLOR_PRIORITY_LOW;
                break;
            case MEDIUM:
                color = COLOR_PRIORITY_MEDIUM;
                break;
            case HIGH:
                color = COLOR_PRIORITY_HIGH;
                break;
            // NONE sits beside default, so -1 and unlisted codes such as 3 or 42 all get black.
            case NONE:
            default:
                color = Color.BLACK;
                break;
        }

        return color;
    }

    public static int getPriorityEdgeResourceID(int priority)
    {
        int resourceId;

        switch (priority)
        {
            case LOW:
                resourceId = R.drawable.gradient_priority_low;
                break;
            case MEDIUM:
                resourceId = R.drawable.gradient_priority_medium;
                break;
            case HIGH:
                resourceId = R.drawable.gradient_priority_high;
                break;
            // As with the color, -1 and any code outside 0..2 fall back to the plain log-entry
            // gradient.
            case NONE:
            default:
                resourceId = R.drawable.gradient_log_list_row_logentry;
                break;
        }

        return resourceId;
    }

    //endregion

    //region -- Constructors --

    private EventPriority()
    {
    }

    //endregion
}
