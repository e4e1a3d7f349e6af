/*
 * A Binder interface that carries a result code and an optional Bundle between processes. Stub
 * decodes incoming transactions and hands them to the enclosing ResultReceiver through its
 * LocalReceiver subclass; Proxy holds a remote binder so that it can be passed on. DESCRIPTOR is
 * the token that both sides check.
 */
package net.zalvanex.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

    abstract class Stub extends Binder
            implements IResultReceiver {

        /**
         * Set to 0 by the static initializer.
         */
        public static final int transactionCode;

        static {
            transactionCode = 0;
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String desc = IResultReceiver.DESCRIPTOR;

            // Only user transaction codes must carry the interface token; system codes skip the
            // check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Throws SecurityException when the parcel's interface token does not match
                // DESCRIPTOR.
                data.enforceInterface(desc);
            }

            // interface descriptor query
            if (code == IBinder.INTERFACE_TRANSACTION) {
                // INTERFACE_TRANSACTION lies outside the user range, so it is answered without a
                // token check.
                reply.writeString(desc);
            } else {
                switch (code) {
                    case 1:
                        // The parcel holds the result code, then a presence flag; a non-zero flag
                        // means a Bundle follows.
                        int code1 = data.readInt();
                        Bundle bd = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data)
                                : null;
                        // Assumes this stub is a ResultReceiver.LocalReceiver, and runs onResult
                        // on the thread that delivers the transaction.
                        ResultReceiver outerObj = ((ResultReceiver.LocalReceiver) this).outer;
                        outerObj.onResult(code1, bd);
                        break;
                    default:
                        // Other codes fall back to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            }

            // Returning true marks the transaction as handled.
            return true;
        }


        /**
         * asBinder returns the wrapped remote binder, so writing a proxy into a parcel passes the
         * same remote endpoint on.
         */
        public static final class Proxy implements IResultReceiver {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
