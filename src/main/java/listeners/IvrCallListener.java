package listeners;

import obvira.appsociety.request.visitors.models.IVRResponse;

/**
 * Receives the reply to an IVR call request (VisitorApi.initiateIvrCall).
 */
public interface IvrCallListener {
    void onCallResult(IVRResponse response);
}
