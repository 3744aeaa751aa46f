package listeners;

import obvira.appsociety.request.visitors.models.VisitorResponseModel;

/**
 * Receives the parsed reply of a visitor lookup: the visits of a phone number
 * (VisitorApi.searchByPhone) or one visitor with its call logs (VisitorApi.fetchVisitor).
 */
public interface VisitorSearchListener {
    void onSuccess(VisitorResponseModel response);
}
