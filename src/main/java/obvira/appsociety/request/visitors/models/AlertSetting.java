package obvira.appsociety.request.visitors.models;

import k4.c_2;

public class AlertSetting {
    @c_2("AlertId")
    public int alertId;
    @c_2("UnitId")
    public int unitId;
    @c_2("SocietyId")
    public int societyId;
    @c_2("AlertModeId")
    public int alertModeId;
    @c_2("AlertModeDesc")
    public String alertModeDesc;
    @c_2("AlertValue")
    public String alertValue;
    @c_2("Key")
    public Object key;
    @c_2("Sequence")
    public int sequence;
    @c_2("UnitNo")
    public String unitNo;
    @c_2("WingCode")
    public String wingCode;
    @c_2("ForVisitor")
    public boolean forVisitor;
    @c_2("ForAccounting")
    public boolean forAccounting;
    @c_2("EmailAddress")
    public Object emailAddress;
    @c_2("MobileNo")
    public Object mobileNo;


    /**
     * Throws NullPointerException when alertValue is null, so any list that renders these needs a
     * value in every entry.
     */
    @Override
    public String toString() {
        return alertValue.toString();
    }
}
