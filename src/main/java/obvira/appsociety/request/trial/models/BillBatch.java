package obvira.appsociety.request.trial.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * Ids and counts are int, so an unset one reads 0. billBatchId is a Long and reads null instead.
 */
public class BillBatch {
    @c_2("SocietyId")
    public int societyId;

    @c_2("BillBatchId")
    public Long billBatchId;

    @c_2("SocietyShortCode")
    public String societyShortCode;

    @c_2("SocietyShortName")
    public String societyShortName;

    @c_2("MonthId")
    public int monthId;

    @c_2("MonthName")
    public String monthName;

    @c_2("QuarterId")
    public int quarterId;

    @c_2("QuarterDescription")
    public String quarterDescription;

    @c_2("BillStatusId")
    public int billStatusId;

    @c_2("BillStatus")
    public String billStatus;

    @c_2("BillDate")
    public String billDate;

    /**
     * All dates are Strings, with no parsing or format check in this class.
     */
    @c_2("CreatedDate")
    public String createdDate;

    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;

    @c_2("DueDate")
    public String dueDate;

    @c_2("ShowDueDate")
    public String showDueDate;

    @c_2("InterestFromDate")
    public String interestFromDate;

    @c_2("InterestToDate")
    public String interestToDate;

    @c_2("Period")
    public String period;

    @c_2("DateFrom")
    public String dateFrom;

    @c_2("DateTo")
    public String dateTo;

    @c_2("FYId")
    public int fYId;

    @c_2("FYShortDesc")
    public String fYShortDesc;

    @c_2("FYLongDesc")
    public String fYLongDesc;

    @c_2("HYId")
    public int hYId;

    @c_2("HYDesc")
    public String hYDesc;

    @c_2("IsCurrent")
    public boolean isCurrent;

    @c_2("OnlinePayment")
    public boolean onlinePayment;

    @c_2("NoOfBills")
    public int noOfBills;

    /**
     * Key is an Object here but a String in BillObject.
     */
    @c_2("Key")
    public Object key;

    /**
     * Stays null until assigned. No empty list is created here.
     */
    @c_2("Bills")
    public ArrayList<BillObject> bills;
}
