/*
 * Requests one unit's record by id over HTTP GET and passes the Gson-parsed vehicle list to a
 * listener. fetchVehicles builds the URL from static application state and queues the request on
 * the shared client. Network failures reach the supplied error listener.
 */
package remote;

import obvira.appsociety.MyApplication;
import obvira.appsociety.request.vehicles.models.VehicleListModel;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.google.gson.Gson;

import listeners.VehicleListListener;

public class VehicleListFetcher extends base.BaseFetcher {
    String unitUrl = "https://api.residence-portal.example/api/unit/";

    /**
     * A JSON parse failure throws inside the success callback and is not routed to the error
     * listener.
     */
    private static void notifyVehicleList(VehicleListListener vehicleListListener, String response) {
        Log.d("Vehicles", response);

        vehicleListListener.onVehicleListLoaded(
                new Gson().fromJson(response, VehicleListModel.class)
        );
    }

    /**
     * The error listener comes before the success listener here, which is the reverse of
     * BarrierLogFetcher.fetchEntries.
     */
    public void fetchVehicles(String unitID,
                              Response.ErrorListener errorListener,
                              VehicleListListener vehicleListListener) {
        Uri.Builder builder = Uri.parse(unitUrl).buildUpon();
        builder.appendQueryParameter("id", unitID);
        builder.appendQueryParameter("_SocietyId", String.valueOf(MyApplication.societyId));
        builder.appendQueryParameter("_AuthToken", MyApplication.authToken);
        // Five Hide flags are true and HideUnitVehicle is false, so only the vehicle section is
        // requested.
        builder.appendQueryParameter("HideNominee", "true");
        builder.appendQueryParameter("HideOnlinePayments", "true");
        builder.appendQueryParameter("HideUnitCharges", "true");
        builder.appendQueryParameter("HideUnitOwner", "true");
        builder.appendQueryParameter("HideUnitRenter", "true");
        builder.appendQueryParameter("HideUnitVehicle", "false");

        StringRequest request = new StringRequest(
                0, // HTTP GET
                builder.build().toString(),
                (response) -> notifyVehicleList(vehicleListListener, (String) response),
                errorListener
        );
        MyApplication.getAppClient().add(request);
    }
}
