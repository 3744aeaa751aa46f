package obvira.appsociety.request.current_user;

import java.util.ArrayList;

import k4.c_2;

/**
 * Session data for the signed-in user. Every field is public and mutable, so any holder of this
 * instance can change it.
 */
public class CurrentUserTokenObject {

  @c_2("UserTokenId")
  public int    userTokenId;
  @c_2("UserId")
  public int userId;
  @c_2("AuthToken")
  public String authToken;
  @c_2("UserName")
  public String userName;
  /**
   * A long, so a leading zero is not kept. Ten-digit numbers such as 9876543210 do not fit in an
   * int.
   */
  @c_2("UserMobile")
  public long   userMobile;
  @c_2("UserEmail")
  public String userEmail;
  @c_2("UserPIN")
  public String userPIN;
  @c_2("SocietyCode")
  public String societyCode;
  @c_2("SocietyId")
  public int societyId;
  @c_2("IsAdmin")
  public boolean      isAdmin;
  @c_2("IsSuperAdmin")
  public boolean      isSuperAdmin;
  @c_2("IsSupportAdmin")
  public boolean      isSupportAdmin;
  @c_2("IsValidated")
  public boolean      isValidated;
  @c_2("IssuedOn")
  public String issuedOn;
  @c_2("ExpiresOn")
  public String expiresOn;
  /**
   * This field has no initializer, so it stays null until assigned. Check it before iterating.
   */
  @c_2("Units")
  public ArrayList<Unit> units;
  @c_2("Notifications")
  public Object notifications;
  @c_2("InstanceId")
  public Object      instanceId;
  @c_2("Dashboard")
  public Object      dashboard;
  @c_2("SocietiesWithUserEmail")
  public ArrayList<Object> societiesWithUserEmail;
  @c_2("UserRights")
  public ArrayList<Object> userRights;

  @c_2("NotificationCount")
  public int notificationCount;
  @c_2("HideUnits")
  public boolean hideUnits;
  @c_2("HideRights")
  public boolean hideRights;
  @c_2("HideSocieties")
  public boolean hideSocieties;

    @c_2("UserTypeId")
    public int     userTypeId;
}
