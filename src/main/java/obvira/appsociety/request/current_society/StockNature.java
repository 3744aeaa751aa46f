/*
 * Pairs a stock nature id with its description; the constructor allows building entries locally as
 * well as reading them through Gson.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class StockNature {
    @SerializedName("StockNatureId")
    public int stockNatureId;
    @SerializedName("StockNatureDesc")
    public String stockNatureDesc;

    public StockNature(int stockNatureId,String stockNatureDesc){
        this.stockNatureId = stockNatureId;
        this.stockNatureDesc = stockNatureDesc;
    }

    /**
     * Prints as the description alone.
     */
    public String toString() {
        return stockNatureDesc;
    }
}
