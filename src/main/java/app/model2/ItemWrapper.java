/*
 * Pairs one conditional post-order row with two slots, customItem and valueSource, that start null
 * and are left for callers to fill.
 */
package app.model2;

import app.model4.EventFieldConditionalPostOrder;
import app.survey.logic.RuleChecker;

public final class ItemWrapper {
    public InstructionEntity customItem;
    public final EventFieldConditionalPostOrder row;
    public RuleChecker valueSource;

    public ItemWrapper(EventFieldConditionalPostOrder row) {
        this.row = row;
    }
}
