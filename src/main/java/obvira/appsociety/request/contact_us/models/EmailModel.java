package obvira.appsociety.request.contact_us.models;

import k4.c_2;

/**
 * Declaring this constructor removes the implicit no-argument one.
 */
public class EmailModel {
    @c_2("EmailType")
    public int emailType;
    @c_2("FromName")
    public String fromName;
    @c_2("PostalAddress")
    public String postalAddress;
    @c_2("MobileNumber")
    public String mobileNumber;
    @c_2("MessageBody")
    public String messageBody;
    /**
     * Private with no getter, so only the constructor ever sets it.
     */
    @c_2("ToEmailAddress")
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
