/*
 * The home screen's activity forwards its options-menu callbacks here: onCreateOptionsMenu
 * inflates the menu and onOptionsItemSelected maps each item id to an action, either opening a web
 * page, SocietyInfo or UnitUpdate.
 */
package options;

import obvira.appsociety.R;
import obvira.appsociety.SocietyInfo;
import obvira.appsociety.UnitUpdate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import app.common.SocietyActivity;

/**
 * The home screen's options menu: terms, about us, contact us, society info and alert settings.
 */
public class OptionsMenuHelper {

    private final Activity activity;
    private final SocietyActivity appUtils = new SocietyActivity();

    public OptionsMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_homescreen, menu);
    }

    /**
     * Returns true only when the item was handled; a denied alert-settings tap and any unknown id
     * return false so the activity can fall back to its own handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_terms:
                openUrl(R.string.termsurl);
                return true;
            case R.id.action_aboutus:
                openUrl(R.string.aboutusurl);
                return true;
            case R.id.action_contactus:
                openUrl(R.string.contactusurl);
                return true;
            case R.id.action_societyinfo:
                activity.startActivity(new Intent(activity, SocietyInfo.class));
                return true;
            case R.id.action_alertsetting:
                // UnitUpdate opens only for users with the "UU" view right; others get a long
                // toast and nothing opens.
                if (appUtils.canView("UU")) {
                    activity.startActivity(new Intent(activity, UnitUpdate.class));
                    return true;
                }
                Toast.makeText(activity, "You don't have permissions to view alert settings", Toast.LENGTH_LONG).show();
                break;
        }
        return false;
    }

    /**
     * The string resource holds the full address; an ACTION_VIEW intent lets the system pick an
     * app to show it.
     */
    private void openUrl(int urlResource) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlResource))));
    }
}
