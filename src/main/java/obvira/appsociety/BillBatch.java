/*
 * Lists a society's bill batches for one financial year and lets the user create, edit, generate,
 * post, unpost, delete and email them through a web API. setupYearSpinner fills a year picker from
 * MyApplication.societyData, and picking a year calls loadBatches. Its RequestTask result reaches
 * showBatches, which fills the list. A long press builds a context menu from the batch's status
 * and the user's permissions. Every server call runs in RequestTask or SettingsTask, whose
 * onPostExecute routes the JSON reply by HTTP method and reportType. State is shared through
 * static MyApplication fields, chiefly selectedBatch: onCreateContextMenu sets it, and the menu
 * handlers, emailBillRegister and onActivityResult read it.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;
import obvira.appsociety.ui.shared.UnitSelectorActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillBatch extends BaseActivity {
	/**
	 * Static adapter of the shown list: showBatches replaces it and onDestroy clears it. The
	 * context menu, refreshBatch and delete all read it, so they only work once a list has been
	 * shown.
	 */
	public static JsonListAdapter batchAdapter;
	ListView batchList;
	ArrayAdapter yearAdapter;
	private final int flags = 0;
	/**
	 * Static helper used for message dialogs, for the "BB" permission checks (canAdd, canEdit,
	 * canPost, canDelete) and for reading the REGENERATE_BILL setting.
	 */
	static SocietyActivity dialogHelper = new SocietyActivity();
	/**
	 * Id of the view the last context menu was opened on, recorded in onCreateContextMenu.
	 */
	long anchorViewId = 0;
	/**
	 * Parallel arrays filled by setupYearSpinner, so yearDescriptions[i] is the text shown for the
	 * year whose id is yearIds[i].
	 */
	String[] yearDescriptions = null;
	Integer[] yearIds = null;
	/**
	 * List row of the last context-menu action; refreshBatch overwrites the adapter item at this
	 * position with the server's updated batch.
	 */
	Integer selectedPosition = 0;
	
	/**
	 * Sends a DELETE for one batch id, with the society id and auth token as headers. DELETE
	 * matches none of the method branches in RequestTask.onPostExecute, so an OK reply triggers
	 * nothing further. The caller drops the row from the list itself.
	 */
	private void deleteBatch(Long BillbatchId){
		try {
			String urlString = "https://api.estatedesk.example/api/billbatch/" + BillbatchId;
			
			URL url = new URL(urlString);
			HashMap<String,String> headers = new HashMap<String, String>();
			headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
			headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
			
			RequestTask requestTask = new RequestTask();
			requestTask.url = url;
			requestTask.headers = headers;
			requestTask.method = "DELETE";
			requestTask.loadingMessage = "Deleting Bill Batch...";
			
			// execute returns at once; the request runs in the background and the reply arrives
			// later in onPostExecute.
			requestTask.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sends the whole selected batch JSON as the body of a PUT. The token is carried both in the
	 * query string and in a header. On an OK reply the PUT branch of onPostExecute passes the
	 * response to refreshBatch, which swaps the row at selectedPosition for the regenerated batch.
	 */
	private void generateBatch(JSONObject body){
		try {
				String urlString = "https://api.estatedesk.example/api/billbatch" + "?_AuthToken=" + MyApplication.authToken;
			
			URL url = new URL(urlString);
			HashMap<String,String> headers = new HashMap<String, String>();
			headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
			headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
			
			RequestTask requestTask = new RequestTask();
			requestTask.url = url;
			requestTask.headers = headers;
			requestTask.body = body;
			requestTask.method = "PUT";
			requestTask.loadingMessage = "Generating Bill Batch...";
			
			requestTask.execute();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Builds the year picker from _Society.FinancialYears. For example, two entries {FYShortDesc
	 * "A", FYId "7"} and {FYShortDesc "B", FYId "9"} give yearDescriptions ["A","B"] and yearIds
	 * [7,9]. Picking "B" at position 1 calls loadBatches(9).
	 */
	private void setupYearSpinner() {
		final AutoCompleteTextView yearSpinner = (AutoCompleteTextView) findViewById(R.id.spnBillYear);
		try {
			yearDescriptions = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
			yearIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length()];
			for (int x = 0; x < MyApplication.societyData.getJSONObject("_Society").getJSONArray("FinancialYears").length(); x++) {
				JSONObject year = MyApplication.societyData
						.getJSONObject("_Society").getJSONArray(
								"FinancialYears").getJSONObject(x);
				yearDescriptions[x] = year.getString("FYShortDesc");
				// FYId comes from the JSON as a string and is parsed into an int for the id array.
				yearIds[x] = Integer.parseInt(year.getString("FYId"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Listeners and the default selection are set up only when at least one year exists; with
		// none, the picker stays empty and no batches load.
		if (yearDescriptions.length > 0) {
			yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner,
					yearDescriptions);
			yearSpinner.setAdapter(yearAdapter);
			yearSpinner.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView adapterView, View view,
						int pos, long id) {
					
					
					// The picked position indexes yearIds, so the list reloads with the id of the
					// year at the same index as its text.
					loadBatches(yearIds[pos]);
				}
			});
			yearSpinner.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				
				
				// Opening the dropdown on focus makes the text field behave like a spinner; losing
				// focus closes it.
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) {
			            yearSpinner.showDropDown();
			        }
			        else {
			            yearSpinner.dismissDropDown();
			        }
					
				}
			});
			yearSpinner.setOnClickListener(new OnClickListener() {
				
				
				// A click shows the dropdown again, because a field that already has focus gets no
				// new focus change.
				public void onClick(View v) {
					yearSpinner.showDropDown(); 
				}
			});
			
			//Set the default selected financial year from global settings.
			try {
				// Passing false as the filter flag puts the current year's text in the field
				// without filtering or popping up the dropdown.
				yearSpinner.setText(MyApplication.currentFinancialYear.getString("FYShortDesc"), false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Maps the default text back to its index. If the current year's short description
			// equals yearDescriptions[2], defaultYearPos is 2 and the listener is called directly,
			// loading that year as if the user had picked it. When no match is found (-1), nothing
			// loads until the user picks a year.
			int defaultYearPos = Arrays.asList(yearDescriptions).indexOf(yearSpinner.getText().toString());
			if (defaultYearPos >= 0) {
				// Nulls stand for the adapter view and row view; the listener only uses the
				// position.
				yearSpinner.getOnItemClickListener().onItemClick(null, null, defaultYearPos, 0);
			}
		}
	}
	
	/**
	 * Calls the post endpoint for the batch's BillBatchId as a GET; the _IdType header ("Post" or
	 * "UnPost") chooses the action. reportType POSTBATCH makes onPostExecute hand the reply to
	 * refreshBatch instead of showBatches. That way only the row at selectedPosition changes and
	 * the list is not rebuilt.
	 */
	private void postBatch(JSONObject jsonObject, String idType){
		try {
				String urlString = "https://api.estatedesk.example/api/postbillbatch/" + jsonObject.getString("BillBatchId");
			
			URL url = new URL(urlString);
			HashMap<String,String> headers = new HashMap<String, String>();
			headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
			headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
			headers.put("_IdType", idType);
			
			RequestTask requestTask = new RequestTask();
			requestTask.url = url;
			requestTask.headers = headers;
			requestTask.body = jsonObject;
			requestTask.method = "GET";
			requestTask.reportType = "POSTBATCH";
			// Only the exact value "Post" gets the posting message; any other idType shows the
			// unposting one.
			if(idType.equals("Post")){
				requestTask.loadingMessage = "Posting Bill Batch...";
			}else{
				requestTask.loadingMessage = "UnPosting Bill Batch...";
			}
			
			requestTask.execute();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds a PDF request for the bill register of MyApplication.selectedBatch, addressed to the
	 * signed-in user's email, and sends it through requestPdf. The outer object carries delivery
	 * details; the nested _BillReportInput names the batch and its period. A missing key in
	 * userData or selectedBatch throws JSONException before requestPdf, so nothing is sent.
	 */
	protected void emailBillRegister(){
		JSONObject requestInput = new JSONObject();
		try {
			requestInput.put("SocietyId", MyApplication.societyId);
			requestInput.put("PDFInputType", "billregister");
			requestInput.put("EmailTo", MyApplication.userData.getString("UserEmail"));
			requestInput.put("FileSuffix", "billregister");
			requestInput.put("UserId", MyApplication.userData.getString("UserId"));
			
			JSONObject billInput = new JSONObject();
			billInput.put("PDFInputType", "billregister");
			billInput.put("SocietyId", MyApplication.societyId);
			billInput.put("MonthName", MyApplication.selectedBatch.getString("MonthName"));
			billInput.put("QuarterDescription", MyApplication.selectedBatch.getString("QuarterDescription"));
			billInput.put("FYShortDesc", MyApplication.selectedBatch.getString("FYShortDesc"));
			billInput.put("FYLongDesc", MyApplication.selectedBatch.getString("FYLongDesc"));
			billInput.put("BillBatchId", MyApplication.selectedBatch.getString("BillBatchId"));
			
			requestInput.put("_BillReportInput", billInput);
			requestPdf(requestInput);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fetches all batches of one financial year by id. It uses the same path shape as deleteBatch,
	 * but with GET and an _IdType of BillBatchesByFYId. The reply goes through the GET branch with
	 * an empty reportType, so showBatches rebuilds the whole list.
	 */
	protected void loadBatches(Integer Year){
		try {
			String urlString = "https://api.estatedesk.example/api/billbatch/" + Year;
			
			URL url = new URL(urlString);
			HashMap<String,String> headers = new HashMap<String, String>();
			headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
			headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
			headers.put("_IdType", "BillBatchesByFYId");
			
			RequestTask requestTask = new RequestTask();
			requestTask.url = url;
			requestTask.headers = headers;
			requestTask.method = "GET";
			requestTask.loadingMessage = "Getting Bill Batches...";
			
			requestTask.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fetches the society settings through SettingsTask, which shows no loading dialog. On an OK
	 * reply that task stores them in MyApplication.settingsData and calls openBatchDetails, so the
	 * new-batch path waits for the settings before they are read.
	 */
	protected void loadSettings(){
		
		try {
			URL url = new URL("https://api.estatedesk.example/api/societysettings");
			HashMap<String,String> headers = new HashMap<String, String>();
			headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
			headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
			
			SettingsTask requestTask = new SettingsTask();
			requestTask.url = url;
			requestTask.headers = headers;
			requestTask.method = "GET";
			requestTask.loadingMessage = "Getting Settings...";
			requestTask.context = this;
			
			requestTask.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a report request as a POST with no headers; the token travels only in the query
	 * string. reportType EmailReport makes onPostExecute show the server's StatusMessage in a
	 * dialog on success.
	 */
	protected void requestPdf(JSONObject requestInput){
		try {
			String urlString = "https://api.estatedesk.example/api/pdfrequest" + "?_AuthToken=" + MyApplication.authToken;
			URL url = new URL(urlString);
			HashMap<String,String> headers = new HashMap<String, String>();
			
			RequestTask requestTask = new RequestTask();
			requestTask.url = url;
			requestTask.headers = headers;
			requestTask.method = "POST";
			requestTask.reportType = "EmailReport";
			requestTask.body = requestInput;
			requestTask.loadingMessage = "Sending Email...";
			
			requestTask.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a fresh JsonListAdapter over the reply's BillBatches array and stores it in the
	 * static batchAdapter. idKey BillBatchId is the key removeItem later matches on. Tapping a row
	 * stores its JSON in MyApplication.selectedBatch and opens BatchBill, which then works on that
	 * batch.
	 */
	protected void showBatches(JSONObject batch){
		try {
			batchAdapter = new JsonListAdapter(this, batch.getJSONArray("BillBatches"));
			batchAdapter.layoutName = "activity_listview_item_status";
			batchAdapter.listType = "BillBatch";
			batchAdapter.headerView = this.findViewById(android.R.id.content).getRootView();
			batchAdapter.idKey = "BillBatchId";
			batchList.setAdapter(batchAdapter);
			batchList.setOnItemClickListener(new OnItemClickListener() {

				
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The item is read back from the list's adapter, so selectedBatch is the same
					// JSONObject that backs the tapped row.
					MyApplication.selectedBatch = (JSONObject) batchList.getAdapter().getItem(position);
					
					Intent intentBills = new Intent(BillBatch.this, BatchBill.class);
					
					startActivity(intentBills);
					
				}
  
			   }); 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs outside the try: when BillBatches is missing, the list is still registered for long
		// presses and the previous adapter stays in place.
		registerForContextMenu(batchList);
	}
	
	/**
	 * Starts BillBatchDetails with the chosen year's id and text and the billing frequency.
	 * MyApplication.formMode, set by the caller, tells that screen whether to add or edit. The
	 * year is checked by matching the field's text against yearDescriptions; typed text that
	 * matches no year shows a toast and nothing opens.
	 */
	public void openBatchDetails(){
		
		
		AutoCompleteTextView yearSpinner = (AutoCompleteTextView) findViewById(R.id.spnBillYear);
		
		Intent intentBillBatchDetails = new Intent(this, BillBatchDetails.class);
		
		
		// Billing frequency comes from the MAINT_BILL_FREQ setting, "1" if it is not configured.
		String BillingFrequency = ""; 
		try {
			int yearPos = Arrays.asList(yearDescriptions).indexOf(yearSpinner.getText().toString());
			if (yearPos < 0) {
				Toast.makeText(this, "Please select a financial year", Toast.LENGTH_LONG).show();
				return;
			}
			intentBillBatchDetails.putExtra("FYId", yearIds[yearPos]);
			intentBillBatchDetails.putExtra("FYDesc", yearSpinner.getText().toString());
			
			// Reads MyApplication.settingsData, which the new-batch path makes sure is loaded
			// first through loadSettings.
			JSONArray settingsArray = MyApplication.settingsData.getJSONObject("OtherSettingMessage").getJSONArray("OtherSettings");
			// An empty settings list gives "1". Otherwise each non-matching row sets "1" and a
			// match sets its value and stops. For rows [OTHER, MAINT_BILL_FREQ=3], row 0 sets "1"
			// and row 1 sets "3" and breaks; with no match the result stays "1".
			if (settingsArray.length() > 0) {
				for (int intRow = 0; intRow < settingsArray.length(); intRow++) {
					String settingCode = settingsArray.getJSONObject(intRow).getString("SettingCode");
					if (settingCode.equals("MAINT_BILL_FREQ")) {
						BillingFrequency = settingsArray.getJSONObject(intRow).getString("SettingValue");
						break;
					}
					BillingFrequency = "1";

				}
			} else {
				BillingFrequency = "1";
			}
			
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A JSONException during the settings lookup leaves BillingFrequency as the empty string,
		// and the screen still opens.
		intentBillBatchDetails.putExtra("BillingFrequency", BillingFrequency);
		
		startActivity(intentBillBatchDetails);
	}

	/**
	 * Replaces the row at selectedPosition with the first object of the reply's BillBatches, so
	 * the list shows the batch's new status without a reload. An empty array leaves the list
	 * unchanged. It relies on selectedPosition having been set by onContextItemSelected before the
	 * request was sent.
	 */
	protected void refreshBatch(JSONObject response){

		try {
			JSONArray batches = response.getJSONArray("BillBatches");
			if(batches.length()>0){
				JSONObject batch = batches.getJSONObject(0);
				batchAdapter.updateItem(selectedPosition, batch);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Greets with the society's short name, or with a generic greeting when no society data is
	 * loaded yet.
	 */
	protected void showWelcome() {

		TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
		if (MyApplication.societyData == null) {
			txtWelcome.setText("Welcome to Estate Desk");
		} else {
			try {
				txtWelcome.setText("Welcome to "
						+ MyApplication.societyData.getJSONObject("_Society")
								.getString("SocietyShortName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
     * Handling the response coming back from sub-activity
     */
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode,  data);

        // Request code 1 is the one the Email Bills menu item passes to UnitSelectorActivity. Only
        // an OK result goes on, reading the chosen units from MyApplication.selectedUnits.
        if(requestCode == 1 && responseCode == Activity.RESULT_OK) {
            try {
                
                if(MyApplication.selectedUnits!= null && (MyApplication.selectedUnits.length() != MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()) && MyApplication.selectedUnits.length()!= 0 ){
                    JSONArray billUnits = new JSONArray();
                    for(int intCnt=0;intCnt<MyApplication.selectedUnits.length();intCnt++){
                        JSONObject newUnit = new JSONObject();
                        newUnit.put("UnitId", MyApplication.selectedUnits.getJSONObject(intCnt).getString("UnitId"));
                        billUnits.put(newUnit);
                    }
                }
                // With a non-null, non-empty selection, each unit's UnitId is copied into a new
                // object, so two selected units give a two-element BillUnits array. A null or
                // empty selection shows "No Units selected." instead.
                if (MyApplication.selectedUnits!= null) {
                    if (MyApplication.selectedUnits.length() > 0) {
                        JSONArray billUnits = new JSONArray();
                        for (int intCnt = 0; intCnt < MyApplication.selectedUnits.length(); intCnt++) {
                            JSONObject newUnit = new JSONObject();
                            newUnit.put("UnitId", MyApplication.selectedUnits.getJSONObject(intCnt).getString("UnitId"));
                            billUnits.put(newUnit);
                        }
                        JSONObject requestInput = new JSONObject();
                        //Build the JSON Object for billing message Request.
                        requestInput.put("SocietyId", MyApplication.societyId);
                        requestInput.put("PDFInputType", "billbatch");
                        requestInput.put("EmailTo", MyApplication.userData.getString("UserEmail"));
                        requestInput.put("FileSuffix", "billbatch");
                        requestInput.put("UserId", MyApplication.userData.getString("UserId"));

                        JSONObject emailRequestInput = new JSONObject();
                        emailRequestInput.put("PDFInputType", "billbatch");
                        emailRequestInput.put("SocietyId", MyApplication.societyId);
                        // The batch id comes from selectedBatch, which was set when the context
                        // menu was opened on that row.
                        emailRequestInput.put("BillBatchId", MyApplication.selectedBatch.getString("BillBatchId"));
                        emailRequestInput.put("EmailBillBatch", "true");
                        emailRequestInput.put("BillUnits", billUnits);
                        requestInput.put("_BillReportInput", emailRequestInput);
                        // The reply goes through the POST branch of onPostExecute, which shows the
                        // server's StatusMessage.
                        requestPdf(requestInput);
                    } else {
                        dialogHelper.showMessageDialog("No Units selected.", this, "OK, Got It!", null);
                            }
                }else {
                    dialogHelper.showMessageDialog("No Units selected.", this, "OK, Got It!", null);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

	/**
	 * Dispatches on the item's title, so each string must match exactly the one added in
	 * onCreateContextMenu. The target is MyApplication.selectedBatch, set when the menu was built,
	 * not the row looked up from info. Every branch needs the batch to have a BillBatchId.
	 */
	public boolean onContextItemSelected(MenuItem item) {
	    AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	    try {
	    	JSONObject batch = MyApplication.selectedBatch;
	    	
	    	// Recorded before any request is sent, so the later refreshBatch replaces the row the
	    	// user acted on.
	    	this.selectedPosition = info.position;
	    	if(item.getTitle().equals("Generate/Regenerate") && batch.has("BillBatchId")){
				generateBatch(batch); 
			  }
	    	if(item.getTitle().equals("Email Bills") && batch.has("BillBatchId")){
				Intent intentUnitSelector = new Intent(BillBatch.this, UnitSelectorActivity.class);
				intentUnitSelector.putExtra("SOURCE", "BILLBATCH");
				// Email Bills sends nothing here; the unit picker's result comes back through
				// onActivityResult with request code 1.
				startActivityForResult(intentUnitSelector, 1);
			  }
	    	
	    	if(item.getTitle().equals("Email Bill Register") && batch.has("BillBatchId")){
	    		
				emailBillRegister();
			  }
	    	if(item.getTitle().equals("Post") && batch.has("BillBatchId")){
				postBatch(batch, "Post");
			  }
	    	if(item.getTitle().equals("Unpost Bills") && batch.has("BillBatchId")){
				postBatch(batch, "UnPost");
			  }
	    	if(item.getTitle().equals("Delete") && batch.has("BillBatchId")){
	    		// A BillBatchId of "4" in BillStatusId is treated as posted and refused. Otherwise
	    		// the row is removed from the adapter at once by its BillBatchId, without waiting
	    		// for the server's reply.
	    		if(!batch.getString("BillStatusId").equals("4")){
		    		long rowId = Long.parseLong(batch.getString("BillBatchId"));
		    		deleteBatch(rowId);
		    		batchAdapter.removeItem(rowId);
	    		}else{
	    			dialogHelper.showMessageDialog("A posted bill batch can't be deleted.", this, "OK, Got It!", null);
	    		}
			  }
	    	if(item.getTitle().equals("Edit") && batch.has("BillBatchId")){
				if(!batch.getString("BillStatusId").equals("4")){
					// formMode 2 opens the details screen for editing an existing batch, where
					// the new-batch action sets 1.
					MyApplication.formMode = 2;
					this.openBatchDetails();}
				else{
	    			dialogHelper.showMessageDialog("Dates can't be modified for a posted batch.", this, "OK, Got It!", null);
	    		}
			  }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The superclass result is returned whichever item was handled.
		return super.onContextItemSelected(item);
	}

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_batch);
		
		new CrashReporter(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		// This may start loading the default year's batches before batchList is assigned below.
		// That works because the reply reaches showBatches only in onPostExecute, which runs on
		// the main thread after onCreate has returned.
		setupYearSpinner();
		   
		//Bind with the List on the Screen
		batchList = (ListView)findViewById(R.id.lvbillbatch);
		
		showWelcome();
	}
	
	@Override
	protected void onDestroy() {
		// The static adapter was built with this activity, so it is cleared here rather than left
		// in the static field after the screen is gone.
		batchAdapter = null;
		super.onDestroy();
	}
	
	/**
	 * Sets selectedBatch from the long-pressed row and picks items from BillStatusId and the "BB"
	 * permissions. Generate/Regenerate needs add or edit permission and a REGENERATE_BILL setting
	 * of "1". Post appears for status 2–3, Delete for status up to 3, and Edit below 4. Email
	 * Bills and Unpost appear from status 4. For example, status 3 with every permission shows
	 * Post, Email Bill Register, Delete and Edit; status 4 shows Email Bills, Email Bill Register
	 * and Unpost Bills.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		try {
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			
		    MyApplication.selectedBatch = (JSONObject) batchAdapter.getItem(info.position);
			String regenerateSett = dialogHelper.getOtherSetting("REGENERATE_BILL");
			

			// Batches with an empty MonthName take their QuarterDescription as the title; either
			// way the financial year's short description is appended.
			if(MyApplication.selectedBatch.getString("MonthName").equals(""))
				menu.setHeaderTitle(MyApplication.selectedBatch.getString("QuarterDescription") + " - " + MyApplication.selectedBatch.getString("FYShortDesc"));
			else
				menu.setHeaderTitle(MyApplication.selectedBatch.getString("MonthName") + " - " + MyApplication.selectedBatch.getString("FYShortDesc"));
		 // Add different menu items if needed based on different mode of entries on screen
		 //check for permissions
			if((BillBatch.dialogHelper.canAdd("BB") || BillBatch.dialogHelper.canEdit("BB")) && regenerateSett.equals("1")){
				 menu.add("Generate/Regenerate");
			}
			if(Integer.parseInt(MyApplication.selectedBatch.getString("BillStatusId")) > 1 && Integer.parseInt(MyApplication.selectedBatch.getString("BillStatusId")) <= 3 ){
				if(BillBatch.dialogHelper.canPost("BB")){
					menu.add("Post");
					menu.add("Email Bill Register");
				}
			}
			if(Integer.parseInt(MyApplication.selectedBatch.getString("BillStatusId")) <= 3){
				if(BillBatch.dialogHelper.canDelete("BB")){
					menu.add("Delete");
				}
			}
			if(Integer.parseInt(MyApplication.selectedBatch.getString("BillStatusId")) >= 4){
				//Open up send Bills menu item here.
				if(BillBatch.dialogHelper.canPost("BB")){
					menu.add("Email Bills");
					menu.add("Email Bill Register");
					menu.add("Unpost Bills");
				}
			}else{
				//check for Edit Permissions.
				if(BillBatch.dialogHelper.canEdit("BB")){
					menu.add("Edit");
				}
			}
	 
		  // Stored after the items are added; a JSONException while reading the batch skips it
		  // along with the remaining items.
		  anchorViewId = v.getId();
		  
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the options menu and tints the new-batch icon white.
		getMenuInflater().inflate(R.menu.menu_bill_batch, menu);
		
		MenuItem newMenuItem = menu.findItem(R.id.action_new_bill_batch);
    	Drawable newMenuImg = newMenuItem.getIcon();
    	newMenuImg.setTint(Color.WHITE);

		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Start the corresponding Activity.
        int id = item.getItemId();

        // A new batch needs add permission, and formMode 1 marks the details screen as new. When
        // settings are not loaded yet, loadSettings fetches them and SettingsTask opens the
        // details screen once they arrive; otherwise it opens at once.
        if(id == R.id.action_new_bill_batch){
        	if(BillBatch.dialogHelper.canAdd("BB")){
        		MyApplication.formMode = 1;
        		if(MyApplication.settingsData== null){
        			loadSettings();
        		}else{
        			MyApplication.formMode = 1;
        			openBatchDetails();
        		}
        		
        	}else{
        		Toast.makeText(this, "You don't have permissions to add a bill batch", Toast.LENGTH_LONG).show();
        	}
        }


        return super.onOptionsItemSelected(item);
    }
	
	@Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button.
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
	
	/**
	 * One-shot request runner: the caller fills its public fields and then calls execute.
	 * onPreExecute shows a non-cancelable loading dialog and creates the client. doInBackground
	 * does the blocking request off the main thread, and onPostExecute closes the dialog and
	 * routes the reply back into the activity.
	 */
	public class RequestTask extends AsyncTask<Void, Void, JSONObject> {
		

		public String method;
		public URL url;
		public HashMap headers;
		HttpRequester client;
		public JSONObject body;
		public String reportType;
		/**
		 * The loading dialog is created when the task is constructed and is tied to this activity.
		 */
		LoadingDialog dialog = new LoadingDialog(BillBatch.this);
		public String loadingMessage = "";
		
		public RequestTask() {
			reportType = "";
			method = "GET";
		}

		protected JSONObject doInBackground(Void... param) {
			// One HttpRequester call serves every method; body stays null unless the caller set
			// it, as generateBatch, postBatch and requestPdf do.
			JSONObject response = client.requestObject(url.toString(), method, headers, body, BillBatch.this);

		        return response;
		    }
		
		/**
		 * On Status "OK", GET stores lastResponse and then goes to refreshBatch for POSTBATCH or
		 * showBatches otherwise. PUT goes to refreshBatch, POST with EmailReport shows
		 * StatusMessage, and DELETE does nothing more. Otherwise "NOT OK" with "Authentication
		 * Failed" closes the screen, and any other failure shows StatusMessage.
		 */
		protected void onPostExecute(JSONObject response) {
			try {
				dialog.dismiss();
				if(response.getString("Status").equals("OK")){
					if(method.equals("GET")){
					MyApplication.lastResponse = response;
					if(reportType.equals("POSTBATCH"))
						refreshBatch(response);
					else
						showBatches(response);
					}
					if(method.equals("PUT")){
						refreshBatch(response);
					}
					if(method.equals("POST")){
						if(reportType.equals("EmailReport"))
							dialogHelper.showMessageDialog(response.getString("StatusMessage"), BillBatch.this, "OK, got it!", null);
						
					}

				}
				else {
					if(response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")){
						Toast.makeText(BillBatch.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
						finish();
					}
					else{
						TableLayout tblMessages = (TableLayout)findViewById(R.id.tblMain);

						dialogHelper.showMessageDialog(response.getString("StatusMessage"), BillBatch.this, "OK, got it!", null);
					}
				} 
			} catch (JSONException e) {
				// The dialog is dismissed on a parse failure too, so the loading dialog does not
				// stay on screen.
				dialog.dismiss();
				e.printStackTrace();
			}
	     }
		
		/**
		 * loadingMessage must be set before execute because it is read here. The client is created
		 * here, before doInBackground uses it.
		 */
		protected void onPreExecute(){
			dialog.setMessage(loadingMessage);
        	dialog.showDialog();
        	dialog.setCancelable(false);
        	super.onPreExecute();
        	client = new HttpRequester();
        }
		
		}
	
/**
 * Loads settings the same way as RequestTask, but without a loading dialog. An OK GET reply stores
 * the settings and calls openBatchDetails, which continues the new-batch flow that loadSettings
 * started.
 */
public class SettingsTask extends AsyncTask<Void, Void, JSONObject> {
		

		public String method = "GET";
		public URL url;
		public HashMap headers;
		public Context context;
		HttpRequester client;
		public String loadingMessage = "";
		public JSONObject body = null;
		
		protected JSONObject doInBackground(Void... param) {
			JSONObject response = client.requestObject(url.toString(), method, headers, body, BillBatch.this);

		        return response;
		    }
		
		protected void onPostExecute(JSONObject response) {
			try {
				if(response.getString("Status").equals("OK")){
					if(method.equals("GET")){
						MyApplication.settingsData = response;
						// Runs right after settingsData is set, since openBatchDetails reads the
						// MAINT_BILL_FREQ setting from it.
						openBatchDetails();
					}

				}
				else {
					if(response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")){
						Toast.makeText(BillBatch.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
						finish();
					}
					else {
						dialogHelper.showMessageDialog(response.getString("StatusMessage"), BillBatch.this, "OK, got it!", null);
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
	     }
		
		/**
		 * The client is created before doInBackground runs, which needs it for the request.
		 */
		protected void onPreExecute(){
        	super.onPreExecute();
        	client = new HttpRequester();
        }
		
		}
}
