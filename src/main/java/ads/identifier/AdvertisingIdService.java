/*
 * Binder interface with two remote calls: fetch an id string, and send a boolean to get a boolean
 * back.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {

    String getId()
            throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean limitAdTrackingEnabledBoolean)
            throws RemoteException;
}
