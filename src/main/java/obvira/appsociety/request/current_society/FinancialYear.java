/*
 * One financial year entry: its id, short and long labels, DateFrom and DateTo text, and the
 * IsCurrent flag, which reads false when that key is absent.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class FinancialYear {
    @SerializedName("FYId")
    public long fYId;
    @SerializedName("FYShortDesc")
    public String fYShortDesc;
    @SerializedName("FYLongDesc")
    public String fYLongDesc;
    @SerializedName("DateFrom")
    public String dateFrom;
    @SerializedName("DateTo")
    public String dateTo;
    @SerializedName("IsCurrent")
    public boolean isCurrent;
}
