/*
 * Declares an empty subclass of HexDump that adds no members.
 */
package app.text;

import common.HexDump;

public class StringHelperBase extends HexDump {}
