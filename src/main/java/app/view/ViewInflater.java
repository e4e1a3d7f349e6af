/*
 * Static helpers that each do one small step and hand back a result: inflating a layout, starting
 * an activity, reading a TextView's text, joining values into strings or builders, and loop steps
 * for list-building code. Each loop step changes a list and returns index + step, so a caller's
 * loop can take its next index from the call. The list-writing step writes the element count
 * before it returns the iterator, so the caller must then write each element in iterator order to
 * keep count and items matching. Most methods only forward to another one here, so changing a
 * target changes all of its aliases.
 */
package app.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.ByteArrayUtils;
import app.util.Pair;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Small static helpers shared by the screens, the list loops of the codecs and the sync batches:
 * inflating a row, starting a screen, reading a field's text, joining strings, and the loop steps
 * that add one entry to a list and return the next index. Callers name the same step under
 * several names; each name is kept.
 */
public final class ViewInflater {

	/**
	 * Private so no instance is made; every member is called statically.
	 */
	private ViewInflater() {
	}

	// Views and screens

	public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
		// Only the parent's context is used from parent; the view is attached to root, not to
		// parent, and only when attachToRoot is true, in which case LayoutInflater returns root
		// rather than the inflated view.
		return LayoutInflater.from(parent.getContext()).inflate(layout, root, attachToRoot);
	}

	public static View from(ViewGroup parent, int layout, ViewGroup root, boolean attachToRoot) {
		return inflate(parent, layout, root, attachToRoot);
	}

	/** Starts the screen of the given class from caller, with an Intent made on context. */
	public static void openActivity(Context caller, Context context, Class<?> screen) {
		// caller is the one that starts the screen, while context only builds the Intent, so the
		// two may be different contexts.
		caller.startActivity(new Intent(context, screen));
	}

	public static void startScreen(Context caller, Context context, Class<?> screen) {
		openActivity(caller, context, screen);
	}

	public static String readText(TextView field) {
		// getText returns a CharSequence that may carry styling; toString keeps only the
		// characters.
		return field.getText().toString();
	}

	public static String getText(TextView field) {
		return readText(field);
	}

	public static String textOf(TextView field) {
		return readText(field);
	}

	public static String getTrimmedText(TextView field) {
		// String.trim drops leading and trailing characters up to the space character, so "  ab
		// \n" gives "ab".
		return readText(field).trim();
	}

	// Strings

	public static String concat(Object first, Object second) {
		// The leading empty string makes this a string concatenation of both arguments, so
		// concat(1, 2) gives "12" and a null argument prints as "null".
		return "" + first + second;
	}

	public static String concat(Object first, Object second, Object third) {
		return "" + first + second + third;
	}

	public static String concat3(Object first, Object second, Object third) {
		return concat(first, second, third);
	}

	public static String joinParts(Object first, Object second, Object third) {
		return concat(first, second, third);
	}

	public static String join(Object first, Object second) {
		return concat(first, second);
	}

	public static String join(Object first, Object second, Object third) {
		return concat(first, second, third);
	}

	public static String append(Object text, Object suffix) {
		return concat(text, suffix);
	}

	public static String appendValue(Object text, Object suffix) {
		return concat(text, suffix);
	}

	public static String appendText(Object text, Object suffix) {
		return concat(text, suffix);
	}

	public static StringBuilder newBuilder(Object text) {
		// StringBuilder.append(Object) uses String.valueOf, so a null text appends "null" instead
		// of failing.
		return new StringBuilder().append(text);
	}

	public static StringBuilder builderOf(Object first, Object second) {
		return new StringBuilder().append(first).append(second);
	}

	public static StringBuilder concatBuilder(Object first, Object second) {
		return builderOf(first, second);
	}

	public static StringBuilder buildMessage(Object first, Object second, Object third) {
		// Returns the builder itself, so a caller can keep appending before calling toString.
		return builderOf(first, second).append(third);
	}

	// Sync batches: take the entry at index out of source into batch, return index + step

	public static <T> int fillBatch(List<T> batch, T item, List<T> source, int removeAt, int index, int step) {
		// The item is added before the removal, so if removeAt is out of range the item is already
		// in batch when IndexOutOfBoundsException is thrown.
		batch.add(item);
		// removeAt is an int, so List.remove(int) removes by position, even for a list of Integer;
		// later entries shift left by one, and removeAt need not relate to index or to where item
		// sits.
		source.remove(removeAt);
		// With index 4 and step 1 the caller's loop continues at 5; step 0 keeps the same index,
		// which matches the shift after a removal.
		return index + step;
	}

	public static <T> int advanceBatch(List<T> batch, T item, List<T> source, int removeAt, int index, int step) {
		return fillBatch(batch, item, source, removeAt, index, step);
	}

	public static <T> int moveItem(List<T> batch, T item, List<T> source, int removeAt, int index, int step) {
		return fillBatch(batch, item, source, removeAt, index, step);
	}

	public static <T> int addToBatch(List<T> batch, T item, List<T> source, int removeAt, int index, int step) {
		return fillBatch(batch, item, source, removeAt, index, step);
	}

	public static <T> int collectBatch(List<T> batch, T item, List<T> source, int removeAt, int index, int step) {
		return fillBatch(batch, item, source, removeAt, index, step);
	}

	// Codec lists: add one (name, value) pair, return index + step

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static int addEntry(String name, Object value, List list, int index, int step) {
		// The raw list takes a Pair of name and value; neither is checked for null.
		list.add(new Pair<>(name, value));
		// Returns index + step the same way as the batch steps, for example index 2 and step 1
		// give 3.
		return index + step;
	}

	@SuppressWarnings("rawtypes")
	public static int addDatedEntry(String name, Object value, List list, int index, int step) {
		return addEntry(name, value, list, index, step);
	}

	@SuppressWarnings("rawtypes")
	public static int addPair(String name, Object value, List list, int index, int step) {
		return addEntry(name, value, list, index, step);
	}

	@SuppressWarnings("rawtypes")
	public static int addItem(String name, Object value, List list, int index, int step) {
		return addEntry(name, value, list, index, step);
	}

	@SuppressWarnings("rawtypes")
	public static int addPairAndAdvance(String name, Object value, List list, int index, int step) {
		return addEntry(name, value, list, index, step);
	}

	// Codec lists: read one short string into the list, return index + step

	@SuppressWarnings({"rawtypes", "unchecked"})
	public static int readNextInto(ByteArrayUtils.ByteReader reader, List list, int index, int step) throws IOException {
		// If readShortString throws IOException, nothing is added and no index is returned, so the
		// caller's loop stops there.
		list.add(reader.readShortString());
		return index + step;
	}

	@SuppressWarnings("rawtypes")
	public static int readStringInto(ByteArrayUtils.ByteReader reader, List list, int index, int step) throws IOException {
		return readNextInto(reader, list, index, step);
	}

	@SuppressWarnings("rawtypes")
	public static int readInto(ByteArrayUtils.ByteReader reader, List list, int index, int step) throws IOException {
		return readNextInto(reader, list, index, step);
	}

	@SuppressWarnings("rawtypes")
	public static int readNext(ByteArrayUtils.ByteReader reader, List list, int index, int step) throws IOException {
		return readNextInto(reader, list, index, step);
	}

	@SuppressWarnings("rawtypes")
	public static int readItem(ByteArrayUtils.ByteReader reader, List list, int index, int step) throws IOException {
		return readNextInto(reader, list, index, step);
	}

	@SuppressWarnings("rawtypes")
	public static int addNextString(ByteArrayUtils.ByteReader reader, List list, int index, int step) throws IOException {
		return readNextInto(reader, list, index, step);
	}

	// Codec lists: write the list's size as an unsigned varint, return an iterator over it

	@SuppressWarnings("rawtypes")
	public static Iterator beginList(List list, ByteArrayUtils.ByteWriter writer) {
		// The size goes out first as an unsigned varint; an empty list writes 0 and the returned
		// iterator yields nothing.
		writer.writeUnsignedVarInt(list.size());
		// Adding or removing list entries after this call would leave the written count wrong for
		// the items that follow.
		return list.iterator();
	}

	@SuppressWarnings("rawtypes")
	public static Iterator writeCountIterator(List list, ByteArrayUtils.ByteWriter writer) {
		return beginList(list, writer);
	}

	@SuppressWarnings("rawtypes")
	public static Iterator writeCount(List list, ByteArrayUtils.ByteWriter writer) {
		return beginList(list, writer);
	}

	@SuppressWarnings("rawtypes")
	public static Iterator iteratorFor(List list, ByteArrayUtils.ByteWriter writer) {
		return beginList(list, writer);
	}

	@SuppressWarnings("rawtypes")
	public static Iterator writeSizeAndIterate(List list, ByteArrayUtils.ByteWriter writer) {
		return beginList(list, writer);
	}

	@SuppressWarnings("rawtypes")
	public static Iterator writeAndIterate(List list, ByteArrayUtils.ByteWriter writer) {
		return beginList(list, writer);
	}

	@SuppressWarnings("rawtypes")
	public static Iterator startList(List list, ByteArrayUtils.ByteWriter writer) {
		return beginList(list, writer);
	}

	@SuppressWarnings("rawtypes")
	public static Iterator writeSize(List list, ByteArrayUtils.ByteWriter writer) {
		return beginList(list, writer);
	}
}
