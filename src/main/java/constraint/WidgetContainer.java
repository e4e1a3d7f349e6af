package constraint;

import java.util.ArrayList;

import constraint.e_2;

/**
 * A widget that owns a list of child widgets.
 */
public class WidgetContainer extends e_2 {
    public ArrayList<e_2> children = new ArrayList<>();

    public WidgetContainer() {
    }

    @Override
    public void C() {
        // Children are dropped before the base reset runs.
        this.children.clear();
        super.C();
    }

    @Override
    public final void F(M1.b_2 fieldValue) {
        // Applies fieldValue to this widget first, then to each child in order.
        super.F(fieldValue);
        int size = this.children.size();
        for (int i = 0; i < size; i++) {
            this.children.get(i).F(fieldValue);
        }
    }

    /**
     * Only recurses into nested containers; other children and this widget are left unchanged.
     */
    public void resetChildren() {
        if (this.children != null) {
            int size = this.children.size();
            for (int i = 0; i < size; i++) {
                e_2 child = this.children.get(i);
                if (child instanceof WidgetContainer) {
                    ((WidgetContainer) child).resetChildren();
                }
            }
        }
    }
}
