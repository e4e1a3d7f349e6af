/*
 * A constraint widget that holds a list of child widgets. C empties the list before running the
 * superclass's C, F passes its Cache argument to itself and then to each child, and resetChildren
 * descends recursively into nested WidgetContainer children.
 */
package constraint;

import java.util.ArrayList;

import androidx.constraintlayout.solver.widgets.ConstraintWidget;

public class WidgetContainer extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    public WidgetContainer() {
    }

    @Override
    public void C() {
        this.children.clear();
        super.C();
    }

    @Override
    public final void F(androidx.constraintlayout.solver.Cache fieldValue) {
        super.F(fieldValue);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            // The size is read once before the loop, so a child added during the pass is not
            // visited.
            this.children.get(i).F(fieldValue);
        }
    }

    public void resetChildren() {
        if (this.children != null) {
            int size = this.children.size();
            for (int i = 0; i < size; i++) {
                ConstraintWidget child = this.children.get(i);
                if (child instanceof WidgetContainer) {
                    ((WidgetContainer) child).resetChildren();
                }
            }
        }
    }
}
