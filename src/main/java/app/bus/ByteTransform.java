package app.bus;

import java.io.IOException;

public interface ByteTransform {
	/** Name of transform. */
	String getName();

	/** Transform a given byte block. */
	byte[] process(final byte[] data);

	/** Transform a given chunk of data of variable length. */
	byte[] processChunk(final byte[] data) throws IOException;
}
