package constraint;

import constraint.d_2;
import constraint.e_2;
import constraint.f_2;

/**
 * A guideline with a single anchor, positioned by guideBegin, guideEnd or guidePercent. A value of
 * -1 marks each of these as unset.
 */
public final class Guideline extends e_2 {
    public boolean dirty;
    public float guidePercent = -1.0f;
    public int guideBegin = -1;
    public int guideEnd = -1;
    /**
     * L matches the default orientation 0. setOrientation switches to K for orientation 1.
     */
    public d_2 anchor = this.L;
    public int orientation = 0;

    /**
     * T and every slot of S hold only the one anchor, so setOrientation must rebuild both whenever
     * the anchor changes.
     */
    public Guideline() {
        this.T.clear();
        this.T.add(this.anchor);
        int length = this.S.length;
        for (int i = 0; i < length; i++) {
            this.S[i] = this.anchor;
        }
    }

    @Override
    public final boolean A() {
        return this.dirty;
    }

    @Override
    public final boolean B() {
        return this.dirty;
    }

    @Override
    public final boolean c() {
        return true;
    }

    @Override
    public final void Q(r.c_2 linearSystem, boolean flag) {
        // With no parent W nothing is written. For orientation 1 the solved position goes to b0
        // and c0 is 0; otherwise c0 takes it and b0 is 0.
        if (this.W == null) {
        } else {
            int position = r.c_2.n(this.anchor);
            if (this.orientation == 1) {
                this.b0 = position;
                this.c0 = 0;
                L(this.W.k());
                O(0);
                return;
            }
            this.b0 = 0;
            this.c0 = position;
            O(this.W.q());
            L(0);
        }
    }

    @Override
    public final void b(r.c_2 linearSystem, boolean flag) {
        // 1 when the parent wraps its content along the guideline's axis, else 0
        int widthWraps;
        int wraps;
        e_2 parentWidget = (f_2) this.W;
        if (parentWidget == null) {
            return;
        }
        d_2 beginAnchor = parentWidget.i(d_2.a_2.LEFT);
        d_2 endAnchor = parentWidget.i(d_2.a_2.RIGHT);
        if (this.W == null || this.W.V[0] != e_2.b_2.WRAP_CONTENT) {
            widthWraps = 0;
        } else {
            widthWraps = 1;
        }
        // Orientation 0 uses the parent's TOP and BOTTOM anchors and V[1]. Orientation 1 keeps
        // LEFT and RIGHT and V[0].
        if (this.orientation == 0) {
            beginAnchor = parentWidget.i(d_2.a_2.TOP);
            endAnchor = parentWidget.i(d_2.a_2.BOTTOM);
            if (this.W == null || this.W.V[1] != e_2.b_2.WRAP_CONTENT) {
                wraps = 0;
            } else {
                wraps = 1;
            }
        } else {
            wraps = widthWraps;
        }
        // A set position wins over begin, end and percent. The guide is fixed at anchor.d(), and
        // dirty is cleared so later passes fall through to the other branches.
        if (this.dirty && this.anchor.c) {
            r.e_2 guideVariable = linearSystem.k(this.anchor);
            linearSystem.d(guideVariable, this.anchor.d());
            // guideBegin is checked before guideEnd, and guidePercent is used only when both are
            // -1.
            if (this.guideBegin != -1) {
                if (wraps != 0) {
                    linearSystem.f(linearSystem.k(endAnchor), guideVariable, 0, 5);
                }
            } else if (this.guideEnd != -1 && wraps != 0) {
                r.e_2 endVariable = linearSystem.k(endAnchor);
                linearSystem.f(guideVariable, linearSystem.k(beginAnchor), 0, 5);
                linearSystem.f(endVariable, guideVariable, 0, 5);
            }
            this.dirty = false;
        } else if (this.guideBegin != -1) {
            r.e_2 guideVariable = linearSystem.k(this.anchor);
            // The guide equals begin plus guideBegin at strength 8. The end tie at strength 5 is
            // added only when the parent wraps.
            linearSystem.e(guideVariable, linearSystem.k(beginAnchor), this.guideBegin, 8);
            if (wraps != 0) {
                linearSystem.f(linearSystem.k(endAnchor), guideVariable, 0, 5);
            }
        } else if (this.guideEnd != -1) {
            r.e_2 guideVariable = linearSystem.k(this.anchor);
            r.e_2 endVariable = linearSystem.k(endAnchor);
            // The offset is negated, so guideEnd 16 puts the guide 16 before the end anchor.
            linearSystem.e(guideVariable, endVariable, -this.guideEnd, 8);
            if (wraps != 0) {
                linearSystem.f(guideVariable, linearSystem.k(beginAnchor), 0, 5);
                linearSystem.f(endVariable, guideVariable, 0, 5);
            }
        } else if (this.guidePercent != -1.0f) {
            r.e_2 guideVariable = linearSystem.k(this.anchor);
            r.e_2 endVariable = linearSystem.k(endAnchor);
            float percent = this.guidePercent;
            // row: percent * end - guide
            r.b_2 row = linearSystem.l();
            // The begin anchor is not in the row. With percent 0.25 and end at 800, the row is
            // zero at guide 200.
            row.d.h(guideVariable, -1.0f);
            row.d.h(endVariable, percent);
            linearSystem.c(row);
        }
    }

    @Override
    public final d_2 i(d_2.a_2 type) {
        // Returns the anchor only for the sides on the guideline's axis; every other type gets
        // null.
        switch (type) {
            case LEFT:
            case RIGHT:
                if (this.orientation == 1) {
                    return this.anchor;
                }
                return null;
            case TOP:
            case BOTTOM:
                if (this.orientation == 0) {
                    return this.anchor;
                }
                return null;
            default:
                return null;
        }
    }

    public final void setGuidePosition(int position) {
        // Setting dirty makes the next b() take the fixed-position branch while anchor.c is true.
        this.anchor.l(position);
        this.dirty = true;
    }

    public final void setOrientation(int newOrientation) {
        // The same orientation returns early, leaving T and S as they are.
        if (this.orientation != newOrientation) {
            this.orientation = newOrientation;
            this.T.clear();
            this.anchor = this.orientation == 1 ? this.K : this.L;
            this.T.add(this.anchor);
            int length = this.S.length;
            for (int i = 0; i < length; i++) {
                this.S[i] = this.anchor;
            }
        }
    }
}
