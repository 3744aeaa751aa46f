package obvira.appsociety.request.current_society;

import k4.c_2;

/**
 * toString shows wingCode, not wingName, matching the code that Unit.toString uses.
 */
public class Wing {
    @c_2("WingId")
    public int wingId;
    @c_2("WingCode")
    public String wingCode;
    @c_2("WingName")
    public String wingName;
    public Wing(int wingId,String wingCode,String wingName){
        this.wingId = wingId;
        this.wingCode = wingCode;
        this.wingName = wingName;
    }

    public String toString() {
        return wingCode;
    }
}
