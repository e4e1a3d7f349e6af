package com.nortedor.mpost.ui2.recyclerview;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds adapter items from a data source when invoked as a Callable. T is the source type and V
 * the item type.
 */
public abstract class CreateListItemsTask<T, V extends ListItem> implements Callable<List<V>> {

    @Override
    public List<V> call() {
        // onListFinished receives the same list instance that call() returns, so changes made
        // there reach the caller.
        List<V> listItems = getItems();
        onListFinished(listItems);
        return listItems;
    }

    /**
     * Method to override to use after the list has been generated.
     * @param listItems The list of list items.
     */
    protected void onListFinished(List<V> listItems) { /*Override to use.*/ }

    /**
     * Method to implement, must return the list of data source items to be converted.
     * @return A list of data source items.
     */
    protected abstract List<T> getDataSource();

    /**
     * Method that converts the data source item into the correct list item to be used by the
     * corresponding view holder.
     * @param item The data source item to be converted.
     * @return The converted item, or null to skip it.
     */
    protected abstract V getItem(T item);

    private List<V> getItems(){
        List<V> items = new ArrayList<>();
        List<T> dataSource = getDataSource();
        int dataSize = dataSource.size();

        for (int i = 0; i < dataSize; i++){
            V item = getItem(dataSource.get(i));
            // A null from getItem drops that entry, so the result can be shorter than the source.
            // An empty source gives an empty list.
            if (item != null) {
                items.add(item);
            }
        }

        return items;
    }

}
