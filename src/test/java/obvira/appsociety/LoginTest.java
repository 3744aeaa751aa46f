/*
 * Exercises the login screen as reached from the launcher. Before each test the app starts with
 * the admin session restored and the saved user file deleted, and MainActivity is expected to hand
 * off to Login. Each test then types a user and PIN and checks where login leads. A correct owner
 * PIN reaches the owner home, sets the shared user data and a token the server accepts, and writes
 * the user back to the file. A wrong PIN starts nothing and shows the server's message.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import obvira.appsociety.ui.MainActivity;
import obvira.appsociety.ui.owner.OwnerMainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in through Login against the stand-in server (the launcher opens Login: society saved, no user). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity login;

    @Before
    public void openLogin() {
        Phone.start();
        Phone.restore("admin");
        RuntimeEnvironment.getApplication().deleteFile("USR_DEF.txt");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The target class is asserted before Login is built, so a wrong route fails here instead
        // of building Login from an unrelated intent.
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        login = Robolectric.buildActivity(Login.class, next).setup().get();
    }

    /**
     * Returns the next started intent, or null when the login started nothing; the wrong-PIN case
     * relies on that null.
     */
    private Intent logIn(String user, String pin) {
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtUserPIN)).setText(pin);
        login.findViewById(R.id.btnLogin).performClick();
        Phone.settle();
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void ownerLogsInAndReachesTheOwnersHome() throws Exception {
        Intent next = logIn("owner", Phone.PIN);
        assertEquals(OwnerMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("owner", MyApplication.userData.getString("UserName"));
        // The token kept in MyApplication must be accepted by the authentication endpoint, so a
        // stored but rejected token would fail this check.
        assertEquals("OK", Phone.api("GET", "/api/userauthentication?_SocietyId=1&_AuthToken=" + MyApplication.authToken, null).getString("Status"));
        // openFileInput reads the app-private file that setup deleted, so finding the owner's name
        // in it shows that login wrote it again.
        JSONObject saved = new JSONObject(new String(RuntimeEnvironment.getApplication().openFileInput("USR_DEF.txt").readAllBytes()));
        assertEquals("owner", saved.getString("UserName"));
    }

    @Test
    public void wrongPinShowsTheServersMessageAndStays() {
        assertNull(logIn("owner", "4321"));
        // The on-screen texts are joined into the assertion message, so a failure lists everything
        // that was shown.
        assertTrue(String.join("|", Phone.texts(login)), Phone.texts(login).contains("Invalid User Name or PIN"));
    }
}
