package stockrequest;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.stock.models.StockModel;
import obvira.appsociety.request.stock.models.StockResponseModel;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import stocklistener.StockLoadCallback;

/**
 * Stock item requests on the app's Volley queue: the society's list (GET stock) and saving one
 * item (method 1 adds with POST, 2 updates with PUT). Replies are parsed as StockResponseModel.
 */
public class StockFetcher {
    String stockUrl = "https://api.appsociety.in/api/stock";

    public void fetchStocks(StockLoadCallback callback, Response.ErrorListener errorListener) {
        send(Request.Method.GET, null, callback, errorListener);
    }

    public void saveStock(StockModel stock, StockLoadCallback callback, Response.ErrorListener errorListener, int method) {
        send(method == 2 ? Request.Method.PUT : Request.Method.POST, stock, callback, errorListener);
    }

    private void send(int method, StockModel body, final StockLoadCallback callback, Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(stockUrl).buildUpon();
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        JSONObject jsonBody = null;
        try {
            if (body != null) jsonBody = new JSONObject(new Gson().toJson(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(method, builder.build().toString(), jsonBody,
                response -> callback.onStockLoaded(new Gson().fromJson(response.toString(), StockResponseModel.class)),
                errorListener);
        MyApplication.getAppClient().add(request);
    }
}
