/*
 * Top-level reply with a status, its message and the visitor entries; the list stays null when
 * Visitors is absent.
 */
package obvira.appsociety.request.visitors.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class VisitorResponseModel {
    @SerializedName("Status")
    public String status;

    @SerializedName("StatusMessage")
    public String statusMessage;

    @SerializedName("Visitors")
    public ArrayList<VisitorModel> visitors;
}
