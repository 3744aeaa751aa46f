package obvira.appsociety.request.trial.models;

import k4.c_2;

/**
 * Ids are long here, while BillBatch holds the same ones as int.
 */
public class BillBatchPostData {
    @c_2("SocietyId")
    public long societyId;

    @c_2("MonthId")
    public long monthId;

    @c_2("FYId")
    public long fYId;

    @c_2("BillStatusId")
    public long billStatusId;

    @c_2("BillDate")
    public String billDate;

    @c_2("DueDate")
    public String dueDate;

    @c_2("ShowDueDate")
    public String showDueDate;

    @c_2("Period")
    public String period;

    /**
     * Takes four longs, then four Strings, all positional. Swapping two arguments of the same type
     * compiles silently.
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
