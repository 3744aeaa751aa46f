package stockrequest;

import base.BaseFetcher;

import obvira.appsociety.request.stock.models.StockModel;
import obvira.appsociety.request.stock.models.StockResponseModel;

import com.android.volley.Request;
import com.android.volley.Response;

import stocklistener.StockLoadCallback;

/**
 * Stock item requests on the app's Volley queue: the society's list (GET stock) and saving one
 * item (method 1 adds with POST, 2 updates with PUT). Replies are parsed as StockResponseModel.
 */
public class StockFetcher extends BaseFetcher {
    String stockUrl = "https://api.appsociety.in/api/stock";

    public void fetchStocks(StockLoadCallback callback, Response.ErrorListener errorListener) {
        send(Request.Method.GET, url(stockUrl, null), null, StockResponseModel.class, callback::onStockLoaded, errorListener);
    }

    public void saveStock(StockModel stock, StockLoadCallback callback, Response.ErrorListener errorListener, int method) {
        send(method == 2 ? Request.Method.PUT : Request.Method.POST, url(stockUrl, null), stock, StockResponseModel.class,
                callback::onStockLoaded, errorListener);
    }

}
