/*
 * A Parcelable receiver for a result code and a Bundle. Writing it to a parcel creates a
 * LocalReceiver stub on first use and writes that stub's binder. Reading it back gives back the
 * same stub within one process, or wraps the binder in a Proxy. Transactions arriving at the stub
 * call onResult, which subclasses override; the base version does nothing.
 */
package net.zalvanex.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint(value = {"BanParcelableUsage"})
public class ResultReceiver
        implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            // The rebuilt object is a plain ResultReceiver whose onResult does nothing; it only
            // keeps the binder-backed receiver.
            ResultReceiver msgr2 = new ResultReceiver();
            IBinder binder = parcel.readStrongBinder();
            IResultReceiver msgInterface;

            if (binder == null) {
                msgInterface = null;
            } else {
                int transactStatic = IResultReceiver.Stub.transactionCode;
                // queryLocalInterface finds the stub registered by attachInterface when the binder
                // lives in this process, so no proxy is created then.
                IInterface iface = binder.queryLocalInterface(IResultReceiver.DESCRIPTOR);
                if (iface != null && (iface instanceof IResultReceiver)) {
                    msgInterface = (IResultReceiver) iface;
                } else {
                    IResultReceiver.Stub.Proxy prxy = new IResultReceiver.Stub.Proxy();
                    prxy.remote = binder;
                    msgInterface = prxy;
                }
            }
            msgr2.receiver = msgInterface;
            return msgr2;
        }

        @Override
        public final Object[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    // Null until the first writeToParcel, or set by CREATOR when read from a parcel.
    public IResultReceiver receiver;

    @Override
    public final int describeContents() {
        return 0;
    }

    // Subclasses override this; the default ignores results.
    public void onResult(int code, Bundle bd) {
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Locking makes concurrent writes create just one LocalReceiver, so every parcel carries
        // the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new LocalReceiver();
            }
            // An instance read from a parcel already holds a stub or proxy, so it writes that same
            // binder again.
            parcel.writeStrongBinder(this.receiver.asBinder());
        }
    }

    public final class LocalReceiver extends IResultReceiver.Stub {
        // receiver that gets the delivered results
        final ResultReceiver outer = ResultReceiver.this;

        public LocalReceiver() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in CREATOR return this
            // stub directly.
            this.attachInterface(this, IResultReceiver.DESCRIPTOR);
        }

    }
}
