/*
 * Pairs a unit type id with its description, built either through the constructor or by Gson from
 * UnitTypeId and UnitTypeDesc.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class UnitType {
    @SerializedName("UnitTypeId")
    public int unitTypeId;
    @SerializedName("UnitTypeDesc")
    public String unitTypeDesc;

    public UnitType(int unitTypeId,String unitTypeDesc){
        this.unitTypeId = unitTypeId;
        this.unitTypeDesc = unitTypeDesc;
    }

    public String toString() {
        return unitTypeDesc;
    }
}
