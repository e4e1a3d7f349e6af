/*
 * Deprecated, empty subclass of RevealLayout that adds no behaviour.
 */
package app.compat3;

import ui.reveal.RevealLayout;

@Deprecated
public final class LegacyCompatLayout extends RevealLayout {
}
