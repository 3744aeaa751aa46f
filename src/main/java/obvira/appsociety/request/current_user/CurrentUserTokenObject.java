/*
 * Holds a user's session record as Gson reads it from JSON: identity and contact fields, an auth
 * token with issue and expiry strings, society membership, role flags and display toggles. Each
 * field is bound by @SerializedName to a PascalCase key, so Java names can change freely but
 * changing an annotation string changes which JSON key fills the field. Keys missing from the JSON
 * leave primitives at 0 or false and references at null.
 */
package obvira.appsociety.request.current_user;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class CurrentUserTokenObject {

  @SerializedName("UserTokenId")
  public int    userTokenId;
  @SerializedName("UserId")
  public int userId;
  @SerializedName("AuthToken")
  public String authToken;
  @SerializedName("UserName")
  public String userName;
  @SerializedName("UserMobile")
  public long   userMobile;
  @SerializedName("UserEmail")
  public String userEmail;
  @SerializedName("UserPIN")
  public String userPIN;
  @SerializedName("SocietyCode")
  public String societyCode;
  @SerializedName("SocietyId")
  public int societyId;
  @SerializedName("IsAdmin")
  public boolean      isAdmin;
  @SerializedName("IsSuperAdmin")
  public boolean      isSuperAdmin;
  @SerializedName("IsSupportAdmin")
  public boolean      isSupportAdmin;
  @SerializedName("IsValidated")
  public boolean      isValidated;
  @SerializedName("IssuedOn")
  public String issuedOn;
  @SerializedName("ExpiresOn")
  public String expiresOn;
  @SerializedName("Units")
  public ArrayList<Unit> units;
  @SerializedName("Notifications")
  public Object notifications;
  @SerializedName("InstanceId")
  public Object      instanceId;
  @SerializedName("Dashboard")
  public Object      dashboard;
  @SerializedName("SocietiesWithUserEmail")
  public ArrayList<Object> societiesWithUserEmail;
  @SerializedName("UserRights")
  public ArrayList<Object> userRights;

  @SerializedName("NotificationCount")
  public int notificationCount;
  @SerializedName("HideUnits")
  public boolean hideUnits;
  @SerializedName("HideRights")
  public boolean hideRights;
  @SerializedName("HideSocieties")
  public boolean hideSocieties;

    @SerializedName("UserTypeId")
    public int     userTypeId;
}
