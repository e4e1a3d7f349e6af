/*
 * Distinguishes events from incidents; ordinals follow declaration order.
 */
package app.model2;

public enum ItemKind {
    Event,
    Incident;
}
