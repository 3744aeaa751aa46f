/*
 * Holds one alert setting decoded by Gson, tied to a unit and society, with flags for visitor and
 * accounting use. toString returns only the alert value.
 */
package obvira.appsociety.request.visitors.models;

import com.google.gson.annotations.SerializedName;

public class AlertSetting {
    @SerializedName("AlertId")
    public int alertId;
    @SerializedName("UnitId")
    public int unitId;
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("AlertModeId")
    public int alertModeId;
    @SerializedName("AlertModeDesc")
    public String alertModeDesc;
    @SerializedName("AlertValue")
    public String alertValue;
    @SerializedName("Key")
    public Object key;
    @SerializedName("Sequence")
    public int sequence;
    @SerializedName("UnitNo")
    public String unitNo;
    @SerializedName("WingCode")
    public String wingCode;
    @SerializedName("ForVisitor")
    public boolean forVisitor;
    @SerializedName("ForAccounting")
    public boolean forAccounting;
    @SerializedName("EmailAddress")
    public Object emailAddress;
    @SerializedName("MobileNo")
    public Object mobileNo;


    /**
     * Anything that renders these objects through toString shows just alertValue. Throws
     * NullPointerException when alertValue is null, as it is when the key was missing.
     */
    @Override
    public String toString() {
        return alertValue.toString();
    }
}
