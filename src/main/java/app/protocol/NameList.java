package app.protocol;

import java.util.ArrayList;

/**
 * The channel names whose members are asked for (push-to-talk command 8).
 */
public final class NameList {
    public ArrayList<String> names;

    /**
     * The argument is not used; names is set afterwards.
     */
    public NameList(int capacity) {
    }
}
