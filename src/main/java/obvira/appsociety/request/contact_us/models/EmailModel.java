/*
 * Request body for sending an email message: the constructor fills all six fields, which Gson
 * writes out under the keys named in each annotation.
 */
package obvira.appsociety.request.contact_us.models;

import com.google.gson.annotations.SerializedName;

public class EmailModel {
    @SerializedName("EmailType")
    public int emailType;
    @SerializedName("FromName")
    public String fromName;
    @SerializedName("PostalAddress")
    public String postalAddress;
    @SerializedName("MobileNumber")
    public String mobileNumber;
    @SerializedName("MessageBody")
    public String messageBody;
    /**
     * Although private and without a getter, this field is still written by Gson, which serializes
     * private fields by default.
     */
    @SerializedName("ToEmailAddress")
    private String toEmailAddress;

    public EmailModel(int emailType, String fromName, String postalAddress, String mobileNumber, String messageBody, String toEmailAddress)  {
        this.emailType = emailType;
        this.fromName = fromName;
        this.postalAddress = postalAddress;
        this.mobileNumber = mobileNumber;
        this.messageBody = messageBody;
        this.toEmailAddress = toEmailAddress;
    }
}
