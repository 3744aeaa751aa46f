/*
 * Carries a society's units and wings plus two strings, Key and UnitUpdateString, filled by Gson.
 * The list element types come from the current_society package.
 */
package obvira.appsociety.request.trial.models;

import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.request.current_society.Wing;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class TrialFlow {
    @SerializedName("SocietyId")
    public int societyId;
    @SerializedName("Units")
    public ArrayList<Unit> units;
    @SerializedName("Wings")
    public ArrayList<Wing> wings;
    @SerializedName("Key")
    public String key;
    @SerializedName("UnitUpdateString")
    public String unitUpdateString;

}
