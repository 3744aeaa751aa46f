/*
 * Fetches the poll responses linked to the current user and lists them after a vote. onCreate
 * parses the user's id from the application's user data and calls loadResponses, which sends a GET
 * with society id, token and id type as parameters on an AsyncTask behind a non-cancelable loading
 * dialog. On an OK status the returned PollResponses array is wrapped in a JsonListAdapter, kept
 * in the static adapter field and attached to the list view. An authentication failure closes the
 * screen with a toast, and any other failure shows the server message. The up button behaves like
 * back.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PollThankYou extends BaseActivity {
	
	/**
	 * Static, so one helper is shared by every instance of this screen.
	 */
	static SocietyActivity dialogHelper = new SocietyActivity();
	ListView listView;	
	
	long pollResponseId = 0L;
	
	/**
	 * Replaced on each successful load, so any code reading this static field sees the latest
	 * list.
	 */
	public static JsonListAdapter adapter = null;
	
	/**
	 * The id is appended to the path and idType tells the server which kind of id it is; onCreate
	 * passes "UserId", so user 42 gives a path ending in /42 with _idType=UserId.
	 */
	protected void loadResponses(String idType, long id) {
		URL url;
		try {
			String strUrl = "https://api.homehub.example/api/PollResponse/" + String.valueOf(id);			
			url = new URL(strUrl);
			HashMap params = new HashMap();
			params.put("_SocietyId", String.valueOf(MyApplication.societyId));
			params.put("_AuthToken", String.valueOf(MyApplication.authToken));
			params.put("_idType", idType);
			PollThankYouTask task = new PollThankYouTask();
			task.url = url;
			task.params = params;		
			task.method = "GET";
			task.progressMessage = "Getting Poll Responses...";								
			task.execute();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}
	
	protected void showResponses(JSONObject response) {
		listView = (ListView)findViewById(R.id.lvPoll);	
		try {
			// The adapter is told which item layout to inflate, which list type it shows and which
			// key identifies each row; headerView is the activity's root view.
			adapter = new JsonListAdapter(this, response.getJSONArray("PollResponses"));
			adapter.layoutName = "activity_poll_thankyou_item";
			adapter.listType = "PollResponses";		
			adapter.headerView = this.findViewById(android.R.id.content).getRootView();
			adapter.idKey = "PollResponseId";
			listView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showWelcome();
	}
	
	public class PollThankYouTask extends AsyncTask<Void,Integer,JSONObject> {
		HttpRequester api;
		public URL url;
		public String method = "GET";
		public String progressMessage = "";
		public long responseId = 0L;
		public HashMap params;
		LoadingDialog loadingDialog = new LoadingDialog(PollThankYou.this);
		
		@Override
		protected JSONObject doInBackground(Void...arg0) {
			// A GET carries no body, so null is passed in place of the JSON payload.
			return api.requestObject(url.toString(), method, params, null, PollThankYou.this);
		}
		
		@Override
	    protected void onPreExecute() {
			loadingDialog.setMessage(progressMessage);
			loadingDialog.showDialog();
			loadingDialog.setCancelable(false);
	        super.onPreExecute();
	        api = new HttpRequester();
	    }
 
	    @Override
	    protected void onPostExecute(JSONObject result) {
	    	try {
	    		loadingDialog.dismiss();
				if (result.getString("Status").equals("OK")) {
					// Only a GET result is rendered; showResponses also refreshes the welcome text
					// afterwards.
					if (method.equals("GET")) {
						showResponses(result);
					}
					loadingDialog.dismiss();
				} else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
					Toast.makeText(PollThankYou.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
					finish();
				} else {
		    		TableLayout formTable = ((TableLayout)findViewById(R.id.tblMain));					
					dialogHelper.showMessageDialog(result.getString("StatusMessage"), PollThankYou.this, "OK, got it!", null);
				}
			} catch (JSONException e) {
				// The dialog is closed on a JSON error too, so the screen is not left blocked
				// behind it.
				loadingDialog.dismiss();
				e.printStackTrace();
			}
	    }
	}
	
	protected void showWelcome() {
		TextView txtWelcome = (TextView)findViewById(R.id.txtWelcome);
		if (MyApplication.societyData == null) {
			txtWelcome.setText("Welcome to Home Hub");
		} else {
			try {
				txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_poll_thankyou);
		
		new CrashReporter(this);
		
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);        
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);        
		
		try {
			// UserId is stored as a string and parsed to long; if the key is missing the error is
			// only logged, no request is sent and the list stays empty.
			loadResponses("UserId", Long.parseLong(MyApplication.userData.getString("UserId")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onDestroy() {    	
		super.onDestroy();
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}		
}
