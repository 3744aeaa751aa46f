/*
 * Checks the shared toolbar behaviour on the unit selector screen: the toolbar serves as the
 * support action bar, a title set on the action bar shows on the toolbar, home-as-up is on, and
 * clicking the navigation button finishes the activity. Before the screen is built, setUp starts
 * the phone, restores the admin session and loads the society and user definitions.
 */
package obvira.appsociety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.common.SocietyActivity;

import obvira.appsociety.ui.shared.UnitSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A screen on base.BaseActivity makes its toolbar the action bar (setupToolbar) and the toolbar's up
 * button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {

    @Before
    public void setUp() {
        Phone.start();
        Phone.restore("admin");
        Context ctx = RuntimeEnvironment.getApplication();
        new SocietyActivity().loadSocietyDefinition(ctx);
        new SocietyActivity().loadUserDefinition(ctx);
    }

    /**
     * Finds the navigation button among the toolbar's children by matching its content
     * description, because Toolbar has no public getter for that view. The test fails if no child
     * matches.
     */
    private static void clickNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && child.getContentDescription() != null
                    && child.getContentDescription().equals(toolbar.getNavigationContentDescription())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no navigation button on " + toolbar.getTitle());
    }

    @Test
    public void activityToolbarIsTheActionBarAndUpClosesTheScreen() {
        UnitSelectorActivity units = Robolectric.buildActivity(UnitSelectorActivity.class).setup().visible().get();
        Toolbar toolbar = units.findViewById(R.id.toolbar);
        // The title is set through the action bar and read from the toolbar, so the check only
        // passes if both are the same bar.
        units.getSupportActionBar().setTitle("Units");
        assertEquals("Units", toolbar.getTitle().toString());
        // The display options are a bit mask, so DISPLAY_HOME_AS_UP is tested with a bitwise and.
        assertTrue((units.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        clickNavigation(toolbar);
        Phone.settle();
        assertTrue(units.isFinishing());
    }
}
