/*
 * Reply carrying a status, a campaign id and an untyped message that accepts any JSON value.
 */
package obvira.appsociety.request.visitors.models;

import com.google.gson.annotations.SerializedName;

public class IVRResponse {

    @SerializedName("status")
    public String status;
    @SerializedName("Campaign_id")
    public int campaign_id;
    @SerializedName("message")
    public Object message;
}
