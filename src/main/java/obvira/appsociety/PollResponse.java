/*
 * Lets the user pick one option of a poll and one of their units, then posts the vote and moves on
 * to a thank-you screen. onCreate reads the list position from the intent, fills the unit dropdown
 * from the application's user or society data, and renders the question and options of the shared
 * selected item. Tapping an option row stores its id in selectedOptionId and redraws every row so
 * only the chosen one is highlighted. Save checks that an option and a listed unit are chosen,
 * builds the response object and hands it to an AsyncTask that posts it off the main thread. On
 * success the returned response replaces the entry at position in Poll's shared adapter before
 * this screen finishes.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for voting in one poll. The poll comes from MyApplication.selectedItem and the vote is
 * sent for the unit picked in spnUnit.
 */
public class PollResponse extends BaseActivity {

	ArrayAdapter adapter;	
	SocietyActivity dialogHelper = new SocietyActivity();
	
	/**
	 * Filled key by key in saveResponse; after a successful post it is replaced by the first
	 * response the server returns.
	 */
	JSONObject response = new JSONObject();
	JSONArray options = new JSONArray();
	
	/**
	 * unitLabels and unitIds are parallel arrays: the label at index i is shown in the dropdown
	 * and the id at the same index is what gets sent.
	 */
	String[] unitLabels = null;
	Long[] unitIds = null;
	
	HashMap params = new HashMap();
	
	JSONArray units = new JSONArray();
	
	/**
	 * Zero means no option has been chosen yet, and saveResponse refuses to post while it stays
	 * zero.
	 */
	long selectedOptionId = 0L;		
		
	/**
	 * Index of this poll in the calling list, from the "Position" extra (default 0); used to
	 * update that row after a successful save.
	 */
	int position = 0;
	
	/**
	 * Rebuilds every row from scratch on each call, so the view always matches options and
	 * selectedOptionId; each row's tag holds its PollOptionId string.
	 */
	protected void renderOptions() {
		ViewGroup lblOptions = ((LinearLayout)findViewById(R.id.tblOption));
		lblOptions.removeAllViews();
		for (int i = 0; i < options.length(); i++) {
	        LinearLayout optionRow = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_poll_response_item, null);        
	        TextView txtOption = (TextView)optionRow.findViewById(R.id.txtOptionText);
			try {
				JSONObject option = options.getJSONObject(i);
				optionRow.setTag(option.getString("PollOptionId"));
				txtOption.setText(option.getString("OptionText"));
				// The zero check keeps all rows plain until a choice is made; otherwise only the
				// row whose parsed id equals the selection gets the accent colours.
				if (selectedOptionId != 0L && Long.parseLong(option.getString("PollOptionId")) == selectedOptionId) {
					txtOption.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccentBackground));
					txtOption.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
				}
			    optionRow.setOnClickListener(new View.OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 TextView txtOptionText = (TextView)optionRow.findViewById(R.id.txtOptionText);
						 txtOptionText.setBackgroundColor(ContextCompat.getColor(v.getContext(),R.color.colorAccentBackground));
						 txtOptionText.setTextColor(ContextCompat.getColor(v.getContext(),R.color.colorWhite));
						 // The row is coloured at once, its tag is parsed back to a long, and the
						 // list is re-rendered; freshly inflated rows start uncoloured, so the
						 // previously chosen row loses its highlight.
						 selectedOptionId = Long.parseLong(optionRow.getTag().toString());
						 renderOptions();
				 	 }
				});
				lblOptions.addView(optionRow);
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
		// With no options a single message row is shown instead; selectedOptionId then stays zero,
		// so Save only shows the prompt dialog.
		if (options.length() == 0) {
			TableRow row = new TableRow(this);
			row.setTag("No");
			row.setPadding(10, 10, 10, 10);			
			TextView txtOption = new TextView(this, null, 0, R.style.StyleButton_Register);
			txtOption.setText("No options created for this Poll");
			row.addView(txtOption);
			lblOptions.addView(row);
		}
	}

	/**
	 * A missing key stops at that point: if PollQuestion, PollTypeDesc or PollOptions is absent,
	 * options keeps its earlier value and renderOptions is not called.
	 */
	protected void showPoll(JSONObject settingsObject) {
		TextView txtQuestion = (TextView)findViewById(R.id.txtQuestion);
		TextView txtPollTypeDesc = (TextView)findViewById(R.id.txtPollTypeDesc);
		try {
			txtQuestion.setText(settingsObject.getString("PollQuestion"));
			txtPollTypeDesc.setText(settingsObject.getString("PollTypeDesc"));
			options = settingsObject.getJSONArray("PollOptions");
			renderOptions();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void loadUnits() {
		AutoCompleteTextView spnUnit = (AutoCompleteTextView)findViewById(R.id.spnUnit);
		try {			
			// The user's own Units take precedence. The society's units are used only when the
			// user has no Units value and isAdmin is set. An empty Units array leaves both
			// arrays null.
			if (!MyApplication.userData.isNull("Units")) {
				if (MyApplication.userData.getJSONArray("Units").length() > 0) {
					unitLabels = new String[MyApplication.userData.getJSONArray("Units").length()];
					unitIds = new Long[MyApplication.userData.getJSONArray("Units").length()];
					for (int i = 0; i < MyApplication.userData.getJSONArray("Units").length(); i++) {
						JSONObject unit = MyApplication.userData.getJSONArray("Units").getJSONObject(i);
						unitLabels[i] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
						unitIds[i] = Long.parseLong(unit.getString("UnitId"));
					}
				}
			} else if (MyApplication.isAdmin) {
				// fall back to all units of the society
				unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
				unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
				for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
					JSONObject unit = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);
					unitLabels[i] = unit.getString("WingCode") + "/" + unit.getString("UnitNo");
					unitIds[i] = Long.parseLong(unit.getString("UnitId"));
				}				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Example: units with WingCode A and UnitNo 101 and 102 give labels "A/101" and "A/102";
		// the first is preselected, and the false argument keeps the dropdown from filtering on
		// it.
		if (unitLabels != null && unitLabels.length > 0) {
			adapter = new ArrayAdapter(this, R.layout.spinner, unitLabels);
			spnUnit.setAdapter(adapter);
			spnUnit.setText(unitLabels[0], false);
		}		
	}
	
	protected void saveResponse() {		
		AutoCompleteTextView spnUnit = (AutoCompleteTextView)findViewById(R.id.spnUnit);
		if (selectedOptionId == 0L) {
			dialogHelper.showMessageDialog("Please select/click on an option to register your vote", this, "OK, Got it!", null);
			return;
		}
		try {					
			// PollId and SocietyId are put before the unit check; a later retry simply overwrites
			// these keys.
			response.put("PollId", MyApplication.selectedItem.getString("PollId"));
			response.put("SocietyId", MyApplication.selectedItem.getString("SocietyId"));
			// The dropdown text must equal a label exactly: "A/102" gives index 1 and so
			// unitIds[1], while any typed text not in the list gives -1 and the prompt.
			int unitIndex = unitLabels == null ? -1 : Arrays.asList(unitLabels).indexOf(spnUnit.getText().toString());
			if (unitIndex < 0) {
				dialogHelper.showMessageDialog("Please select your unit from the list", this, "OK, Got it!", null);
				return;
			}
			response.put("UnitId", unitIds[unitIndex]);
			response.put("UserId", MyApplication.userData.getString("UserId"));
			response.put("PollOptionId", selectedOptionId);
			postResponse(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}								
	}
	
	/**
	 * The token is sent both in the query string and in the params map together with the society
	 * id; the vote itself travels as the JSON body. A malformed URL is only logged, so nothing is
	 * sent and no dialog appears.
	 */
	protected void postResponse(JSONObject params) {
		URL url;
		try {		
			String strUrl = "https://api.homehub.example/api/pollresponse?_AuthToken=" + MyApplication.authToken;
			url = new URL(strUrl);
			HashMap paramsm = new HashMap();
			paramsm.put("_SocietyId", String.valueOf(MyApplication.societyId));
			paramsm.put("_AuthToken", String.valueOf(MyApplication.authToken));		
			PollResponseTask task = new PollResponseTask();
			task.url = url;
			task.params = paramsm;
			task.body = params;
			task.progressMessage = "Saving Poll Response...";
			task.method = "POST";
			task.execute();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}
	
	// Sends the poll response and opens the thank-you screen on success.
	class PollResponseTask extends AsyncTask<Void,Integer,JSONObject>
	{
		/**
		 * Created in onPreExecute, which runs on the main thread before doInBackground, so it is
		 * set by the time the background call uses it.
		 */
		HttpRequester api;
		public URL url;
		public JSONObject body;
		public HashMap params;
		public String progressMessage = "";
		public String method = "GET";
		/**
		 * Built with the activity as context; onPreExecute shows it as non-cancelable for the
		 * length of the request.
		 */
		LoadingDialog loadingDialog = new LoadingDialog(PollResponse.this);
		
		@Override
		protected JSONObject doInBackground(Void...arg0) {
			// Runs on a worker thread; only the request happens here, and every UI change waits
			// for onPostExecute.
			return api.requestObject(url.toString(), method, params, body, PollResponse.this);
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
					if (method.equals("PUT") || method.equals("POST")) {
						// Only the first element of PollResponses is used; it replaces the row at
						// position in Poll's static adapter, so that list shows the vote when the
						// user returns.
						response = result.getJSONArray("PollResponses").getJSONObject(0);
						Poll.pollAdapter.updateItem(position, response);
						loadingDialog.dismiss();						
						Intent pollThankYou = new Intent(PollResponse.this, PollThankYou.class);
						startActivity(pollThankYou);
						finish();
					}
				} else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
					Toast.makeText(PollResponse.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
					finish();
				} else {
					dialogHelper.showMessageDialog(result.getString("StatusMessage"), PollResponse.this, "OK, got it!", null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
	}
	
	/**
	 * Falls back to a fixed greeting when no society data has been loaded.
	 */
	protected void showWelcome() {
		TextView txtWelcome = (TextView)findViewById(R.id.txtWelcome);
		if (MyApplication.societyData == null) {
			txtWelcome.setText("Welcome to HomeHub");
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
		
		setContentView(R.layout.activity_poll_response);
		
		new CrashReporter(this);
		
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);        
        setSupportActionBar(myToolbar);  
        
        // Read before any save can run, since onPostExecute uses it to find the row to update.
        position = getIntent().getIntExtra("Position", 0);
        
        loadUnits();
		
		Button btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				saveResponse();
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		showPoll(MyApplication.selectedItem);
		showWelcome();
		// Keeps the soft keyboard hidden on entry, so the unit field does not raise it straight
		// away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
}
