/*
 * A constraint widget with a single anchor, L for orientation 0 or K for orientation 1. The
 * constructor and setOrientation make that anchor T's only entry and fill every slot of S with it.
 * b adds solver terms from the first set placement mode: a fixed position given through
 * setGuidePosition, then a begin offset, an end offset or a percent. It reads the TOP and BOTTOM
 * anchors of W for orientation 0 and the LEFT and RIGHT ones otherwise. Q writes the value that n
 * returns for the anchor into b0 for orientation 1 or into c0 otherwise.
 */
package constraint;

import androidx.constraintlayout.solver.widgets.ConstraintAnchor;
import androidx.constraintlayout.solver.widgets.ConstraintWidget;
import androidx.constraintlayout.solver.widgets.ConstraintWidgetContainer;

public final class Guideline extends ConstraintWidget {
    /**
     * Set by setGuidePosition and cleared once b has used the fixed position; A and B both return
     * it.
     */
    public boolean dirty;
    /**
     * The value -1 marks each of these three modes as unset, and b tests them in the order begin,
     * end, percent.
     */
    public float guidePercent = -1.0f;
    public int guideBegin = -1;
    public int guideEnd = -1;
    /**
     * Starts as L, which matches the default orientation 0; setOrientation switches it.
     */
    public ConstraintAnchor anchor = this.L;
    /**
     * For orientation 0, i answers only TOP and BOTTOM; for 1, it answers only LEFT and RIGHT.
     */
    public int orientation = 0;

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
    public final void Q(androidx.constraintlayout.solver.LinearSystem linearSystem, boolean flag) {
        // Without W, Q writes nothing.
        if (this.W == null) {
        } else {
            int position = androidx.constraintlayout.solver.LinearSystem.n(this.anchor);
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
    public final void b(androidx.constraintlayout.solver.LinearSystem linearSystem, boolean flag) {
        // 1 when the parent wraps its content along the guideline's axis, else 0
        int widthWraps;
        int wraps;
        ConstraintWidget parentWidget = (ConstraintWidgetContainer) this.W;
        if (parentWidget == null) {
            return;
        }
        ConstraintAnchor beginAnchor = parentWidget.i(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor endAnchor = parentWidget.i(ConstraintAnchor.Type.RIGHT);
        // WRAP_CONTENT in V[0] of W sets widthWraps; orientation 0 checks V[1] instead below.
        if (this.W == null || this.W.V[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT) {
            widthWraps = 0;
        } else {
            widthWraps = 1;
        }
        // Orientation 0 switches to the TOP and BOTTOM anchors of W and uses the V[1] check; any
        // other orientation keeps LEFT and RIGHT and uses widthWraps.
        if (this.orientation == 0) {
            beginAnchor = parentWidget.i(ConstraintAnchor.Type.TOP);
            endAnchor = parentWidget.i(ConstraintAnchor.Type.BOTTOM);
            if (this.W == null || this.W.V[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT) {
                wraps = 0;
            } else {
                wraps = 1;
            }
        } else {
            wraps = widthWraps;
        }
        // A fixed position from setGuidePosition wins when the anchor's c flag is set. Clearing
        // dirty afterwards means later calls fall through to the offset or percent modes.
        if (this.dirty && this.anchor.c) {
            androidx.constraintlayout.solver.SolverVariable guideVariable = linearSystem.k(this.anchor);
            linearSystem.d(guideVariable, this.anchor.d());
            if (this.guideBegin != -1) {
                if (wraps != 0) {
                    linearSystem.f(linearSystem.k(endAnchor), guideVariable, 0, 5);
                }
            } else if (this.guideEnd != -1 && wraps != 0) {
                androidx.constraintlayout.solver.SolverVariable endVariable = linearSystem.k(endAnchor);
                linearSystem.f(guideVariable, linearSystem.k(beginAnchor), 0, 5);
                linearSystem.f(endVariable, guideVariable, 0, 5);
            }
            this.dirty = false;
        } else if (this.guideBegin != -1) {
            androidx.constraintlayout.solver.SolverVariable guideVariable = linearSystem.k(this.anchor);
            linearSystem.e(guideVariable, linearSystem.k(beginAnchor), this.guideBegin, 8);
            if (wraps != 0) {
                linearSystem.f(linearSystem.k(endAnchor), guideVariable, 0, 5);
            }
        } else if (this.guideEnd != -1) {
            androidx.constraintlayout.solver.SolverVariable guideVariable = linearSystem.k(this.anchor);
            androidx.constraintlayout.solver.SolverVariable endVariable = linearSystem.k(endAnchor);
            // The end offset is negated; for example, guideEnd 16 passes -16 together with the end
            // anchor's variable.
            linearSystem.e(guideVariable, endVariable, -this.guideEnd, 8);
            if (wraps != 0) {
                linearSystem.f(guideVariable, linearSystem.k(beginAnchor), 0, 5);
                linearSystem.f(endVariable, guideVariable, 0, 5);
            }
        } else if (this.guidePercent != -1.0f) {
            androidx.constraintlayout.solver.SolverVariable guideVariable = linearSystem.k(this.anchor);
            androidx.constraintlayout.solver.SolverVariable endVariable = linearSystem.k(endAnchor);
            // Only the end anchor's variable enters this row; unlike the offset modes, the begin
            // anchor is not referenced.
            float percent = this.guidePercent;
            // row: percent * end - guide
            androidx.constraintlayout.solver.ArrayRow row = linearSystem.l();
            row.d.h(guideVariable, -1.0f);
            row.d.h(endVariable, percent);
            linearSystem.c(row);
        }
    }

    @Override
    public final ConstraintAnchor i(ConstraintAnchor.Type type) {
        switch (type) {
            case LEFT:
            case RIGHT:
                // Only the side pair that matches the orientation returns the anchor; the other
                // axis, and any other type, gives null.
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

    /**
     * Stores the position in the anchor through l and sets dirty, so the next call to b uses this
     * fixed position once.
     */
    public final void setGuidePosition(int position) {
        this.anchor.l(position);
        this.dirty = true;
    }

    public final void setOrientation(int newOrientation) {
        // An unchanged orientation returns early, so T and S are rebuilt only on a real change.
        if (this.orientation != newOrientation) {
            this.orientation = newOrientation;
            this.T.clear();
            // Orientation 1 takes K and any other value takes L, matching the constructor's choice
            // for 0.
            this.anchor = this.orientation == 1 ? this.K : this.L;
            this.T.add(this.anchor);
            int length = this.S.length;
            for (int i = 0; i < length; i++) {
                this.S[i] = this.anchor;
            }
        }
    }
}
