/*
 * Wraps a stock reply: a status string, its message, and the Stocks array parsed into StockModel
 * objects.
 */
package obvira.appsociety.request.stock.models;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class StockResponseModel {
    @SerializedName("Status")
    public String status;
    @SerializedName("StatusMessage")
    public String statusMessage;
    @SerializedName("Stocks")
    public List<StockModel> stocks;
}
