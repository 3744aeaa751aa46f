package ads.identifier;

import android.os.Parcel;

/**
 * Booleans in a binder parcel, written and read as the int 1 or 0.
 */
final class ParcelCodec {

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
