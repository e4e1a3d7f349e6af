/*
 * Enumerates assistive-device values, with None as the explicit absence.
 */
package app.model;

public enum AssistiveDevice {
    None,
    Glasses,
    ArtificialLimb
}
