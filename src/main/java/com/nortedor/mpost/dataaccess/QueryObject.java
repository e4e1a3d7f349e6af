/*
 * Base for buildable objects that supply their own SQL query text.
 */
package com.nortedor.mpost.dataaccess;

public abstract class QueryObject extends BuildableObject {
    protected abstract String getQuery();
}
