/*
 * Iterates over a given array in index order; position is the index of the next element, and
 * remove always throws.
 */
package u3;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator<T> implements Iterator<T> {
    public final T[] items;
    public int position;

    public ArrayIterator(T[] items) {
        this.items = items;
    }

    public final boolean hasNext() {
        return this.position < this.items.length;
    }

    public final T next() {
        T[] iArr = this.items;
        int i = this.position;
        this.position = i + 1;

        try {
            return iArr[i];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // Undoes the advance, so a failed next leaves position unchanged.
            this.position--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
