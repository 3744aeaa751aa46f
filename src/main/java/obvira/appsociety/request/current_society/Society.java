/*
 * Holds the full society record that arrives under _Society in CurrentSocietyObject and
 * SocietyResponse: identity, address and contact fields, billing and payment settings, and the
 * society's lookup lists. Lists with typed elements (wings, units, charges, financial years, unit
 * types, stock natures, member classes, staff types and subtypes, alert settings) are read into
 * those model classes. The rest are ArrayList<Object> or Object, so Gson fills them with its
 * generic maps, lists, strings, numbers and booleans. Any key missing from the JSON leaves its
 * field null, 0 or false.
 */
package obvira.appsociety.request.current_society;

import obvira.appsociety.request.staff_managment.models.StaffSubType;
import obvira.appsociety.request.staff_managment.models.StaffType;
import obvira.appsociety.request.visitors.models.AlertSetting;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Society {
    /**
     * societyId is a boxed Long and so reads as null when absent, unlike the primitive counts and
     * flags further down.
     */
    @SerializedName("SocietyId")
    public Long societyId;
    /**
     * Gson reads the elements of each ArrayList<Object> list as generic values: JSON objects
     * become maps and JSON numbers become Double, so code reading them must cast and look up keys
     * by name.
     */
    @SerializedName("UpdateTypes")
    public ArrayList<Object> updateTypes;
    @SerializedName("DocTypes")
    public ArrayList<Object> docTypes;
    @SerializedName("DocCategories")
    public ArrayList<Object> docCategories;
    @SerializedName("ShareTrxnTypes")
    public ArrayList<Object> shareTrxnTypes;
    @SerializedName("CollectionTypes")
    public ArrayList<Object> collectionTypes;
    @SerializedName("VisitTypes")
    public ArrayList<Object> visitTypes;
    /**
     * Wing, Unit, Charge and the other typed lists reuse the model classes in this package, so a
     * change to their annotated keys changes how these lists are filled.
     */
    @SerializedName("Wings")
    public ArrayList<Wing> wings;
    @SerializedName("Units")
    public ArrayList<Unit> units;
    @SerializedName("ChargeTypes")
    public ArrayList<Object> chargeTypes;
    @SerializedName("Charges")
    public ArrayList<Charge> charges;
    @SerializedName("LedgerNatures")
    public ArrayList<Object> ledgerNatures;
    @SerializedName("FinancialYears")
    public ArrayList<FinancialYear> financialYears;
    @SerializedName("SettingCodes")
    public ArrayList<Object> settingCodes;
    /**
     * societySettings is a single Object rather than a list, so it holds whatever JSON value
     * arrives, a map when that value is a JSON object.
     */
    @SerializedName("SocietySettings")
    public Object societySettings;
    @SerializedName("PaymentModes")
    public ArrayList<Object> paymentModes;
    @SerializedName("InvestmentTypes")
    public ArrayList<Object> investmentTypes;
    @SerializedName("UnitTypes")
    public ArrayList<UnitType> unitTypes;
    @SerializedName("UnitCategories")
    public ArrayList<Object> unitCategories;
    @SerializedName("StockNatures")
    public ArrayList<StockNature> stockNatures;
    @SerializedName("RequestTypes")
    public ArrayList<Object> requestTypes;
    @SerializedName("NoticeCategories")
    public ArrayList<Object> noticeCategories;
    @SerializedName("VisitorCategories")
    public ArrayList<Object> visitorCategories;
    @SerializedName("RequestNatures")
    public ArrayList<Object> requestNatures;
    @SerializedName("StatusRequests")
    public ArrayList<Object> statusRequests;
    @SerializedName("Labels")
    public ArrayList<Object> labels;
    @SerializedName("Users")
    public ArrayList<Object> users;
    @SerializedName("StyleSettings")
    public ArrayList<Object> styleSettings;
    @SerializedName("AddressState")
    public String addressState;
    @SerializedName("AddressCity")
    public String addressCity;
    @SerializedName("PartnerCode")
    public String partnerCode;
    @SerializedName("AdminUsers")
    public ArrayList<Object> adminUsers;
    @SerializedName("MemberClasses")
    public ArrayList<MemberClass> memberClasses;
    @SerializedName("Address1")
    public String address1;
    @SerializedName("PollTypes")
    public ArrayList<Object> pollTypes;
    @SerializedName("ContactTypes")
    public ArrayList<Object> contactTypes;
    @SerializedName("AreaUnits")
    public ArrayList<Object> areaUnits;
    @SerializedName("SocietyName")
    public String societyName;
    @SerializedName("ContactGroups")
    public ArrayList<Object> contactGroups;
    @SerializedName("MeetingTypes")
    public ArrayList<Object> meetingTypes;
    @SerializedName("CommitteeMembers")
    public ArrayList<Object> committeeMembers;
    @SerializedName("ContactInfos")
    public ArrayList<Object> contactInfos;
    @SerializedName("UserTypes")
    public ArrayList<Object> userTypes;
    @SerializedName("Posts")
    public ArrayList<Object> posts;
    @SerializedName("BRSTypes")
    public ArrayList<Object> bRSTypes;
    @SerializedName("SocietyShortName")
    public String societyShortName;
    @SerializedName("SocietyShortCode")
    public String societyShortCode;
    @SerializedName("PAN")
    public String pAN;
    @SerializedName("PIN")
    public String pIN;
    @SerializedName("GSTIN")
    public String gSTIN;
    @SerializedName("VPA")
    public String vPA;
    /**
     * SMSFlag and the other boolean flags here are primitives, so an absent key reads as false
     * rather than null.
     */
    @SerializedName("SMSFlag")
    public boolean sMSFlag;
    @SerializedName("Country")
    public String country;
    /**
     * mobile1 and mobile2 are both longs.
     */
    @SerializedName("Mobile1")
    public long mobile1;
    @SerializedName("ExpiryDate")
    public String expiryDate;
    @SerializedName("ContactPersonName")
    public String contactPersonName;
    /**
     * noOfUnits is taken as sent in the JSON and is not derived from the units list.
     */
    @SerializedName("NoOfUnits")
    public int noOfUnits;
    @SerializedName("Mobile2")
    public long mobile2;
    @SerializedName("RegnNo")
    public String regnNo;
    @SerializedName("FreeSubscription")
    public boolean freeSubscription;
    /**
     * landLine1 and landLine2 are longs, like mobile1 and mobile2.
     */
    @SerializedName("LandLine1")
    public long landLine1;
    @SerializedName("UserLoginFlag")
    public boolean userLoginFlag;
    @SerializedName("LandLine2")
    public long landLine2;
    @SerializedName("VisitorSMSFlag")
    public boolean visitorSMSFlag;
    @SerializedName("SocietyEmail")
    public String societyEmail;
    @SerializedName("SocietyCode")
    public String societyCode;
    @SerializedName("CopyrightText")
    public String copyrightText;
    @SerializedName("OnlinePayment")
    public boolean onlinePayment;
    @SerializedName("Address2")
    public String address2;
    @SerializedName("VisitorTypes")
    public ArrayList<Object> visitorTypes;
    /**
     * DefaultConvenienceFeePerThousand, DefaultGatewayChargePercent and
     * DefaultGatewayChargeGSTPercent are all ints, so the JSON values under these keys must be
     * whole numbers.
     */
    @SerializedName("DefaultConvenienceFeePerThousand")
    public int defaultConvenienceFeePerThousand;
    @SerializedName("Address3")
    public String address3;
    @SerializedName("CreatedDate")
    public String createdDate;
    /**
     * Email and SocietyEmail are separate keys read into separate fields.
     */
    @SerializedName("Email")
    public String email;
    @SerializedName("DefaultGatewayChargePercent")
    public int defaultGatewayChargePercent;
    @SerializedName("FromEmailPwd")
    public String fromEmailPwd;
    @SerializedName("ConvenienceFeeFlag")
    public boolean convenienceFeeFlag;
    @SerializedName("DefaultGatewayChargeGSTPercent")
    public int defaultGatewayChargeGSTPercent;
    @SerializedName("FromEmail")
    public String fromEmail;
    @SerializedName("LastUpdatedDate")
    public String lastUpdatedDate;
    /**
     * staffTypes and staffSubTypes use the staff management models and alertSettings uses the
     * visitor models, the only element types here taken from other packages.
     */
    @SerializedName("StaffTypes")
    public ArrayList<StaffType> staffTypes;
    @SerializedName("StaffSubTypes")
    public ArrayList<StaffSubType> staffSubTypes;
    @SerializedName("HeaderCSS")
    public String headerCSS;
    @SerializedName("HeaderHTML")
    public String headerHTML;

    @SerializedName("AlertSettings")
    public ArrayList<AlertSetting> alertSettings;


}
