/*
 * Holds process-wide state as static fields that screens, the push service and network code read
 * and write directly, rather than passing values between them. Values last until the process ends,
 * and each new process starts from the declared defaults. onCreate builds one Volley request
 * queue, which getAppClient then hands out. A visibility flag set through markVisible and
 * markNotVisible is read by the push service to choose which screen a tapped notification opens.
 */
package obvira.appsociety;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;

import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {
    public static String copyrightText = "© 2023 Nestwise. All Rights Reserved. EncBy-KTRM.";
    /**
     * Stays 0 until set. MyAccount sends it as _SocietyId in its request URL.
     */
    public static long societyId = 0;
    /**
     * The signed-in user's JSON. MyAccount shows it by default and saves it after a PIN change.
     */
    public static JSONObject userData = null;
    /**
     * MyAccount shows this account instead of userData when it is launched with caller
     * "usermanage".
     */
    public static JSONObject managedUserData = null;
    /**
     * Sent by MyAccount as the _AuthToken query parameter. An "Authentication Failed" reply makes
     * that screen close.
     */
    public static String authToken = "";
    /**
     * When null, both account screens show a fixed greeting. Otherwise its _Society object gives
     * the short name and, in MyAccounts, the OnlinePayment value.
     */
    public static JSONObject societyData = null;
    /**
     * Empty until MyFirebaseMessagingService.onNewToken stores a token, and replaced by each later
     * token.
     */
    public static String pushToken = "";
    public static Bitmap logoBitmap = null;
    public static JSONArray userRights = null;
    public static JSONObject settingsData = null;
    public static JSONArray societyList = null;
    public static JSONArray userList = null;
    public static JSONArray updatedOwners = null;
    public static JSONArray updatedRenters = null;
    public static JSONArray labels = null;
    public static boolean authenticated = false;
    /**
     * Private and false at start. Only markVisible and markNotVisible change it, and only
     * isVisible reads it.
     */
    private static boolean appVisible = false;
    public static void markNotVisible() {
        appVisible = false;
    }
    public static void markVisible() {
        appVisible = true;
    }
    public static boolean isVisible() {
        return appVisible;
    }

    /**
     * Null until onCreate runs. The platform calls Application.onCreate before creating any
     * activity or service of the app, so those can use the queue without checking.
     */
    private static RequestQueue appClient;
    public static RequestQueue getAppClient() {
        return appClient;
    }
    /**
     * Built from the application context, so the queue does not keep a reference to any activity.
     */
    private void initAppClient(){
        appClient = Volley.newRequestQueue(getApplicationContext());
    }
    @Override
    public void onCreate() {
        super.onCreate();
        initAppClient();
    }
    /**
     * Every field in this block starts at the type's default (null, 0, false or an empty string)
     * except flagK. Code reading one before anything writes it gets that default.
     */
    public static JSONObject settingsObjectA0 = null;
    public static int intSettingA;
    public static JSONObject settingsObjectA0b = null;
    public static JSONObject settingsObjectB0 = null;
    public static int intSettingB;
    public static JSONArray settingsArrayB = null;
    public static JSONObject settingsObjectB0b = null;
    public static JSONObject settingsObjectC0 = null;
    public static int intSettingC;
    public static JSONObject settingsObjectC0b = null;
    public static JSONObject settingsObjectD0 = null;
    public static int intSettingD;
    public static JSONArray settingsArrayD = null;
    public static JSONObject settingsObjectD0b = null;
    public static JSONObject settingsObjectE0 = null;
    public static int intSettingE;
    public static JSONObject settingsObjectE0b = null;
    public static JSONObject settingsObjectF0 = null;
    public static int intSettingF;
    public static JSONObject settingsObjectF0b = null;
    public static JSONArray settingsArrayG0 = null;
    public static int intSettingG;
    public static JSONArray settingsArrayG = null;
    public static JSONObject settingsObjectG0 = null;
    public static JSONArray settingsArrayH0 = null;
    public static int intSettingH;
    public static JSONObject selectedSocietyAdmin = null;
    public static JSONArray settingsArrayI0 = null;
    public static int intSettingI;
    public static boolean flagI = false;
    public static JSONObject settingsObjectI0 = null;
    public static JSONArray settingsArrayJ0 = null;
    public static boolean flagJ = false;
    public static JSONObject contactsResponse = null;
    public static JSONObject settingsObjectJ0 = null;
    public static JSONArray settingsArrayK0 = null;
    /**
     * Starts true, unlike every other boolean in this class.
     */
    public static boolean flagK = true;
    public static JSONObject selectedContact = null;
    public static JSONObject settingsObjectK0 = null;
    public static JSONArray settingsArrayL0 = null;
    /**
     * Has no initializer, so it starts at 0 like the other int fields.
     */
    public static int contactMode;
    public static JSONObject settingsObjectL = null;
    public static JSONObject settingsObjectL0 = null;
    public static JSONObject settingsObjectM0 = null;
    public static int intSettingM;
    public static JSONObject settingsObjectM0b = null;
    public static JSONObject settingsObjectM = null;
    public static int intSettingN;
    public static JSONObject settingsObjectN0b = null;
    public static String stringSettingN0 = "";
    public static JSONObject settingsObjectN = null;
    public static int intSettingO;
    public static JSONObject settingsObjectO0b = null;
    public static long longSettingO0 = 0;
    public static JSONObject settingsObjectO = null;
    public static int intSettingP;
    public static JSONObject settingsObjectP0b = null;
    public static JSONObject billDetailsResponse = null;
    public static int intSettingQ;
    public static JSONObject settingsObjectQ0b = null;
    public static String stringSettingQ0 = "";
    public static JSONObject settingsObjectQ = null;
    public static int intSettingR;
    public static JSONObject settingsObjectR0b = null;
    public static long longSettingR0 = 0;
    public static JSONObject settingsObjectR = null;
    public static int intSettingS;
    public static JSONObject settingsObjectS0b = null;
    public static int intSettingS0;
    public static JSONObject settingsObjectS = null;
    public static int intSettingT;
    public static JSONObject settingsObjectT0b = null;
    public static String stringSettingT0 = "";
    public static JSONObject settingsObjectT = null;
    public static JSONObject settingsObjectU0 = null;
    public static int intSettingU;
    public static JSONObject settingsObjectU0b = null;
    public static JSONObject settingsObjectU = null;
    public static int societyAdminMode;
    public static JSONObject settingsObjectV0b = null;
    public static int intSettingW;
    public static JSONObject settingsObjectW0b = null;
    public static JSONObject settingsObjectW = null;
    public static int intSettingX;

    public static boolean flagX0 = false;
    public static JSONObject settingsObjectX0b = null;
    public static JSONObject settingsObjectX = null;
    public static int intSettingY;
    public static int intSettingY0;
    public static JSONObject settingsObjectY0b = null;
    public static JSONObject settingsObjectY = null;
    public static int intSettingZ = 0;
    public static JSONObject settingsObjectZ0b = null;
    public static JSONObject settingsObjectZ = null;

    /**
     * Raw, untyped list, so readers must cast its elements themselves.
     */
    public static ArrayList itemList = null;

    // Values that screens hand to each other, under the names their writers and readers use.
    public static int actionBarSize = 0;
    /**
     * Starts at 0, the same as every counter and mode in this group, until a screen writes it.
     */
    public static int addedOwnerCount = 0;
    public static String attachmentSource = "";
    public static long attachmentSourceId = 0;
    public static JSONObject balanceSheetData = null;
    public static JSONObject billBatchResult = null;
    public static JSONObject billData = null;
    public static JSONObject billPayData = null;
    public static boolean canAccessAllUnits = false;
    public static boolean canDeletePayments = false;
    public static JSONObject chargesData = null;
    public static JSONObject committeeResponse = null;
    public static JSONObject currentFinancialYear = null;
    public static JSONObject currentRequest = null;
    public static JSONObject dashboardData = null;
    public static int detailsMode = 0;
    public static int editMode = 0;
    public static int financialYearIndex = 0;
    public static int formMode = 0;
    public static JSONObject incomeExpenditureData = null;
    public static JSONObject interestData = null;
    /**
     * The role flags start false, so a reader that runs before they are set sees a user with no
     * roles.
     */
    public static boolean isAdmin = false;
    public static boolean isManager = false;
    public static boolean isSuperAdmin = false;
    public static JSONObject journalData = null;
    public static JSONObject lastAlertSettings = null;
    public static JSONObject lastResponse = null;
    public static JSONObject ledgerData = null;
    public static JSONObject ledgerGroupData = null;
    public static JSONObject ledgerGroupReportData = null;
    public static JSONObject ledgerReportData = null;
    public static JSONObject ledgerViewData = null;
    public static JSONObject memberData = null;
    /**
     * Nothing in this class resets needsRefresh or refreshOutstandings. Whichever screen acts on
     * them has to clear them itself.
     */
    public static boolean needsRefresh = false;
    public static JSONObject newSocietyData = null;
    public static JSONObject notificationData = null;
    public static JSONArray notifications = null;
    public static JSONArray notificationsData = null;
    /**
     * Starts false and is changed only by code outside this class.
     */
    public static boolean onlinePaymentOpened = false;
    public static JSONObject outstandingData = null;
    public static JSONObject pastPayments = null;
    public static JSONObject paymentData = null;
    public static JSONObject phoneLookup = null;
    public static JSONObject primaryListData = null;
    public static JSONObject receiptData = null;
    public static boolean refreshOutstandings = false;
    public static JSONObject requestsResponse = null;
    /**
     * Both screen sizes stay 0 until a screen measures and stores them, so earlier readers get 0.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;
    public static JSONObject secondaryListData = null;
    public static JSONObject selectedAlertSetting = null;
    public static JSONObject selectedBatch = null;
    public static JSONObject selectedCharge = null;
    public static JSONObject selectedDocument = null;
    public static int selectedFyIndex = 0;
    public static JSONObject selectedItem = null;
    public static JSONObject selectedLedger = null;
    public static JSONObject selectedNominee = null;
    public static JSONObject selectedNotice = null;
    public static JSONObject selectedObject = null;
    public static JSONObject selectedOwner = null;
    public static JSONObject selectedPayment = null;
    public static JSONObject selectedReceipt = null;
    public static JSONObject selectedRecord = null;
    public static JSONObject selectedRenter = null;
    public static JSONObject selectedUnit = null;
    public static JSONArray selectedUnits = null;
    public static JSONObject selectedVehicle = null;
    public static JSONObject selectedVisitor = null;
    public static JSONObject selectedVoucher = null;
    /**
     * Empty until a voucher screen sets it, just as voucherTypeId starts at 0.
     */
    public static String selectedVoucherType = "";
    public static JSONObject settingsObject = null;
    public static JSONObject trialBalanceData = null;
    public static JSONObject unitInfo = null;
    public static JSONObject unitLedger = null;
    public static JSONObject unitLedgerData = null;
    public static JSONArray unitMembers = null;
    public static JSONArray unitOccupants = null;
    public static JSONArray unitOwners = null;
    public static JSONObject updatedNotification = null;
    public static JSONObject visitorsData = null;
    public static JSONObject visitorsResponse = null;
    public static JSONObject visitorsResult = null;
    public static String voucherLedgerFilter = "";
    public static int voucherMode = 0;
    public static JSONObject voucherResponse = null;
    public static long voucherTypeId = 0;
    public static String voucherTypeName = "";
    public static int welcomeTextHeight = 0;
}
