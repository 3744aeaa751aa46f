/*
 * Wraps a slot listing reply: Status, StatusMessage and an AmenitySlot array that is null when
 * Slots is absent.
 */
package obvira.appsociety.request.amenities.models;

import com.google.gson.annotations.SerializedName;

public class AmenitySlotMessage {
    @SerializedName("Status")
    public String status;

    @SerializedName("StatusMessage")
    public String statusMessage;

    @SerializedName("Slots")
    public AmenitySlot[] slots;
}
