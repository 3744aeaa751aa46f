package obvira.appsociety.request.visitors.models;

import k4.c_2;

public class CallLog {
    /**
     * Key names here mix casing styles; keep each exactly as written.
     */
    @c_2("CSId")
    public int cSId;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("answer_time")
    public int answer_time;
    @c_2("campaign_id")
    public int campaign_id;
    @c_2("extention")
    public int extention;
    @c_2("status")
    public String status;
    @c_2("number")
    public String number;
    @c_2("UnitId")
    public int unitId;
    @c_2("VisitorId")
    public int visitorId;
    @c_2("SocietyId")
    public int societyId;
    @c_2("number_id")
    public String number_id;
    @c_2("Key")
    public Object key;


}
