package obvira.appsociety.request.current_society;

import obvira.appsociety.request.staff_managment.models.StaffSubType;
import obvira.appsociety.request.staff_managment.models.StaffType;
import obvira.appsociety.request.visitors.models.AlertSetting;

import java.util.ArrayList;

import k4.c_2;

/**
 * Most lookup lists are ArrayList<Object>, so their elements carry no declared type and must be
 * cast before any field is read. Only wings, units, charges, financialYears, unitTypes,
 * stockNatures, memberClasses, staffTypes, staffSubTypes and alertSettings are typed.
 */
public class Society {
    /**
     * A boxed Long that may be null, unlike the int societyId in Charge and Unit. Unboxing a null
     * throws NullPointerException.
     */
    @c_2("SocietyId")
    public Long societyId;
    @c_2("UpdateTypes")
    public ArrayList<Object> updateTypes;
    @c_2("DocTypes")
    public ArrayList<Object> docTypes;
    @c_2("DocCategories")
    public ArrayList<Object> docCategories;
    @c_2("ShareTrxnTypes")
    public ArrayList<Object> shareTrxnTypes;
    @c_2("CollectionTypes")
    public ArrayList<Object> collectionTypes;
    @c_2("VisitTypes")
    public ArrayList<Object> visitTypes;
    @c_2("Wings")
    public ArrayList<Wing> wings;
    @c_2("Units")
    public ArrayList<Unit> units;
    @c_2("ChargeTypes")
    public ArrayList<Object> chargeTypes;
    @c_2("Charges")
    public ArrayList<Charge> charges;
    @c_2("LedgerNatures")
    public ArrayList<Object> ledgerNatures;
    @c_2("FinancialYears")
    public ArrayList<FinancialYear> financialYears;
    @c_2("SettingCodes")
    public ArrayList<Object> settingCodes;
    /**
     * A single Object, not a list like settingCodes.
     */
    @c_2("SocietySettings")
    public Object societySettings;
    @c_2("PaymentModes")
    public ArrayList<Object> paymentModes;
    @c_2("InvestmentTypes")
    public ArrayList<Object> investmentTypes;
    @c_2("UnitTypes")
    public ArrayList<UnitType> unitTypes;
    @c_2("UnitCategories")
    public ArrayList<Object> unitCategories;
    @c_2("StockNatures")
    public ArrayList<StockNature> stockNatures;
    @c_2("RequestTypes")
    public ArrayList<Object> requestTypes;
    @c_2("NoticeCategories")
    public ArrayList<Object> noticeCategories;
    @c_2("VisitorCategories")
    public ArrayList<Object> visitorCategories;
    @c_2("RequestNatures")
    public ArrayList<Object> requestNatures;
    @c_2("StatusRequests")
    public ArrayList<Object> statusRequests;
    @c_2("Labels")
    public ArrayList<Object> labels;
    @c_2("Users")
    public ArrayList<Object> users;
    @c_2("StyleSettings")
    public ArrayList<Object> styleSettings;
    @c_2("AddressState")
    public String addressState;
    @c_2("AddressCity")
    public String addressCity;
    @c_2("PartnerCode")
    public String partnerCode;
    @c_2("AdminUsers")
    public ArrayList<Object> adminUsers;
    @c_2("MemberClasses")
    public ArrayList<MemberClass> memberClasses;
    @c_2("Address1")
    public String address1;
    @c_2("PollTypes")
    public ArrayList<Object> pollTypes;
    @c_2("ContactTypes")
    public ArrayList<Object> contactTypes;
    @c_2("AreaUnits")
    public ArrayList<Object> areaUnits;
    @c_2("SocietyName")
    public String societyName;
    @c_2("ContactGroups")
    public ArrayList<Object> contactGroups;
    @c_2("MeetingTypes")
    public ArrayList<Object> meetingTypes;
    @c_2("CommitteeMembers")
    public ArrayList<Object> committeeMembers;
    @c_2("ContactInfos")
    public ArrayList<Object> contactInfos;
    @c_2("UserTypes")
    public ArrayList<Object> userTypes;
    @c_2("Posts")
    public ArrayList<Object> posts;
    @c_2("BRSTypes")
    public ArrayList<Object> bRSTypes;
    @c_2("SocietyShortName")
    public String societyShortName;
    @c_2("SocietyShortCode")
    public String societyShortCode;
    @c_2("PAN")
    public String pAN;
    @c_2("PIN")
    public String pIN;
    @c_2("GSTIN")
    public String gSTIN;
    @c_2("VPA")
    public String vPA;
    @c_2("SMSFlag")
    public boolean sMSFlag;
    @c_2("Country")
    public String country;
    /**
     * mobile1 is a long, but mobile2 is an int, which tops out at 2,147,483,647.
     */
    @c_2("Mobile1")
    public long mobile1;
    @c_2("ExpiryDate")
    public String expiryDate;
    @c_2("ContactPersonName")
    public String contactPersonName;
    @c_2("NoOfUnits")
    public int noOfUnits;
    @c_2("Mobile2")
    public int mobile2;
    @c_2("RegnNo")
    public String regnNo;
    @c_2("FreeSubscription")
    public boolean freeSubscription;
    /**
     * landLine1 and landLine2 are ints, with the same 2,147,483,647 ceiling as mobile2.
     */
    @c_2("LandLine1")
    public int landLine1;
    @c_2("UserLoginFlag")
    public boolean userLoginFlag;
    @c_2("LandLine2")
    public int landLine2;
    @c_2("VisitorSMSFlag")
    public boolean visitorSMSFlag;
    @c_2("SocietyEmail")
    public String societyEmail;
    @c_2("SocietyCode")
    public String societyCode;
    @c_2("CopyrightText")
    public String copyrightText;
    @c_2("OnlinePayment")
    public boolean onlinePayment;
    @c_2("Address2")
    public String address2;
    @c_2("VisitorTypes")
    public ArrayList<Object> visitorTypes;
    /**
     * A whole int, so fractional values cannot be held.
     */
    @c_2("DefaultConvenienceFeePerThousand")
    public int defaultConvenienceFeePerThousand;
    @c_2("Address3")
    public String address3;
    @c_2("CreatedDate")
    public String createdDate;
    @c_2("Email")
    public String email;
    /**
     * Whole percents only: 2 can be stored, but 1.75 cannot.
     */
    @c_2("DefaultGatewayChargePercent")
    public int defaultGatewayChargePercent;
    @c_2("FromEmailPwd")
    public String fromEmailPwd;
    @c_2("ConvenienceFeeFlag")
    public boolean convenienceFeeFlag;
    @c_2("DefaultGatewayChargeGSTPercent")
    public int defaultGatewayChargeGSTPercent;
    @c_2("FromEmail")
    public String fromEmail;
    @c_2("LastUpdatedDate")
    public String lastUpdatedDate;
    /**
     * These element types come from the staff_managment package.
     */
    @c_2("StaffTypes")
    public ArrayList<StaffType> staffTypes;
    @c_2("StaffSubTypes")
    public ArrayList<StaffSubType> staffSubTypes;
    @c_2("HeaderCSS")
    public String headerCSS;
    @c_2("HeaderHTML")
    public String headerHTML;

    /**
     * The element type comes from the visitors package.
     */
    @c_2("AlertSettings")
    public ArrayList<AlertSetting> alertSettings;


}
