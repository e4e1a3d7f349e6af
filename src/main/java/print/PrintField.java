package print;

/**
 * One printed field of a report section: its label and, when the occurrence has an answer, the
 * holder of the answer's printed text.
 */
public final class PrintField {
    public String label;
    public Holder value;
}
