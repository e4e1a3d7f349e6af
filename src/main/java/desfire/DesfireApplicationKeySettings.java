/*
 * Decodes a two-byte key settings value into flags, a key count and a cipher type. It parcels only
 * the two raw bytes, so unparcelling runs the same decoding again. The no-argument constructor
 * leaves every field at its default.
 */
package desfire;

import crypto.CipherType;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

final public class DesfireApplicationKeySettings implements Parcelable {
	/**
	 * Raw data
	 */
	public byte[] settings;

	public boolean configurationChangeable;

	public boolean freeCreateAndDelete;

	public boolean freeDirectoryAccess;

	public boolean canChangeMasterKey;

	public int changeKeyAccessRights;

	public int maxKeys;

	public boolean twoByteIdentifiers;

	/**
	 * Cipher type
	 */
	public CipherType type;

	public DesfireApplicationKeySettings () {
	}

	// Decodes the two key setting bytes.
	public DesfireApplicationKeySettings (byte[] data) {
		// Only the first two bytes are read and copied; an array shorter than two bytes throws
		// ArrayIndexOutOfBoundsException.
		settings = new byte[]{data[0], data[1]};
		configurationChangeable = (data[0] & 0x08) != 0;
		freeCreateAndDelete = (data[0] & 0x04) != 0;
		freeDirectoryAccess = (data[0] & 0x02) != 0;
		canChangeMasterKey = (data[0] & 0x01) != 0;
		// The >> sign-extends a negative byte, but the mask brings the result back to 0..15; for
		// example, 0xE5 gives 14.
		changeKeyAccessRights = (data[0] >> 4) & 0x0f;
		maxKeys = (data[1] & 0x0f);
		twoByteIdentifiers = (data[1] & 0x20) != 0;

		// The top two bits of byte 1 choose the cipher: 0 TDES, 1 TKTDES, 2 AES, 3 NONE. For
		// example, 0x85 gives AES with maxKeys 5 and twoByteIdentifiers false.
		switch ((data[1] >> 6) & 0x03) {
			case 0:
				type = CipherType.TDES;
				break;
			case 1:
				type = CipherType.TKTDES;
				break;
			case 2:
				type = CipherType.AES;
				break;
			default:
				type = CipherType.NONE;
		}
	}

	@Override
	public int describeContents () {
		return 0;
	}

	@Override
	public String toString () {
		return "DesfireApplicationKeySettings [changeKeyAccessRights=" + changeKeyAccessRights + ", configurationChangable=" + configurationChangeable + ", freeCreateAndDelete=" + freeCreateAndDelete + ", freeDirectoryAccess=" + freeDirectoryAccess + ", canChangeMasterKey=" + canChangeMasterKey + ", maxKeys=" + maxKeys + ", twoByteIdentifiers=" + twoByteIdentifiers + ", type=" + type + ", settings=" + Arrays.toString(settings) + "]";
	}

	@Override
	public void writeToParcel (Parcel parcel, int flags) {
		parcel.writeByteArray(settings);
	}

	public static final Parcelable.Creator<DesfireApplicationKeySettings> CREATOR = new Creator() {
		@Override
		public DesfireApplicationKeySettings createFromParcel (Parcel parcel) {
			// The two-byte buffer matches what writeToParcel stores after decoding, and
			// readByteArray requires the stored length to equal it.
			byte[] bytes = new byte[2];
			parcel.readByteArray(bytes);
			return new DesfireApplicationKeySettings(bytes);
		}

		@Override
		public DesfireApplicationKeySettings[] newArray (int size) {
			return new DesfireApplicationKeySettings[size];
		}
	};
}
