package app.sync;

/**
 * Supplies one label string; content and nulls depend on implementations.
 */
public interface LabelProvider
{
   String getLabel3();
}
