/*
 * Bundles the bill-batch values a caller posts, serialized under the annotated keys.
 */
package obvira.appsociety.request.trial.models;

import com.google.gson.annotations.SerializedName;

public class BillBatchPostData {
    @SerializedName("SocietyId")
    public long societyId;

    @SerializedName("MonthId")
    public long monthId;

    @SerializedName("FYId")
    public long fYId;

    @SerializedName("BillStatusId")
    public long billStatusId;

    @SerializedName("BillDate")
    public String billDate;

    @SerializedName("DueDate")
    public String dueDate;

    @SerializedName("ShowDueDate")
    public String showDueDate;

    @SerializedName("Period")
    public String period;

    /**
     * All four ids are primitive long, so each is always written, even when it is 0. Null date
     * strings and a null period are left out under Gson's default settings.
     */
    public BillBatchPostData(long societyId,
                             long monthId,
                             long fYId,
                             long billStatusId,
                             String billDate, String dueDate, String showDueDate, String period) {
        this.societyId = societyId;
        this.monthId = monthId;
        this.fYId = fYId;
        this.billStatusId = billStatusId;
        this.billDate = billDate;
        this.dueDate = dueDate;
        this.showDueDate = showDueDate;
        this.period = period;
    }
}
