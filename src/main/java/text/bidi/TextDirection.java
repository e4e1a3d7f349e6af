package text.bidi;

/**
 * Holds the shared direction heuristics. Each one is fixed at construction and holds no per-call
 * state, so the static instances can be shared.
 */
public final class TextDirection {
    /**
     * Always decides that the direction is left to right.
     */
    public static final ConstantHeuristic LTR = new ConstantHeuristic(null, false);

    /**
     * Always decides that the direction is right to left.
     */
    public static final ConstantHeuristic RTL = new ConstantHeuristic(null, true);

    /**
     * Determines the direction based on the first strong directional character, including bidi control chars.
     * If no strong directional character is found, returns LTR
     */
    public static final ConstantHeuristic FIRST_STRONG_LTR =
            new ConstantHeuristic(FirstStrongAlgorithm.INSTANCE, false);

    /**
     * Determines the direction based on the first strong directional character, including bidi control chars.
     * If no strong directional character is found, returns RTL
     */
    public static final ConstantHeuristic FIRST_STRONG_RTL =
            new ConstantHeuristic(FirstStrongAlgorithm.INSTANCE, true);

    /**
     * A null algorithm means no text is examined: isRtlText then always returns
     * defaultDirection().
     */
    public abstract static class DirectionHeuristicBase implements TextDirectionHeuristic {
        public final DirectionAlgorithm algorithm;
        public DirectionHeuristicBase(DirectionAlgorithm algorithm) {
            super();
            this.algorithm = algorithm;
        }

        /**
         * Returns true for right to left. start is passed to the algorithm as the count of leading
         * chars to scan, so it must lie in 0..text.length(). A null text or an out-of-range start
         * throws IllegalArgumentException.
         */
        public final boolean isRtlText(CharSequence text, int start) {
            if (text == null || start < 0 || text.length() - start < 0) {
                throw new IllegalArgumentException();
            }
            if (algorithm == null) {
                return defaultDirection();
            }
            // Any result other than 0 or 1 counts as "no strong character" and falls back to the
            // default.
            switch (algorithm.directionalityOf(text, start)) {
                case 0: // strong right to left
                    return true;
                case 1: // strong left to right
                    return false;
                default: // no strong directional character found
                    return defaultDirection();
            }
        }

        public abstract boolean defaultDirection();

    }

    /**
     * The fallback direction is fixed at construction and is used when the algorithm is null or
     * finds nothing strong.
     */
    public static final class ConstantHeuristic extends DirectionHeuristicBase {

        public final boolean result;

        public ConstantHeuristic(DirectionAlgorithm algorithm, boolean result) {
            super(algorithm);
            this.result = result;
        }

        @Override
        public final boolean defaultDirection() {
            return this.result;
        }
    }

    /**
     * Decides the direction of a piece of text.
     */
    public interface DirectionAlgorithm {
        /**
         * @param text The text to analyze
         * @param pos Number of characters to look at from the start of the text
         * @return 0 for right to left, 1 for left to right, 2 when unknown
         */
        int directionalityOf(CharSequence text, int pos);
    }

    /**
     * Computes the text direction based on the first strong directional codepoint.
     *
     */
    public static final class FirstStrongAlgorithm implements DirectionAlgorithm {
        public static final FirstStrongAlgorithm INSTANCE = new FirstStrongAlgorithm();
        @Override
        public final int directionalityOf(CharSequence text, int pos) {
            // Stays 2 if pos is 0 or only weak or neutral chars are seen. For "123abc" with pos 6,
            // the digits give 2 and 'a' gives 1.
            int result = 2;
            // Keep searching until we find something strongly directional.
            for (int i = 0;i < pos && result == 2;i++) {
                // Chars are classified one at a time as UTF-16 units, not as code points.
                result = compare(Character.getDirectionality(text.charAt(i)));
            }
            return result;
        }

        // Maps a character's directionality to 0 (right to left), 1 (left to right) or 2 (unknown)
        private int compare(int dir) {
            // Embedding and override controls count as strong, so a leading LRE or RLO decides the
            // result. Numbers, separators and neutrals all map to 2.
            switch (dir) {
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                    return 1;

                case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                    return 0;

                default:
                    return 2;
            }
        }
    }
}
