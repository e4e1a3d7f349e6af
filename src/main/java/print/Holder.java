package print;

/**
 * A small holder the print screen hands on: the kind it was built for, the object it was built
 * with (the screen that owns the print job, for PrintWebViewClient) and a value slot (an answer's
 * printed text).
 */
public final class Holder {
    public final int kind;
    public final Object target;
    public Object value;

    public Holder(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
