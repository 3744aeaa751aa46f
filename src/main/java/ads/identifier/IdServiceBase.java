/*
 * Shared base for binder proxies. createRequestParcel starts a request stamped with the stored
 * interface descriptor. transactAndRead sends it synchronously, surfaces any remote exception and
 * returns the reply, which the caller must recycle.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IdServiceBase implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    protected IdServiceBase(IBinder binder,
                            String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    protected final Parcel createRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }

    protected final Parcel transactAndRead(int code, Parcel parcelRequest)
            throws RemoteException {
        Parcel parcelResponse = Parcel.obtain();
        try {
            binder.transact(code, parcelRequest, parcelResponse, 0);
            // Rethrows an exception the remote side wrote into the reply, before any result is
            // read.
            parcelResponse.readException();
        } catch (RuntimeException e) {
            parcelResponse.recycle();
            throw e;
        } finally {
            // The request is recycled here in every case, so callers must not touch it afterwards.
            parcelRequest.recycle();
        }

        return parcelResponse;
    }
}
