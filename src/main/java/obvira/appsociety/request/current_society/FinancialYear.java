package obvira.appsociety.request.current_society;

import k4.c_2;

/**
 * Nothing here makes exactly one year current or checks that dateFrom comes before dateTo.
 */
public class FinancialYear {
    @c_2("FYId")
    public long fYId;
    @c_2("FYShortDesc")
    public String fYShortDesc;
    @c_2("FYLongDesc")
    public String fYLongDesc;
    @c_2("DateFrom")
    public String dateFrom;
    @c_2("DateTo")
    public String dateTo;
    @c_2("IsCurrent")
    public boolean isCurrent;
}
