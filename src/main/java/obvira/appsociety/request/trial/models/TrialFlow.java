package obvira.appsociety.request.trial.models;

import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.request.current_society.Wing;

import java.util.ArrayList;

import k4.c_2;

/**
 * Units and wings use the current_society models. Both lists stay null until assigned.
 */
public class TrialFlow {
    @c_2("SocietyId")
    public int societyId;
    @c_2("Units")
    public ArrayList<Unit> units;
    @c_2("Wings")
    public ArrayList<Wing> wings;
    @c_2("Key")
    public String key;
    @c_2("UnitUpdateString")
    public String unitUpdateString;

}
