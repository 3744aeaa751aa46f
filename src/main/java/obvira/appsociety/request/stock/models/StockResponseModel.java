package obvira.appsociety.request.stock.models;

import java.util.List;

import k4.c_2;

/**
 * stocks is declared as a List rather than an ArrayList. It is null until assigned.
 */
public class StockResponseModel {
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
    @c_2("Stocks")
    public List<StockModel> stocks;
}
