/*
 * Describes one stock item of a society: its description, nature, linked ledger, make and model,
 * mapped by Gson or built in code. Both ids are boxed Long, so a missing or null JSON value gives
 * null rather than 0, while the nature and ledger ids are held as strings.
 */
package obvira.appsociety.request.stock.models;

import com.google.gson.annotations.SerializedName;

public class StockModel {
    @SerializedName("StockId")
    public Long stockId;
    @SerializedName("SocietyId")
    public Long societyId;
    @SerializedName("StockDesc")
    public String stockDesc;
    @SerializedName("StockNatureId")
    public String stockNatureId;
    @SerializedName("StockNatureDesc")
    public String stockNatureDesc;
    @SerializedName("LedgerId")
    public String ledgerId;
    @SerializedName("LedgerName")
    public String ledgerName;
    @SerializedName("Make")
    public String make;
    @SerializedName("StockModel")
    public String stockModel;
    @SerializedName("CreatedDate")
    public String createdDate;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;

/**
 * Sets every field except CreatedDate and LastUpdatedDate, which stay null.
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
