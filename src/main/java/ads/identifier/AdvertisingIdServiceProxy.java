/*
 * Client proxy for a remote advertising-id service. Each method gets a token-stamped request from
 * IdServiceBase and sends it as a numbered binder transaction. It then reads one value from the
 * reply that transactAndRead hands over and recycles that reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class AdvertisingIdServiceProxy extends IdServiceBase implements AdvertisingIdService {

    AdvertisingIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String getId() throws RemoteException {
        Parcel parcelRequest = createRequestParcel();
        // Transaction code 1 carries no arguments, and its reply holds just the id string.
        Parcel parcelResponse = transactAndRead(1, parcelRequest);
        String id = parcelResponse.readString();
        parcelResponse.recycle();

        return id;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean limitAdTrackingEnabled)
            throws RemoteException {
        Parcel parcelRequest = createRequestParcel();
        ParcelCodec.writeBoolean(parcelRequest, limitAdTrackingEnabled);
        Parcel parcelResponse = transactAndRead(2, parcelRequest);
        boolean isChecked = ParcelCodec.readBoolean(parcelResponse);
        parcelResponse.recycle();

        return isChecked;
    }
}
