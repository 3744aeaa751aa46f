/*
 * Reply to an email send, holding only the Status and StatusMessage text.
 */
package obvira.appsociety.request.contact_us.models;

import com.google.gson.annotations.SerializedName;

public class EmailResponse {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
}
