/*
 * An ImageButton that records the visibility callers last asked for, apart from the visibility
 * actually shown. Public setVisibility calls are recorded. setVisibilityInternal with userSet
 * false changes what is shown without touching the record, so code can hide the button for a while
 * and later restore getUserSetVisibility().
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

@SuppressLint("AppCompatCustomView")
public class VisibilityImageButton extends ImageButton {

    //------------------------------------------------------------------------------------------------------------------------

    public VisibilityImageButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The userSetVisibility initializer runs after this call returns, so it starts from the
        // visibility the attributes set.
        super(context, attributeSet, defStyleAttr);
    }

    //------------------------------------------------------------------------------------------------------------------------

    public int userSetVisibility = getVisibility();

    //------------------------------------------------------------------------------------------------------------------------

    public VisibilityImageButton(Context context, AttributeSet attributeSet) {
        // Passes 0, meaning no default style attribute.
        this(context, attributeSet, Defaults.DEFAULT);
    }

    //------------------------------------------------------------------------------------------------------------------------

    public final void setVisibilityInternal(int visibility, boolean userSet) {
        super.setVisibility(visibility);
        if (userSet) this.userSetVisibility = visibility;
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public void setVisibility(int visibility) {
        setVisibilityInternal(visibility, true);
    }

}
