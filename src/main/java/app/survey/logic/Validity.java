/*
 * Outcomes of checking a rule against a form's definition.
 */
package app.survey.logic;

public enum Validity {
    Invalid,
    PartiallyImpossible,
    Valid
}
