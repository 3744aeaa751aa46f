/*
 * Logs in as admin, opens the society accounts screen and then the accounts settings list,
 * switches on the toggle in the list's fourth row, and checks that the stored OtherSettings table
 * has the new value. The toggle helper searches a row's view tree depth first for its switch.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each change of an accounts setting is saved at once (PUT othersetting). */
@RunWith(RobolectricTestRunner.class)
public class AccountsSettingsTest {

    @Test
    public void savesAToggledSetting() throws Exception {
        TestSession.login("admin");
        Robolectric.buildActivity(SocietyAccounts.class).setup();
        Phone.settle();
        AccountsSettings settings = Robolectric.buildActivity(AccountsSettings.class).setup().get();
        // The condition needs more than three children because row 3 is read next, and getChildAt
        // returns only rows that have been laid out.
        Phone.waitFor("settings", 5000, () -> settings.findViewById(R.id.lvSettings) != null
                && ((ListView) settings.findViewById(R.id.lvSettings)).getChildCount() > 3);
        ListView list = settings.findViewById(R.id.lvSettings);
        ToggleButton referEarn = toggle(list.getChildAt(3));
        referEarn.setChecked(true);
        Phone.settle();
        // Row 3 of the list is expected to match entry 3 of the stored table, and a checked toggle
        // is saved as the string "1".
        assertEquals("1", Phone.table("OtherSettings").getJSONObject(3).getString("SettingValue"));
    }

    /**
     * Returns the first ToggleButton found depth first in v's tree, or null if there is none; v
     * itself is checked before any of its children.
     */
    static ToggleButton toggle(View v) {
        if (v instanceof ToggleButton) return (ToggleButton) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ToggleButton t = toggle(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
