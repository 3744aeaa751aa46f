/*
 * Holds a wing's id, code and name; the constructor sets all three, and Gson fills them from JSON.
 */
package obvira.appsociety.request.current_society;

import com.google.gson.annotations.SerializedName;

public class Wing {
    @SerializedName("WingId")
    public int wingId;
    @SerializedName("WingCode")
    public String wingCode;
    @SerializedName("WingName")
    public String wingName;
    public Wing(int wingId,String wingCode,String wingName){
        this.wingId = wingId;
        this.wingCode = wingCode;
        this.wingName = wingName;
    }

    /**
     * Prints as wingCode only, matching the prefix that Unit.toString builds from its own
     * wingCode.
     */
    public String toString() {
        return wingCode;
    }
}
