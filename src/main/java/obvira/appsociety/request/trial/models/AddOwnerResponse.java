package obvira.appsociety.request.trial.models;

import java.util.ArrayList;

import k4.c_2;

/**
 * There is no constructor, so unset fields stay null. The unitOwners elements are untyped Objects.
 */
public class AddOwnerResponse {
    @c_2("UnitOwners")
    public ArrayList<Object> unitOwners;
    @c_2("Status")
    public String status;
    @c_2("StatusMessage")
    public String statusMessage;
}
