package obvira.appsociety.request.current_society;

import k4.c_2;

/**
 * Declaring this constructor removes the implicit no-argument one. toString shows the description.
 */
public class StockNature {
    @c_2("StockNatureId")
    public int stockNatureId;
    @c_2("StockNatureDesc")
    public String stockNatureDesc;

    public StockNature(int stockNatureId,String stockNatureDesc){
        this.stockNatureId = stockNatureId;
        this.stockNatureDesc = stockNatureDesc;
    }

    public String toString() {
        return stockNatureDesc;
    }
}
