package app.model3;

/**
 * Carrying domain object.<br>
 * This implementation doesn't use getters or setters and has its members public accessible.
 */
public final class ToggleState
{
    /**
     * Both flags start false on a new instance.
     */
    public boolean              selected;
    public boolean              expanded;

}
