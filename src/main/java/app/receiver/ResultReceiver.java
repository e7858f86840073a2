package app.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable object through which another process can deliver a result back to this one. Writing
 * it to a parcel lazily creates a LocalReceiver binder and sends that binder. Reading it back
 * resolves the binder to the local IResultReceiver in the same process, or wraps it in a
 * Stub.Proxy otherwise. Incoming transaction 1 lands in onReceiveResult, which subclasses
 * override.
 */
@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    public static final Creator<ResultReceiver> CREATOR = new Creator() {

        @Override
        public final Object createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };


    public IResultReceiver binder;

    /**
     * Default does nothing; subclasses override it to handle the code and bundle.
     */
    public void onReceiveResult(int resultCode, Bundle resultData) {
    }

    /**
     * Reads exactly one strong binder; a null binder leaves binder null, and a later writeToParcel
     * then creates a LocalReceiver.
     */
    public ResultReceiver(Parcel in) {
        IResultReceiver receiver;
        IBinder iBinder = in.readStrongBinder();
        if (iBinder == null) {
            receiver = null;
        } else {
            // A non-null result means the binder lives in this process, so the object is used
            // directly instead of through a proxy.
            IInterface iInterface = iBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            receiver = iInterface != null && iInterface instanceof IResultReceiver ? (IResultReceiver) iInterface : new IResultReceiver.Stub.Proxy(iBinder);
        }
        this.binder = receiver;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Synchronized so two threads writing at once create and send one LocalReceiver.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new LocalReceiver();
            }
            out.writeStrongBinder(this.binder.asBinder());
        }
    }

    public final class LocalReceiver extends IResultReceiver.Stub {
        // Lets Stub.onTransact reach the enclosing receiver.
        final ResultReceiver outer = ResultReceiver.this;
    }
}
