package app.model3;

import java.util.ArrayList;

/**
 * One sub-form of a logbook event: its name and its fields, in the order the server sent them.
 */
public final class FormSheet {
    public String name;
    public ArrayList<FieldRecord> fields;
}
