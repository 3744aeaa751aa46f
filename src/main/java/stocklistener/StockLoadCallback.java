package stocklistener;

import obvira.appsociety.request.stock.models.StockResponseModel;

/**
 * Receives the reply to loading or saving stock items.
 */
public interface StockLoadCallback {
    void onStockLoaded(StockResponseModel response);
}
