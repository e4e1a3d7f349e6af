package print;

import java.util.ArrayList;

/**
 * One section of a printed event report: the subform's title and its fields in form order. A null
 * entry in fields stands for a field position with nothing to print.
 */
public final class PrintSubForm {
    public String title;
    public ArrayList<PrintField> fields;
}
