/*
 * Tests the launcher's routing by saved user type and the session state in MyApplication's static
 * fields that the screens read. setUp clears those statics so one login cannot leak into the next
 * check. launch calls setUp again, restores a saved user and waits for the screen MainActivity
 * opens, so a single test can route several user types in turn. The rights, settings and
 * authentication checks then read the state that a launch or a server call left behind, so a
 * launch must come before them.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.common.MenuClickListener;
import app.common.SocietyActivity;

import java.io.OutputStreamWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start chain and the session rules the screens rest on: the launcher's routing by user type,
 * the permission checks, the settings lookup and the authentication check.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        Phone.start();
        // Each static that a launch fills is reset here, so a check cannot pass on values left
        // behind by an earlier launch.
        MyApplication.societyId = 0;
        MyApplication.societyData = null;
        MyApplication.userData = null;
        MyApplication.userRights = null;
        MyApplication.settingsData = null;
        MyApplication.authToken = "";
    }

    /** Launches ui.MainActivity over the saved user and answers the screen it opens. */
    private String launch(String type) {
        // Resetting inside launch lets one test launch several user types in a row, each from an
        // empty session.
        setUp();
        Phone.restore(type);
        Activity main = Robolectric.buildActivity(obvira.appsociety.ui.MainActivity.class).setup().get();
        // The launcher may start the next screen after a delay, so the test waits up to 10000 ms
        // for an intent instead of taking one at once.
        Phone.waitFor("the next screen", 10000, () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        return next.getComponent().getClassName();
    }

    @Test
    public void launcherOpensTheHomeOfTheSavedUsersType() {
        // Six saved types lead to four home screens: admin and manager share AdminActivity, and
        // owner and renter share OwnerMainActivity.
        assertEquals("obvira.appsociety.ui.trial.WelcomeActivity", launch("none"));
        assertEquals("obvira.appsociety.ui.AdminActivity", launch("admin"));
        assertEquals("obvira.appsociety.ui.AdminActivity", launch("manager"));
        assertEquals("obvira.appsociety.ui.owner.OwnerMainActivity", launch("owner"));
        assertEquals("obvira.appsociety.ui.owner.OwnerMainActivity", launch("renter"));
        assertEquals("obvira.appsociety.ui.security.SecurityActivity", launch("guard"));
    }

    @Test
    public void launcherSendsAUserWhoseSavedPinNoLongerValidatesToLogin() throws Exception {
        Phone.restore("owner");
        Context ctx = RuntimeEnvironment.getApplication();
        JSONObject user = new JSONObject(new SocietyActivity().readTextFile(ctx, "USR_DEF.txt"));
        // The saved user's PIN is overwritten with a value that no longer validates, so the
        // launcher must send the user to Login and leave userRights unset.
        user.put("UserPIN", "1.0");
        try (OutputStreamWriter w = new OutputStreamWriter(ctx.openFileOutput("USR_DEF.txt", Context.MODE_PRIVATE))) {
            w.write(user.toString());
        }
        Activity main = Robolectric.buildActivity(obvira.appsociety.ui.MainActivity.class).setup().get();
        Phone.waitFor("the next screen", 10000, () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(MyApplication.userRights);
    }

    @Test
    public void rightsFromTheServerGateEachActionAndSetTheSessionFlags() {
        launch("manager");
        // The rights checks read the session statics, so this one instance answers for whichever
        // user launched last, including the owner launched below.
        SocietyActivity rights = new SocietyActivity();
        assertTrue(rights.canView("SD"));
        assertTrue(rights.canEdit("SD"));
        assertFalse(rights.canDelete("SD"));
        // A module code missing from the rights gives false rather than an error.
        assertFalse(rights.canView("NOSUCHMODULE"));
        assertTrue(MyApplication.canAccessAllUnits);
        assertTrue(MyApplication.isManager);

        launch("owner");
        assertFalse(rights.canView("SD"));
        assertTrue(rights.canAdd("MR"));
        assertFalse(rights.canPost("MR"));
        assertFalse(MyApplication.canAccessAllUnits);
        assertTrue(MyApplication.canDeletePayments);
        assertFalse(MyApplication.isManager);
    }

    @Test
    public void societyAccountsTileWaitsForTheSettingsAndFollowsTheMembersSetting() throws Exception {
        launch("owner");
        Activity host = Robolectric.buildActivity(UException.class).setup().get();
        MenuClickListener societyAccounts = new MenuClickListener(7, host);

        // With settingsData still null after the launch, the tile opens nothing and shows the
        // waiting message instead.
        societyAccounts.onClick(null);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(Phone.texts(host).toString().contains("Still retrieving settings"));

        String auth = "_SocietyId=" + MyApplication.societyId + "&_AuthToken=" + MyApplication.authToken;
        MyApplication.settingsData = Phone.api("GET", "/api/societysettings?" + auth, null);
        // A setting that does not exist reads as an empty string, not null.
        assertEquals("7", new SocietyActivity().getOtherSetting("APPSOC_LEDGERID"));
        assertEquals("", new SocietyActivity().getOtherSetting("NOSUCHSETTING"));
        societyAccounts.onClick(null);
        assertEquals(SocietyAccounts.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // After this PUT the settings are fetched again, RESTRICT_ACCOUNTS_MEM reads 1, and the
        // same tile now refuses the owner.
        Phone.api("PUT", "/api/othersetting?" + auth, new JSONObject().put("SettingId", 5).put("SettingValue", "1"));
        MyApplication.settingsData = Phone.api("GET", "/api/societysettings?" + auth, null);
        assertEquals("1", new SocietyActivity().getOtherSetting("RESTRICT_ACCOUNTS_MEM"));
        societyAccounts.onClick(null);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(Phone.texts(host).toString().contains("not authorized to view Society Accounts"));
    }

    @Test
    public void refusedAuthenticationCheckOpensLoginAndClosesTheScreen() {
        launch("admin");
        Activity screen = Robolectric.buildActivity(UException.class).setup().get();
        // With a spoiled token the server refuses the check, so the screen must start Login with
        // EXIT set, finish itself and clear the authenticated flag.
        MyApplication.authToken = "expired";
        new SocietyActivity().checkAuthentication(screen);
        Phone.waitFor("login", 10000, () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EXIT", false));
        assertTrue(screen.isFinishing());
        assertFalse(MyApplication.authenticated);
    }
}
