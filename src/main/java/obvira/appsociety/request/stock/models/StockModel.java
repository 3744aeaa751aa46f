package obvira.appsociety.request.stock.models;

import k4.c_2;

/**
 * stockId and societyId are boxed Long, so they can be null. stockNatureId and ledgerId are held
 * as strings, not numbers.
 */
public class StockModel {
    @c_2("StockId")
    public Long stockId;
    @c_2("SocietyId")
    public Long societyId;
    @c_2("StockDesc")
    public String stockDesc;
    @c_2("StockNatureId")
    public String stockNatureId;
    @c_2("StockNatureDesc")
    public String stockNatureDesc;
    @c_2("LedgerId")
    public String ledgerId;
    @c_2("LedgerName")
    public String ledgerName;
    @c_2("Make")
    public String make;
    @c_2("StockModel")
    public String stockModel;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;

/**
 * Copies every argument as given, nulls included. createdDate and lastUpdatedDate stay null.
 */
public StockModel( Long stockId, Long societyId, String stockDesc, String stockNatureId, String stockNatureDesc, String ledgerId, String ledgerName, String make, String stockModel)
{
    this.stockId = stockId;
    this.societyId = societyId;
    this.stockDesc = stockDesc;
    this.stockNatureId = stockNatureId;
    this.stockNatureDesc = stockNatureDesc;
    this.ledgerId = ledgerId;
    this.ledgerName = ledgerName;
    this.make = make;
    this.stockModel = stockModel;
}

}
