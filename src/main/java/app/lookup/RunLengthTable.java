/*
 * Matches measured bar and space widths against the PDF417 codeword patterns. The static block
 * splits each entry of PDF417Common.SYMBOL_TABLE into its eight runs, stores each run as a
 * fraction of 17 modules in table, and files the symbol index in a trie keyed by run length.
 * findNearest resamples a measurement to 17 modules with redistribute, walks the trie over nearby
 * run lengths, and returns the pattern whose stored fractions are closest to the measured ones.
 */
package app.lookup;

import com.google.zxing.pdf417.PDF417Common;

public final class RunLengthTable {

    public static final float[][] table = new float[2787][8];
    public static final TrieNode root = new TrieNode();

    static {

        // Reused for every symbol; each pass overwrites all eight entries.
        final int[] groupLengths = new int[8];

        // split each symbol pattern into its 8 runs of equal bits, last run first
        for (int i = 0; i < 2787; i++) {
            int value = PDF417Common.SYMBOL_TABLE[i];

            int previousBit = value & 1;

            for (int j = 0; j < groupLengths.length; j++) {
                int run = 0;
                int bit;
                // Bits are read from the low end, so the first run found is written to index 7 and
                // the last to index 0.
                while ((bit = value & 1) == previousBit) {
                    run++;
                    value >>= 1;
                }

                groupLengths[groupLengths.length - (j + 1)] = run;

                table[i][groupLengths.length - (j + 1)] = run / 17f;

                previousBit = bit;
            }

            // index the pattern by its run lengths
            TrieNode currentNode = root;
            for (int group : groupLengths) {
                // Trie slots are run length minus one, so six children cover runs of 1 to 6
                // modules.
                group -= 1;

                if (currentNode.children == null) currentNode.children = new TrieNode[6];

                TrieNode child = currentNode.children[group];
                if (child == null) {
                    child = new TrieNode();
                    currentNode.children[group] = child;
                }

                currentNode = child;
            }
            currentNode.value = i;
        }

    }

    public static int findNearest(int[] sourceGroupLengths, int width) {
        int[] groupLengths = redistribute(sourceGroupLengths, width);

        float[] proportions = new float[8];
        // The fractions come from the lengths before resampling; at a width of 1 or less they stay
        // zero.
        for (int i = 0; i < 8 && width > 1; i++) {
            proportions[i] = sourceGroupLengths[i] / (float) width;
        }

        float minDistance = Float.MAX_VALUE;
        int nearest = -1;

        if (root == null || root.children == null) {
            return nearest;
        }

        // at every level try the measured run length and the two shorter ones
        int centerLength1 = groupLengths[0];
        // Because slots are length minus one, j from c-2 to c covers run lengths c-1, c and c+1: a
        // measured run of 3 tries slots 1, 2 and 3, that is, lengths 2, 3 and 4.
        for (int j1 = centerLength1 - 2; j1 <= centerLength1; j1++) {
            TrieNode n1 = j1 >= 0 && j1 < 6 ? root.children[j1] : null;

            if (n1 == null || n1.children == null) continue;
            int centerLength2 = groupLengths[1];
            for (int j2 = centerLength2 - 2; j2 <= centerLength2; j2++) {
                TrieNode n2 = j2 >= 0 && j2 < 6 ? n1.children[j2] : null;

                if (n2 == null || n2.children == null) continue;
                int centerLength3 = groupLengths[2];
                for (int j3 = centerLength3 - 2; j3 <= centerLength3; j3++) {
                    TrieNode n3 = j3 >= 0 && j3 < 6 ? n2.children[j3] : null;

                    if (n3 == null || n3.children == null) continue;
                    int centerLength4 = groupLengths[3];
                    for (int j4 = centerLength4 - 2; j4 <= centerLength4; j4++) {
                        TrieNode n4 = j4 >= 0 && j4 < 6 ? n3.children[j4] : null;

                        if (n4 == null || n4.children == null) continue;
                        int centerLength5 = groupLengths[4];
                        for (int j5 = centerLength5 - 2; j5 <= centerLength5; j5++) {
                            TrieNode n5 = j5 >= 0 && j5 < 6 ? n4.children[j5] : null;

                            if (n5 == null || n5.children == null) continue;
                            int centerLength6 = groupLengths[5];
                            for (int j6 = centerLength6 - 2; j6 <= centerLength6; j6++) {
                                TrieNode n6 = j6 >= 0 && j6 < 6 ? n5.children[j6] : null;

                                if (n6 == null || n6.children == null) continue;
                                int centerLength7 = groupLengths[6];
                                for (int j7 = centerLength7 - 2; j7 <= centerLength7; j7++) {
                                    TrieNode n7 = j7 >= 0 && j7 < 6 ? n6.children[j7] : null;

                                    if (n7 == null || n7.children == null) continue;
                                    int centerLength8 = groupLengths[7];
                                    for (int j8 = centerLength8 - 2; j8 <= centerLength8; j8++) {
                                        TrieNode n8 = j8 >= 0 && j8 < 6 ? n7.children[j8] : null;

                                        if (n8 == null || n8.value < 0) continue;

                                        float[] possibleText = table[n8.value];
                                        float currentDistance = 0;
                                        // This is the sum of squared fraction differences,
                                        // abandoned once it reaches the best distance so far.
                                        for (int i = 0; i < 8; i++) {
                                            float difference = Math.abs(possibleText[i] - proportions[i]);
                                            currentDistance += difference * difference;
                                            if (currentDistance >= minDistance) {
                                                break;
                                            }
                                        }

                                        // Strict comparison keeps the first candidate on ties. The
                                        // result is the bit pattern from SYMBOL_TABLE, not its
                                        // index, or -1 when no path matched.
                                        if (currentDistance < minDistance) {
                                            minDistance = currentDistance;
                                            nearest = PDF417Common.SYMBOL_TABLE[n8.value];
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return nearest;
    }

    // resamples the measured run lengths onto 17 modules
    public static int[] redistribute(int[] groupLengths, int width) {
        // Width 17 returns the caller's array itself.
        if (width == 17) return groupLengths;

        int[] newGroupLengths = new int[8];

        // Takes one sample per module, starting half a module in, and a sample at or past the end
        // of the current run moves on to the next run. At width 34 a first run of 4 gets samples
        // at 1 and 3; the sample at 5 passes 4, so that run becomes 2 modules.
        float proportion = width / 17f;
        float accumulator = proportion / 2;

        for (int i = 0, j = 0, s = 0; i < 17; i++) {
            int sum = groupLengths[j] + s;

            if (sum <= accumulator) {
                j++;
                s = sum;
            }
            newGroupLengths[j]++;

            accumulator += proportion;
        }

        return newGroupLengths;
    }

    public static final class TrieNode {
        /**
         * Stays -1 unless a full eight-run path ends here; findNearest skips such nodes.
         */
        public int value = -1;
        public TrieNode[] children;
    }

}
