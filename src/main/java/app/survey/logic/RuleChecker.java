/*
 * Rule contract: an event pass check for a role, and a form validity check.
 */
package app.survey.logic;

import app.model2.EventState;
import app.model2.SectionEntry;

public interface RuleChecker {

    boolean isAllowed(EventState state, String roleId);
    Validity checkValidity(SectionEntry sectionEntry);
}
