/*
 * Binder interface for sending an int result code and an optional Bundle back across processes.
 * Stub is the receiving side and registers itself under the descriptor string. For transaction 1
 * it unpacks the code and bundle and forwards them to the enclosing ResultReceiver. Proxy only
 * wraps a remote IBinder and returns it from asBinder.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
    abstract class Stub extends Binder implements IResultReceiver {
        public Stub() {
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Binder.INTERFACE_TRANSACTION: the caller asks for the interface descriptor,
                // which is written into the reply.
                case 1598968902:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case 1:
                    // Rejects parcels not written for this descriptor before any field is read.
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    // An int flag precedes the bundle: nonzero means a Bundle follows, zero yields
                    // null.
                    Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    // The cast requires this Stub to be a ResultReceiver.LocalReceiver; any other
                    // subclass throws ClassCastException here.
                    ResultReceiver.LocalReceiver localReceiver = (ResultReceiver.LocalReceiver) this;
                    // getClass() acts as a null check on outer, throwing NullPointerException
                    // before the call if it is null.
                    localReceiver.outer.getClass();
                    localReceiver.outer.onReceiveResult(resultCode, resultData);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements IResultReceiver {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
