/*
 * Layout view that takes on the material circular-reveal widget interface. actualDraw draws
 * through the inherited draw path, and d() reports the inherited opacity.
 */
package ui.reveal;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;

import ui.base.BaseView;

public class RevealLayout extends BaseView implements CircularRevealWidget {
    @Override
    public final void actualDraw(Canvas canvas) {
        // The super call reaches BaseView's draw directly, so no draw override in this class or
        // its subclasses runs here.
        super.draw(canvas);
    }

    @Override
    public final void b() {
        throw null;
    }

    @Override
    public final void c() {
        throw null;
    }

    @Override
    public final boolean d() {
        // Reports BaseView's opacity unchanged.
        return super.isOpaque();
    }

    public Drawable getCircularRevealOverlayDrawable() {
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        throw null;
    }

    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        throw null;
    }

    @Override
    public void setCircularRevealOverlayDrawable(Drawable drawable) {
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(int color) {
        throw null;
    }

    @Override
    public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
        throw null;
    }
}
