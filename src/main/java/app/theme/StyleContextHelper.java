/*
 * Wraps a context in a ThemeContextWrapper when the view's attributes name a style. It then
 * applies a theme, read from the same attributes, on top of that style.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import app.actionmode.ThemeContextWrapper;

public final class StyleContextHelper
{
    public static final int[] themeAttrs = new int[]
    {
        android.R.attr.theme, 2130904197
    };
    public static final int[] styleAttrs = new int[]
    {
        2130903828
    };

    public static Context wrapContext(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes)
    {
        // Reads the style attribute, resolving through defStyleAttr and defStyleRes when the
        // attribute set doesn't give one. A result of 0 means no style was found.
        TypedArray styleAttributes = context.obtainStyledAttributes(attributeSet, styleAttrs, defStyleAttr, defStyleRes);
        int style = styleAttributes.getResourceId(0, 0);

        styleAttributes.recycle();

        // If the context is already wrapped with the same theme, skip wrapping.
        boolean alreadyWrapped = context instanceof ThemeContextWrapper && ( (ThemeContextWrapper) context ).themeResId == style;

        if ( style == 0 || alreadyWrapped )
            return context;

        ThemeContextWrapper wrapper = new ThemeContextWrapper(context, style);

        // The theme attributes are read from the original context, not from the wrapper.
        TypedArray themeAttributes = context.obtainStyledAttributes(attributeSet, themeAttrs);
        int theme = themeAttributes.getResourceId(0, 0);
        int themeStyle = themeAttributes.getResourceId(1, 0);

        themeAttributes.recycle();

        // The first theme attribute wins, and the second is used only when the first is unset. If
        // both are 0, the wrapper keeps just the style.
        if ( theme == 0 )
            theme = themeStyle;

        if ( theme != 0 )
            wrapper.getTheme().applyStyle(theme, true);

        return wrapper;
    }
}
