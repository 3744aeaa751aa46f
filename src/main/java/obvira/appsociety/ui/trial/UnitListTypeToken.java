package obvira.appsociety.ui.trial;

import obvira.appsociety.request.current_society.Unit;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

// Captures the generic list type for parsing the selected units
class UnitListTypeToken extends TypeToken<ArrayList<Unit>> {
    final ApplyChargeActivity activity;
    /**
     * onUnitsSelected creates a new instance for every selection it parses.
     */
    UnitListTypeToken(ApplyChargeActivity activity){
        this.activity = activity;
    }
}
