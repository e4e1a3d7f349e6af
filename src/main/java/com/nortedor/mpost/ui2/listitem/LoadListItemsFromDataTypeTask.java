/*
 * Builds the row models for a list as a Callable. call turns each data item into a row through
 * getItem and drops null results. It puts an optional header first and an optional footer last,
 * then passes the finished list to onListFinished before returning it.
 */
package com.nortedor.mpost.ui2.listitem;

import com.nortedor.mpost.ui2.listitem.base.ListItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class LoadListItemsFromDataTypeTask<T, V extends ListItemModel> implements Callable<List<V>> {

    @Override
    public List<V> call() {
        List<V> items = getItems();
        onListFinished(items);
        return items;
    }

    protected void onListFinished(List<V> items) { }

    private List<V> getItems() {
        List<V> items = new ArrayList<>();
        List<T> dataSource = this.getDataSource();

        V header = this.getHeader();
        if(header != null) {
            items.add(header);
        }

        // The data source is iterated directly, so it must be a list; an empty one yields only the
        // header and footer, if any.
        for(T dataItem : dataSource) {
            V item = getItem(dataItem);
            if(item != null) {
                items.add(item);
            }
        }

        V footer = this.getFooter();
        if(footer != null) {
            items.add(footer);
        }

        return items;
    }

    protected V getHeader() {
        return null;
    }

    protected V getFooter() {
        return null;
    }

    protected abstract List<T> getDataSource();

    protected abstract V getItem(T dataItem);
}
