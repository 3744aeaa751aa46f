package obvira.appsociety.request.current_society;

import k4.c_2;

/**
 * Declaring this constructor removes the implicit no-argument one. toString shows the description.
 */
public class UnitType {
    @c_2("UnitTypeId")
    public int unitTypeId;
    @c_2("UnitTypeDesc")
    public String unitTypeDesc;

    public UnitType(int unitTypeId,String unitTypeDesc){
        this.unitTypeId = unitTypeId;
        this.unitTypeDesc = unitTypeDesc;
    }

    public String toString() {
        return unitTypeDesc;
    }
}
