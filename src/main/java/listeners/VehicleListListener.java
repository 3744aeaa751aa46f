package listeners;

import obvira.appsociety.request.vehicles.models.VehicleListModel;

/**
 * Receives the vehicles of one unit fetched by remote.VehicleListFetcher.
 */
public interface VehicleListListener {
    void onVehicleListLoaded(VehicleListModel vehicleListModel);
}
