/*
 * A Parcelable wrapper around a byte array, written as its length followed by the bytes. CREATOR
 * reads the length first to size the array and then fills it.
 */
package desfire;

import android.os.Parcel;
import android.os.Parcelable;

public class ByteArrayParcelable implements Parcelable {
	public byte[] data;

	public ByteArrayParcelable () {
		// The no-argument form starts with a three-byte array, which createFromParcel replaces.
		this(new byte[]{0, 0, 0});
	}

	public ByteArrayParcelable (byte[] data) {
		this.data = data;
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public void writeToParcel (Parcel parcel, int flags) {
		// Parcel.writeByteArray also writes its own length, so the parcel holds the length twice.
		// createFromParcel reads the first copy to size the array, and readByteArray consumes the
		// second copy.
		parcel.writeInt(this.data.length);
		parcel.writeByteArray(this.data);
	}

	public static final Parcelable.Creator<ByteArrayParcelable> CREATOR = new Creator() {
		@Override
		public ByteArrayParcelable createFromParcel (Parcel parcel) {
			ByteArrayParcelable byteArrayParcelable = new ByteArrayParcelable();
			byteArrayParcelable.data = new byte[parcel.readInt()];
			parcel.readByteArray(byteArrayParcelable.data);
			return byteArrayParcelable;
		}

		@Override
		public ByteArrayParcelable[] newArray (int size) {
			return new ByteArrayParcelable[size];
		}
	};
}
