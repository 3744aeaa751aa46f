package items;

import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.request.current_society.UnitType;
import obvira.appsociety.request.current_society.Wing;

/**
 * One unit of the trial setup with the wing and unit type chosen for it.
 */
public class UnitItem {
    public Unit unit;
    public Wing wing;
    public UnitType unitType;

    public UnitItem(Unit unit, Wing wing, UnitType unitType) {
        this.unit = unit;
        this.wing = wing;
        this.unitType = unitType;
    }
}
