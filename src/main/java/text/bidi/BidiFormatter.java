/*
 * Wraps text for display in a paragraph of known direction, using Unicode bidi marks and
 * embeddings. Two scanners walk the chars with DirectionalityScanner while tracking embedding
 * depth, to find the direction at the start and at the end of the text. Each returns 1 for
 * right-to-left, -1 for left-to-right and 0 when undecided. unicodeWrap combines these results
 * with the formatter's context.
 */
package text.bidi;

import android.text.SpannableStringBuilder;

public final class BidiFormatter {

    public static final String LRM_STRING = Character.toString('\u200E');
    public static final String RLM_STRING = Character.toString('\u200F');

    public static final BidiFormatter LTR = new BidiFormatter(false);
    public static final BidiFormatter RTL = new BidiFormatter(true);

    public final boolean isRtl;
    public final int flags;
    public final TextDirectionHeuristic heuristic;

    public BidiFormatter(boolean isRtlContext) {
        this.heuristic = TextDirection.FIRST_STRONG_LTR;
        // flags is fixed at 2 and final, so the leading-mark step in unicodeWrap always runs.
        this.flags = 2;
        this.isRtl = isRtlContext;
    }

    /**
     * Empty text returns 0 because the loop never runs.
     */
    public static int getEntryDirection(CharSequence str) {
        DirectionalityScanner scanner = new DirectionalityScanner(str);
        scanner.index = 0;
        int balance = 0;
        int state = 0;
        int result = 0;

        while (true) {
            if (scanner.index >= scanner.length) break;
            if (state != 0) break;
            byte dir;
            scanner.lastChar = scanner.text.charAt(scanner.index);
            // A high surrogate is read as a full code point and skips both chars; an unpaired one
            // has a char count of 1.
            if (Character.isHighSurrogate(scanner.lastChar)) {
                int codePoint = Character.codePointAt(scanner.text, scanner.index);
                scanner.index += Character.charCount(codePoint);
                dir = Character.getDirectionality(codePoint);
            } else {
                ++scanner.index;
                dir = scanner.lastChar < '\u0700' ? DirectionalityScanner.DIRECTIONALITY[scanner.lastChar] : Character.getDirectionality(scanner.lastChar);
            }
            switch (dir) {
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    // A strong char outside any embedding decides at once; inside one it falls
                    // through and sets state to the current depth.
                    if (balance == 0) return 1;
                    break;

                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    if (balance == 0) return -1;
                    break;

                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    balance++;
                    // Each embedding or override raises the depth and records its direction in
                    // result, which the next PDF clears.
                    result = 1;
                    continue;

                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    balance++;
                    result = -1;
                    continue;

                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    balance--;
                    result = 0;
                    continue;

                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                    continue;

                default:
                    break;
            }

            // Embedding level of the first character that is not a control character.
            state = balance;
        }

        // State 0 means no strong char was found at the top level and nothing sat inside an
        // embedding, e.g. text of only spaces and digits.
        if (state == 0) {
            return 0;
        }

        // A nonzero result is the direction of the most recent initiator not yet popped when the
        // first content char was met, e.g. RLE followed by a Latin letter returns 1.
        if (result != 0) {
            return result;
        }

        // A PDF cleared result, so the scan walks back to the initiator that opened level state:
        // for LRE, RLE, PDF, x it passes PDF (depth 2), skips RLE (depth 1) and returns -1 at LRE.
        while (scanner.index > 0) {
            switch (scanner.getBidiPreviousDirectionality()) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    if (state == balance) return -1;
                    balance--;
                    break;

                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    if (state == balance) return 1;
                    balance--;
                    break;

                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    balance++;
                    break;

                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                default:
                    break;
            }
        }

        return 0;
    }

    /**
     * Walks backward from the end. A strong char outside any embedding decides; PDFs met first
     * raise the depth, so the initiator of the last content's level decides instead, e.g. RLE, two
     * Latin letters, PDF returns 1.
     */
    public static int getExitDirection(CharSequence str) {
        DirectionalityScanner scanner = new DirectionalityScanner(str);
        scanner.index = scanner.length;

        int balance = 0;
        int state = 0;

        while (scanner.index > 0) {
            switch (scanner.getBidiPreviousDirectionality()) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                    if (balance == 0) return -1;
                    if (state == 0) state = balance;
                    continue;

                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                    if (balance == 0) return 1;
                    if (state == 0) state = balance;
                    continue;

                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    // Matching the recorded level returns this initiator's direction; any other
                    // initiator closes a deeper level.
                    if (state == balance) return -1;
                    balance--;
                    continue;

                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    if (state == balance) return 1;
                    balance--;
                    continue;

                case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                    balance++;
                    continue;

                case Character.DIRECTIONALITY_BOUNDARY_NEUTRAL:
                    continue;

                default:
                    // Neutral and weak chars also record the first depth seen, so an embedding
                    // holding only such chars still decides.
                    if (state == 0) state = balance;
                    continue;
            }
        }

        return 0;
    }

    public final SpannableStringBuilder unicodeWrap(CharSequence str) {
        if (str == null) return null;

        boolean isRtl = TextDirection.FIRST_STRONG_LTR.isRtlText(str, str.length());
        SpannableStringBuilder result = new SpannableStringBuilder();

        if ((this.flags & 2) != 0) {
            TextDirection.TextDirectionHeuristicBase heuristicForReset = isRtl ? TextDirection.RTL : TextDirection.LTR;
            boolean isRtlReset = heuristicForReset.isRtlText(str, str.length());

            // In a left-to-right context an LRM is added when the reset check or the entry scan
            // points right-to-left; in a right-to-left context an RLM is added when either points
            // left-to-right; otherwise nothing is added.
            result.append(!this.isRtl && (isRtlReset || getEntryDirection(str) == 1) ? LRM_STRING :
                    (this.isRtl && (!isRtlReset || getEntryDirection(str) == -1) ? RLM_STRING : ""));
        }

        // Text whose direction differs from the context is enclosed in RLE (for right-to-left
        // text) or LRE and closed with PDF; text that matches the context is appended as is.
        if (isRtl != this.isRtl) {
            result.append(isRtl ? '\u202B' : '\u202A');
            result.append(str);
            result.append('\u202C');
        } else {
            result.append(str);
        }

        TextDirection.TextDirectionHeuristicBase heuristicForExitReset = isRtl ? TextDirection.RTL : TextDirection.LTR;
        boolean isRtlExit = heuristicForExitReset.isRtlText(str, str.length());
        // Same rule as the leading mark, but based on the exit scan, so the mark reflects how the
        // text ends.
        result.append(!this.isRtl && (isRtlExit || getExitDirection(str) == 1) ? LRM_STRING :
                (this.isRtl && (!isRtlExit || getExitDirection(str) == -1) ? RLM_STRING : ""));

        return result;
    }

    public static final class DirectionalityScanner {

        public static final byte[] DIRECTIONALITY = new byte[1792];

        static {
            for (int codePoint = 0; codePoint < DIRECTIONALITY.length; ++codePoint) {
                DIRECTIONALITY[codePoint] = Character.getDirectionality(codePoint);
            }
        }

        public final CharSequence text;
        public final int length;
        public char lastChar;
        public int index;

        public DirectionalityScanner(CharSequence text) {
            this.text = text;
            this.length = text.length();
        }

        /**
         * Requires index > 0; steps index back over one char or a whole surrogate pair and returns
         * its directionality.
         */
        public final byte getBidiPreviousDirectionality() {
            byte dir;
            this.lastChar = text.charAt(this.index - 1);
            if (Character.isLowSurrogate(this.lastChar)) {
                int codePoint = Character.codePointBefore(this.text, this.index);
                this.index -= Character.charCount(codePoint);
                dir = Character.getDirectionality(codePoint);
            } else {
                --this.index;
                dir = this.lastChar < '\u0700' ? DIRECTIONALITY[this.lastChar] : Character.getDirectionality(this.lastChar);
            }
            return dir;
        }
    }
}
