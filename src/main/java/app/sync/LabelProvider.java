package app.sync;

/**
 * Supplies a record key; content and nulls depend on implementations.
 */
public interface LabelProvider
{
   String getRecordKey();
}
