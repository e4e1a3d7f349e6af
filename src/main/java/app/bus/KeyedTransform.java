package app.bus;

public interface KeyedTransform extends ByteTransform {
	/** Generate a new symmetric key. */
	byte[] generateKey();

	/** Get key used for algorithm. */
	byte[] getKeyBytes();
}
