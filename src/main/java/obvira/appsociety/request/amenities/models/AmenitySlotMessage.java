package obvira.appsociety.request.amenities.models;

import k4.c_2;

/**
 * Slots is a fixed-length array; status and statusMessage are plain text.
 */
public class AmenitySlotMessage {
    @c_2("Status")
    public String status;

    @c_2("StatusMessage")
    public String statusMessage;

    @c_2("Slots")
    public AmenitySlot[] slots;
}
