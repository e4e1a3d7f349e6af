/*
 * A parcelable list of DesfireFile entries plus optional key settings, written after the raw bytes
 * of the base class. writeToParcel and readFromParcel must keep the same order: data, file count,
 * each file, and then a one-byte flag that says whether key settings follow.
 */
package desfire;

import desfirefiles.DesfireFile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final public class DesfireFileList extends ByteArrayParcelable {
	public DesfireFileList () {
		// Starts empty with no key settings; readFromParcel appends to this list rather than
		// replacing it.
		files = new ArrayList<>();
		keySettings = null;
	}

	@Override
	public int describeContents () {
		return 0;
	}

	public final ArrayList files;
	public DesfireApplicationKeySettings keySettings;

	public static final Parcelable.Creator<DesfireFileList> CREATOR = new Creator() {
		@Override
		public final Object createFromParcel (Parcel parcel) {
			DesfireFileList fileList = new DesfireFileList();
			fileList.readFromParcel(parcel);
			return fileList;
		}

		@Override
		public final Object[] newArray (int size) {
			return new DesfireFileList[size];
		}
	};

	public final void readFromParcel (Parcel parcel) {
		// Reads the length and bytes that the base class's writeToParcel wrote.
		this.data = new byte[parcel.readInt()];
		parcel.readByteArray(this.data);
		int size = parcel.readInt();
		for (int i = 0; i < size; i++) {
			this.files.add((DesfireFile) parcel.readParcelable(DesfireFileList.class.getClassLoader()));
		}
		// Only a flag of 1 reads key settings; any other byte leaves keySettings null.
		if (parcel.readByte() == 1) {
			this.keySettings = (DesfireApplicationKeySettings) parcel.readParcelable(DesfireFileList.class.getClassLoader());
		}
	}

	@Override
	public final void writeToParcel (Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeInt(this.files.size());
		// Each element is cast to DesfireFile, so any other object in files throws
		// ClassCastException here.
		for (DesfireFile file : (ArrayList<DesfireFile>) this.files) {
			parcel.writeParcelable(file, flags);
		}
		if (this.keySettings != null) {
			parcel.writeByte((byte) 1);
			parcel.writeParcelable(this.keySettings, flags);
			return;
		}
		parcel.writeByte((byte) 0);
	}
}
