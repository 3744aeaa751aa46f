/*
 * Holds one call record decoded by Gson and listed under VisitorModel.callLogs. It mixes
 * capitalised keys with lower-case underscore keys, each matched exactly as spelled in
 * @SerializedName.
 */
package obvira.appsociety.request.visitors.models;

import com.google.gson.annotations.SerializedName;

public class CallLog {
    @SerializedName("CSId")
    public int cSId;
    @SerializedName("CreatedDate")
    public String createdDate;
    /**
     * Read as an int, so a fractional JSON number here makes Gson throw.
     */
    @SerializedName("answer_time")
    public int answer_time;
    @SerializedName("campaign_id")
    public int campaign_id;
    @SerializedName("extention")
    public int extention;
    @SerializedName("status")
    public String status;
    @SerializedName("number")
    public String number;
    @SerializedName("UnitId")
    public int unitId;
    @SerializedName("VisitorId")
    public int visitorId;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("number_id")
    public String number_id;
    @SerializedName("Key")
    public Object key;


}
