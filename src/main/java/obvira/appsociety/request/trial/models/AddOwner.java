/*
 * Holds the details of one unit owner as a JSON object, with keys set by @SerializedName; for
 * example ownerFirstName is written as OwnerFirstName. Every field is private and there are no
 * getters or setters. Values come in only through the constructor and go out only when Gson reads
 * the fields by reflection.
 */
package obvira.appsociety.request.trial.models;

import com.google.gson.annotations.SerializedName;

public class AddOwner {
    @SerializedName("OwnerFirstName")
    private String ownerFirstName;
    @SerializedName("OwnerMiddleName")
    private String ownerMiddleName;
    @SerializedName("OwnerLastName")
    private String ownerLastName;
    @SerializedName("MemberClassId")
    private Long memberClassId;
    /**
     * Dates are held as plain strings. Nothing here parses or checks their format, so the caller
     * must supply whatever form the receiver expects.
     */
    @SerializedName("DOB")
    private String dob;
    @SerializedName("Occupation")
    private String occupation;
    @SerializedName("OwnerMobile1")
    private String ownerMobile1;
    @SerializedName("OwnerMobile2")
    private String ownerMobile2;
    @SerializedName("OwnerLandLine1")
    private String ownerLandLine1;
    @SerializedName("OwnerLandLine2")
    private String ownerLandLine2;
    @SerializedName("OwnerEmail1")
    private String ownerEmail1;
    @SerializedName("OwnerEmail2")
    private String ownerEmail2;
    @SerializedName("Address")
    private String address;
    @SerializedName("OwnershipEndDate")
    private String ownershipEndDate;
    @SerializedName("OwnershipEndReason")
    private String ownershipEndReason;
    @SerializedName("EffectiveDate")
    private String effectiveDate;
    /**
     * Both ids are boxed Long. A null leaves the key out under Gson's default settings instead of
     * writing 0.
     */
    @SerializedName("UnitOwnerId")
    private Long unitOwnerId;
    @SerializedName("UnitId")
    private Long unitId;

    /**
     * Each argument is stored into the field of the same name, in declaration order. memberClassId
     * and dob share one line, which is easy to miss when matching positions. Null arguments are
     * stored as they are.
     */
    public AddOwner(String ownerFirstName,
                    String ownerMiddleName,
                    String ownerLastName,
                    Long memberClassId, String dob,
                    String occupation,
                    String ownerMobile1,
                    String ownerMobile2,
                    String ownerLandLine1,
                    String ownerLandLine2,
                    String ownerEmail1,
                    String ownerEmail2,
                    String address,
                    String ownershipEndDate,
                    String ownershipEndReason,
                    String effectiveDate,
                    Long unitOwnerId,
                    Long unitId) {
        this.ownerFirstName = ownerFirstName;
        this.ownerMiddleName = ownerMiddleName;
        this.ownerLastName = ownerLastName;
        this.memberClassId = memberClassId;
        this.dob = dob;
        this.occupation = occupation;
        this.ownerMobile1 = ownerMobile1;
        this.ownerMobile2 = ownerMobile2;
        this.ownerLandLine1 = ownerLandLine1;
        this.ownerLandLine2 = ownerLandLine2;
        this.ownerEmail1 = ownerEmail1;
        this.ownerEmail2 = ownerEmail2;
        this.address = address;
        this.ownershipEndDate = ownershipEndDate;
        this.ownershipEndReason = ownershipEndReason;
        this.effectiveDate = effectiveDate;
        this.unitOwnerId = unitOwnerId;
        this.unitId = unitId;
    }
}
