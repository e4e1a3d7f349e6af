/*
 * Two-value enumeration of gender, Male and Female, with no other state.
 */
package app.model6;

public enum Gender {
	Male, Female;
}
