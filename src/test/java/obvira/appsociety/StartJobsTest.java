/*
 * Robolectric tests of the first-run and account flows. They cover the welcome slides, the society
 * lookup dialog, registration with an OTP, login, the PIN reminder, the new-society enquiry and
 * trial setup, switching society, account changes and a refused token. Each test builds a screen
 * with open, uses next to check the intent that screen started, and builds the following screen
 * from that intent, walking the chain of screens one activity at a time. Results are read from
 * Phone.table for what the server stored, and from MyApplication and the app's text files for the
 * session left behind.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Carousel;

import java.time.Duration;

import obvira.appsociety.ui.trial.WelcomeActivity;

import app.common.SocietyActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** First run, society lookup, registration, login and account. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        Phone.start();
    }

    /**
     * setup() takes the activity through create, start and resume, and the settle that follows
     * lets its first loads finish before the test reads it.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Phone.settle();
        return activity;
    }

    /**
     * This takes the newest started intent and fails with the source screen's name if there is
     * none. It also checks the target class, then returns the intent so the next screen can be
     * built from it.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started from " + activity.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Fills BeginActivity's lookup dialog and presses NEXT. */
    static void lookup(BeginActivity begin, int button, String mobile, String code) {
        // The button passed in chooses the login or register path, and both paths open the same
        // dialog with a mobile field and a society code field.
        begin.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtMobile)).setText(mobile);
        ((EditText) dialog.findViewById(R.id.txtSocietyCode)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    @Test
    public void firstRunShowsWelcomeThenBegin() {
        Phone.restore("none");
        Activity main = open(obvira.appsociety.ui.MainActivity.class, null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next(main, WelcomeActivity.class)).setup().visible().get();
        assertNotNull(((ImageView) welcome.findViewById(R.id.welcome_slide_current)).getDrawable());
        ((Carousel) welcome.findViewById(R.id.carousel)).transitionToIndex(1, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        TextView label = welcome.findViewById(R.id.label);
        // MotionLayout moves on while it is drawn, timed by the real clock
        Phone.waitFor("the second slide", 5000, () -> {
            // Each round advances the main looper by 20 ms and draws the window once, until the
            // label shows the second slide's text or 5000 ms have passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            welcome.getWindow().getDecorView().draw(canvas);
            return label.getText().toString().equals("Maintenance bills a click away");
        });
        welcome.findViewById(R.id.button).performClick();
        next(welcome, BeginActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void societyCodeSavesSocietyAndOpensLogin() {
        Phone.restore("none");
        // societyId is set to zero so the check below proves that the lookup itself set it to 1.
        MyApplication.societyId = 0;
        BeginActivity begin = open(BeginActivity.class, null);
        // An empty mobile with the society code goes straight to Login and writes SOC_DEF.txt.
        lookup(begin, R.id.btnLogin, "", Phone.SOCIETY_CODE);
        next(begin, Login.class);
        assertEquals(1, MyApplication.societyId);
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("SOC_DEF.txt").exists());
    }

    @Test
    public void lookupNeedsExactlyOneOfMobileAndCode() {
        BeginActivity begin = open(BeginActivity.class, null);
        // Both fields empty and both fields filled are each refused with their own toast, and no
        // screen is started, so exactly one of the two must be given.
        lookup(begin, R.id.btnRegister, "", "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Provide your"));
        lookup(begin, R.id.btnRegister, "9800000102", Phone.SOCIETY_CODE);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Provide either"));
        assertEquals(null, shadowOf(begin).getNextStartedActivity());
    }

    @Test
    public void mobileLookupOffersRegistrationWithTheUserType() throws Exception {
        BeginActivity begin = open(BeginActivity.class, null);
        // This mobile leads UserAction to offer registration. The registration form then opens
        // with Owner as the user type and the mobile filled in.
        lookup(begin, R.id.btnRegister, "9800000102", "");
        UserAction action = open(UserAction.class, next(begin, UserAction.class));
        assertTrue(Phone.texts(action).contains("Select a Society to Register with"));
        click(action, "REGISTER");
        Registration2 form = open(Registration2.class, next(action, Registration2.class));
        assertEquals("Owner", text(form, R.id.spnUserType));
        assertEquals("9800000102", text(form, R.id.txtUserMobile));
        assertEquals(1, MyApplication.societyId);
        assertEquals(Phone.SOCIETY_CODE, MyApplication.societyData.getJSONObject("_Society").getString("SocietyCode")); // Login reads it after the OTP
    }

    @Test
    public void mobileOfAUserOffersLoginWithItsName() {
        BeginActivity begin = open(BeginActivity.class, null);
        // For this mobile, LOGIN passes the matching user's name to Login as the UserName extra.
        lookup(begin, R.id.btnLogin, "9800000101", "");
        UserAction action = open(UserAction.class, next(begin, UserAction.class));
        click(action, "LOGIN");
        assertEquals("owner", next(action, Login.class).getStringExtra("UserName"));
        assertEquals(1, MyApplication.societyId);
    }

    @Test
    public void registerThenConfirmOtpOpensLogin() throws Exception {
        // The society is set directly, as a successful lookup would have done.
        MyApplication.societyId = 1;
        Registration2 form = open(Registration2.class, new Intent().putExtra("UserTypeDesc", "Owner").putExtra("MobileNo", "9800000102"));
        type(form, R.id.txtUserName, "meera");
        type(form, R.id.txtUserPIN, "4321");
        type(form, R.id.txtUserConfirmPIN, "4321");
        form.findViewById(R.id.btnRegister).performClick();
        Phone.settle();
        AlertDialog otpDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The OTP created by the registration is read from the Otps table and typed into the
        // confirmation dialog.
        String otp = Phone.table("Otps").getJSONObject(0).getString("OTP");
        ((EditText) otpDialog.findViewById(R.id.txtOTP)).setText(otp);
        otpDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        next(form, Login.class);
        org.json.JSONArray users = Phone.table("Users");
        JSONObject meera = users.getJSONObject(users.length() - 1);
        assertEquals("meera", meera.getString("UserName"));
        // Confirming the OTP marks the newest user, the last row of Users, as validated, with the
        // value stored as the string true.
        assertEquals("true", meera.getString("IsValidated"));
    }

    @Test
    public void loginStoresSessionAndOpensAdminHome() throws Exception {
        Phone.restore("admin");
        // Deleting the saved user forces a real login instead of a restored one, while the
        // restored society still names the society on the form.
        RuntimeEnvironment.getApplication().deleteFile("USR_DEF.txt");
        Login login = open(Login.class, null);
        assertEquals("Green Meadows", text(login, R.id.txtSocietyName));
        type(login, R.id.txtUserName, "admin");
        type(login, R.id.txtUserPIN, Phone.PIN);
        login.findViewById(R.id.btnLogin).performClick();
        Phone.settle();
        // A successful login must open the admin home and leave a token, the admin and all-units
        // flags, the UM view right and a saved user file that holds the PIN.
        next(login, obvira.appsociety.ui.AdminActivity.class);
        assertTrue(MyApplication.authToken.length() > 0);
        assertTrue(MyApplication.isAdmin);
        assertTrue(MyApplication.canAccessAllUnits);
        assertTrue(new SocietyActivity().canView("UM"));
        assertTrue(new SocietyActivity().readTextFile(login, "USR_DEF.txt").contains("\"UserPIN\""));
    }

    @Test
    public void forgotPinAndOtpDialogsReachTheServer() throws Exception {
        Phone.restore("admin");
        JSONObject user = new JSONObject().put("SocietyId", 1).put("UserName", "newadmin").put("UserTypeId", 1)
                .put("IsAdmin", true).put("UserEmail", "new@mail.example").put("UserPIN", "2034.5153272576636");
        // A second user is created so the OTP dialog can be confirmed for a user other than the
        // one whose PIN reminder is requested.
        Phone.api("POST", "/api/user", user);
        Login login = open(Login.class, null);
        login.findViewById(R.id.btnForgot).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtUserName)).setText("admin");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // The reminder is checked in the Messages table rather than on screen.
        assertTrue(Phone.table("Messages").toString().contains("PIN reminder for admin"));
        login.findViewById(R.id.btnConfirmOTP).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtUserName)).setText("newadmin");
        ((EditText) dialog.findViewById(R.id.txtOTP)).setText(Phone.table("Otps").getJSONObject(0).getString("OTP"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // A successful OTP check is reported through text on the login screen.
        assertTrue(Phone.texts(login).toString().contains("OTP validation successful"));
    }

    @Test
    public void newSocietyEnquiryIsSentAndThanked() throws Exception {
        // newSocietyData is cleared so the enquiry is built only from what these screens enter.
        MyApplication.newSocietyData = null;
        SocietySetupOptions options = open(SocietySetupOptions.class, null);
        // Tapping the phone button copies the number shown beside it to the clipboard.
        Phone.tap(options.findViewById(R.id.btnPhone1));
        String number = text(options, R.id.txtPhone1);
        assertTrue(number.length() > 0);
        ClipboardManager clipboard = (ClipboardManager) options.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(number, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        options.findViewById(R.id.btnSetup).performClick();
        NewSoc1 first = open(NewSoc1.class, next(options, NewSoc1.class));
        type(first, R.id.txtSocietyName, "Blue Hills");
        type(first, R.id.txtAddress, "Hill Road");
        type(first, R.id.txtPINCode, "411001");
        type(first, R.id.txtCity, "Pune");
        type(first, R.id.txtNoOfUnits, "40");
        // This button opens NewSoc4 directly from the first form, and the society name arrives
        // there in upper case.
        first.findViewById(R.id.btnNewSoc4).performClick();
        NewSoc4 last = open(NewSoc4.class, next(first, NewSoc4.class));
        assertEquals("BLUE HILLS", text(last, R.id.txtSocietyName));
        type(last, R.id.txtName, "Kiran Rao");
        type(last, R.id.txtMobileNo, "9811111111");
        type(last, R.id.txtEmail, "kiran@mail.example");
        last.findViewById(R.id.btnFinish).performClick();
        Phone.settle();
        open(NewSoc5.class, next(last, NewSoc5.class)).findViewById(R.id.btnClose).performClick();
        // The stored enquiry carries the society name and the admin's name in upper case, with the
        // name nested under AdminUserDetails.
        JSONObject enquiry = Phone.table("Enquiries").getJSONObject(0);
        assertEquals("BLUE HILLS", enquiry.getString("SocietyName"));
        assertEquals("KIRAN RAO", enquiry.getJSONObject("AdminUserDetails").getString("AdminName"));
    }

    @Test
    public void trialSocietyIsCreatedWithItsAdmin() throws Exception {
        SocietySetupOptions options = open(SocietySetupOptions.class, null);
        options.findViewById(R.id.btnCreateTrial).performClick();
        CreateTrial trial = open(CreateTrial.class, next(options, CreateTrial.class));
        type(trial, R.id.txtSocietyName, "Blue Hills");
        type(trial, R.id.txtAddress, "Hill Road");
        type(trial, R.id.txtCity, "Pune");
        type(trial, R.id.txtState, "Maharashtra");
        type(trial, R.id.txtPINCode, "4110");
        type(trial, R.id.txtContactPerson, "Kiran Rao");
        type(trial, R.id.txtMobile, "9811111111");
        type(trial, R.id.txtEmail, "kiran@mail.example");
        type(trial, R.id.txtUserName, "kiran");
        type(trial, R.id.txtUserPIN, "4321");
        type(trial, R.id.txtUserConfirmPIN, "4321");
        trial.findViewById(R.id.btnCreate).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(trial.findViewById(R.id.txtPINCode).hasFocus()); // a short pincode is refused
        type(trial, R.id.txtPINCode, "411001");
        trial.findViewById(R.id.btnCreate).performClick();
        Phone.settle();
        // With a six-digit pincode the trial goes through to Registration3. The admin is stored as
        // the last Users row under society 2, and a message names the contact email.
        next(trial, Registration3.class);
        org.json.JSONArray users = Phone.table("Users");
        JSONObject admin = users.getJSONObject(users.length() - 1);
        assertEquals("kiran", admin.getString("UserName"));
        assertEquals("2", admin.getString("SocietyId"));
        assertTrue(Phone.table("Messages").toString().contains("kiran@mail.example"));
    }

    @Test
    public void offersPageLeadsToSocietySetup() {
        BeginActivity begin = open(BeginActivity.class, null);
        begin.findViewById(R.id.button_offers).performClick();
        obvira.appsociety.ui.WebViewActivity offers = open(obvira.appsociety.ui.WebViewActivity.class, next(begin, obvira.appsociety.ui.WebViewActivity.class));
        // The offers screen loads the subscription offer page into its WebView, and its setup
        // button leads on to NewSoc1.
        assertEquals("https://residents.example/subscription-offer", shadowOf((android.webkit.WebView) offers.findViewById(R.id.web_view)).getLastLoadedUrl());
        offers.findViewById(R.id.activity_webview_setup_society_button).performClick();
        next(offers, NewSoc1.class);
    }

    @Test
    public void switchSocietyLoadsTheOtherSocietyAndRestarts() throws Exception {
        // A second society is created on the server, and an admin with the same user name is added
        // to it, so SwitchSociety has another society to offer this user.
        JSONObject other = Phone.api("POST", "/api/societysetup", new JSONObject().put("SocietyName", "Blue Hills")
                .put("SocietyAddress", "Hill Road").put("PINCode", "411001").put("City", "Pune").put("State", "MH")
                .put("Mobile", "9811111111").put("Email", "kiran@mail.example").put("PIN", "1234").put("ContactPersonName", "Kiran"));
        long otherId = other.getJSONObject("_Society").getLong("SocietyId");
        Phone.api("POST", "/api/user", new JSONObject().put("SocietyId", otherId).put("UserName", "admin").put("UserTypeId", 1)
                .put("IsAdmin", true).put("UserEmail", "admin@greenmeadows.example").put("UserPIN", "2034.5153272576636"));
        Phone.login("admin");
        // A ledger cache is written so the test can check that switching society removes it.
        new SocietyActivity().saveTextFile("{}", RuntimeEnvironment.getApplication(), "Ledgers.txt");
        SwitchSociety screen = open(SwitchSociety.class, null);
        type(screen, R.id.spnSociety, "Blue Hills");
        screen.findViewById(R.id.btnSwitch).performClick();
        Phone.settle();
        // The switch restarts from MainActivity with the new societyId, rewrites SOC_DEF.txt with
        // the other society and removes Ledgers.txt.
        next(screen, obvira.appsociety.ui.MainActivity.class);
        assertEquals(otherId, MyApplication.societyId);
        assertTrue(new SocietyActivity().readTextFile(screen, "SOC_DEF.txt").contains("Blue Hills"));
        assertTrue(!new SocietyActivity().fileExists(screen, "Ledgers.txt"));
    }

    @Test
    public void myAccountChangesEmailAndPin() throws Exception {
        Phone.login("admin");
        MyAccount account = open(MyAccount.class, new Intent().putExtra("caller", "myaccount"));
        assertEquals("admin", text(account, R.id.txtUserName));
        account.findViewById(R.id.btnChangeEmail).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtEmailAddress)).setText("asha@mail.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        assertEquals("asha@mail.example", text(account, R.id.txtUserEmail));
        // The second change uses the first change's new PIN as its old one, so it only passes if
        // the first change was stored.
        changePin(account, "1234", "1002");
        changePin(account, "1002", "4321"); // the old PIN is checked against the stored, scaled one
        // The server accepts 4321 in the scaled form sent with _PINEnc=true, which shows that the
        // last change reached it.
        assertEquals("OK", Phone.api("GET", "/api/userauthentication?_UserName=admin&_SocietyId=1&_PINEnc=true&_InstanceId=&_PIN="
                + (4321 * 1990.0 / 1207), null).getString("Status"));
        assertEquals("asha@mail.example", Phone.table("Users").getJSONObject(0).getString("UserEmail"));
        // SwitchSociety restores the user and PIN from the user list
        assertTrue(new SocietyActivity().readTextFile(account, "USR_LIST.txt").contains("~" + MyApplication.userData.getString("UserPIN") + "~1#"));
    }

    @Test
    public void myAccountRefusesAWrongOldPin() throws Exception {
        Phone.login("admin");
        MyAccount account = open(MyAccount.class, new Intent().putExtra("caller", "myaccount"));
        // A wrong old PIN is refused with a toast, and the server still accepts the scaled 1234
        // that was in place before.
        changePin(account, "4444", "4321");
        assertEquals("You have entered an incorrect Old PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("OK", Phone.api("GET", "/api/userauthentication?_UserName=admin&_SocietyId=1&_PINEnc=true&_InstanceId=&_PIN="
                + (1234 * 1990.0 / 1207), null).getString("Status"));
    }

    /**
     * newPin is typed into both the new and confirm fields, so a mismatch between them is never
     * what refuses the change.
     */
    static void changePin(MyAccount account, String oldPin, String newPin) {
        account.findViewById(R.id.btnChange).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtOldPIN)).setText(oldPin);
        ((EditText) dialog.findViewById(R.id.txtNewPIN)).setText(newPin);
        ((EditText) dialog.findViewById(R.id.txtConPIN)).setText(newPin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    @Test
    public void refusedTokenOnReturnOpensLogin() {
        Phone.login("admin");
        // The screen is set up with a valid token. The token is then spoiled, and stopping and
        // restarting the activity must send the app to Login.
        org.robolectric.android.controller.ActivityController<SocietyAdminDetails> screen =
                Robolectric.buildActivity(SocietyAdminDetails.class, new Intent().putExtra("SocietyName", "Green Meadows").putExtra("SocietyId", "1")).setup();
        Phone.settle();
        MyApplication.authToken = "expired";
        screen.pause().stop().restart();
        Phone.settle();
        // The Login intent is read from the application's started intents rather than from the
        // screen's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(!MyApplication.authenticated);
    }

    /**
     * The view is cast to TextView, so the same helper reads EditText fields and plain labels
     * alike.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks the visible button with this text. */
    static void click(Activity activity, String label) {
        // A breadth-first walk from the decor view: the first Button whose text equals label is
        // clicked, then the UI is settled.
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(label)) {
                v.performClick();
                Phone.settle();
                return;
            }
            if (v instanceof android.view.ViewGroup)
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        // Reaching here means no Button in the view tree shows the label, so the test fails
        // instead of going on without the click.
        throw new AssertionError("no button " + label);
    }
}
