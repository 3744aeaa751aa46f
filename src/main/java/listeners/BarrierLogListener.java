package listeners;

import obvira.appsociety.request.vehicles.models.BarrierLogResponse;

/**
 * Receives a vehicle's barrier log fetched by remote.BarrierLogFetcher.
 */
public interface BarrierLogListener {
    void onBarrierLogLoaded(BarrierLogResponse barrierLogResponse);
}
