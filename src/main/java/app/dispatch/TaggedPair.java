package app.dispatch;

/**
 * Two values held together; the kind tells what they are: 2 a patrol's start and end dates,
 * 4 an officer's post id and post name.
 */
public final class TaggedPair {
    public final int kind;
    public Object first;
    public Object second;

    public TaggedPair(int kind) {
        this.kind = kind;
    }
}
