package obvira.appsociety.request.trial.models;

import k4.c_2;

/**
 * Holds one owner's details for a unit. Fields are private and only the constructor sets them.
 */
public class AddOwner {
    @c_2("OwnerFirstName")
    private String ownerFirstName;
    @c_2("OwnerMiddleName")
    private String ownerMiddleName;
    @c_2("OwnerLastName")
    private String ownerLastName;
    @c_2("MemberClassId")
    private Long memberClassId;
    @c_2("DOB")
    private String dob;
    @c_2("Occupation")
    private String occupation;
    @c_2("OwnerMobile1")
    private String ownerMobile1;
    @c_2("OwnerMobile2")
    private String ownerMobile2;
    @c_2("OwnerLandLine1")
    private String ownerLandLine1;
    @c_2("OwnerLandLine2")
    private String ownerLandLine2;
    @c_2("OwnerEmail1")
    private String ownerEmail1;
    @c_2("OwnerEmail2")
    private String ownerEmail2;
    @c_2("Address")
    private String address;
    @c_2("OwnershipEndDate")
    private String ownershipEndDate;
    @c_2("OwnershipEndReason")
    private String ownershipEndReason;
    @c_2("EffectiveDate")
    private String effectiveDate;
    @c_2("UnitOwnerId")
    private Long unitOwnerId;
    @c_2("UnitId")
    private Long unitId;

    /**
     * Parameters are positional and mostly String, so swapping two of them (say ownerMobile1 and
     * ownerEmail1) still compiles. Keep call sites in this exact order.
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
        // Long rather than long, so a null id is stored as null instead of throwing on unboxing.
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
        // Dates are kept as plain strings. No format is checked here.
        this.ownershipEndDate = ownershipEndDate;
        this.ownershipEndReason = ownershipEndReason;
        this.effectiveDate = effectiveDate;
        // unitOwnerId and unitId are both Long and adjacent, so swapping them compiles silently.
        this.unitOwnerId = unitOwnerId;
        this.unitId = unitId;
    }
}
