/*
 * Declares one check: whether a given code is permitted.
 */
package app.sync;

public interface RightChecker
{
   boolean isAllowed(String code);
}
