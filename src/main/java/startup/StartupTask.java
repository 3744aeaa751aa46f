package startup;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;

import android.app.Activity;
import android.os.AsyncTask;

import app.common.HttpRequester;
import app.common.SocietyActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started by the admin home when it is created: loads the society (saved, and its current
 * financial year picked) and the society's settings. Both requests run in the background and
 * finish in any order.
 */
public class StartupTask {

    private final Activity activity;
    private final SocietyActivity appUtils = new SocietyActivity();

    public StartupTask(Activity activity) {
        this.activity = activity;
        new LoadTask("society").execute();
        new LoadTask("societysettings").execute();
    }

    /**
     * Takes the first FinancialYears entry whose IsCurrent is "true"; with none, the current
     * financial year keeps its value.
     */
    private void findCurrentFinancialYear() throws JSONException {
        JSONArray years = MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears");
        for (int i = 0; i < years.length(); i++) {
            if (years.getJSONObject(i).getString("IsCurrent").equals("true")) {
                MyApplication.currentFinancialYear = years.getJSONObject(i);
                break;
            }
        }
    }

    class LoadTask extends AsyncTask<Void, Void, JSONObject> {
        private final String path;

        LoadTask(String path) {
            this.path = path;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            return new HttpRequester().requestObject(activity.getString(R.string.baseapiurl) + path, "GET", params, null, activity);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                if (!response.getString("Status").equals("OK")) return;
                if (path.equals("society")) {
                    MyApplication.societyData = response;
                    appUtils.saveSocietyDefinition(response, activity);
                    findCurrentFinancialYear();
                } else {
                    MyApplication.settingsData = response;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
