/*
 * Renders the selected receipt's fields into text views and, from the download menu action, asks
 * for a page size and fetches a PDF of the receipt. onCreate loads page size descriptions and ids
 * from society data into parallel arrays, then fills the heading, number, date and body. The
 * download action shows a dialog with a page size dropdown; OK maps the chosen text back to its
 * id, builds the unit receipt report request and passes it to an AsyncTask that saves the server's
 * file under a name built from wing and unit, then opens it. onResume and onPause mark the app
 * visible or not, and onRestart checks authentication again.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import base.BaseActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows MyApplication.selectedReceipt as a money receipt. The menu action downloads it as a PDF in
 * a chosen page size.
 */
public class ReceiptView extends BaseActivity {

	ArrayAdapter pageSizeAdapter;
	SocietyActivity dialogHelper = new SocietyActivity();
	String pendingName = "";
	
	/**
	 * Parallel arrays: the description at index i is shown to the user and the id at the same
	 * index is sent; if the first lookup in loadPageSizes fails, both stay null and the download
	 * dialog never opens.
	 */
	String[] pageSizeDescs = null;
	Integer[] pageSizeIds = null;
	
	/**
	 * Holds the id of the last page size confirmed in the dialog.
	 */
	int pageSizeId = 0;
	
	private void loadPageSizes() {
		try {
			pageSizeDescs = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("PageSizes").length()];
			pageSizeIds = new Integer[MyApplication.societyData.getJSONObject("_Society").getJSONArray("PageSizes").length()];
			for (int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("PageSizes").length(); i++) {
				JSONObject unit = MyApplication.societyData.getJSONObject("_Society").getJSONArray("PageSizes").getJSONObject(i);
				pageSizeDescs[i] = unit.getString("PageSizeDesc");
				pageSizeIds[i] = Integer.parseInt(unit.getString("PageSizeId"));
			}				
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void downloadReceipt(JSONObject params, String fileName, Context context) {
		URL url;
		try {		
			// The token and society id are passed both in the query string and in the params map.
			String strUrl = "https://api.homehub.example/api/pdf" + "?_AuthToken=" + MyApplication.authToken + "&_SocietyId=" + String.valueOf(MyApplication.societyId);
			url = new URL(strUrl);
			HashMap paramsm = new HashMap();
			paramsm.put("_SocietyId", String.valueOf(MyApplication.societyId));
			paramsm.put("_AuthToken", String.valueOf(MyApplication.authToken));
			ReceiptView.ReceiptDownloadTask task = new ReceiptView.ReceiptDownloadTask();
			task.url = url;
			task.params = paramsm;
			task.method = "POST";
			task.action = "Download";
			task.fileName = fileName;
			task.body = params;
			task.progressMessage = "Downloading Receipt...";				
			task.execute();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
	}
	
	public class ReceiptDownloadTask extends AsyncTask<Void,Integer,JSONObject> {
		HttpRequester api;
		public URL url;
		public JSONObject body;
		public String fileName = "";
		public HashMap params;
		public String progressMessage = "";
		public String method = "GET";
		public String action = "";
		LoadingDialog loadingDialog = new LoadingDialog(ReceiptView.this);
		
		@Override
		protected JSONObject doInBackground(Void...arg0) {
			// Selects between saving a file and a plain JSON request; downloadReceipt always sets
			// "Download", so fetchFile is the path it takes.
			if (action.equals("Download")) {
				return api.fetchFile(url.toString(), method, params, body, ReceiptView.this, fileName);
			} else {
				return api.requestObject(url.toString(), method, params, body, ReceiptView.this);
			}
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
					// The file is opened only for a POST download, using the same name that was
					// handed to fetchFile.
					if (method.equals("POST") && action.equals("Download")) {
						dialogHelper.openPdf(ReceiptView.this, fileName);
						loadingDialog.dismiss();
					}
				} else if (result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed")) {
					Toast.makeText(ReceiptView.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
					finish();
				} else {
		    		TableLayout formTable = ((TableLayout)findViewById(R.id.tblMain));					
					dialogHelper.showMessageDialog(result.getString("StatusMessage"), ReceiptView.this, "OK, got it!", null);
				}
			} catch (JSONException e) {
				loadingDialog.dismiss();
				e.printStackTrace();
			}
	    }
	}
	
	protected void showReceipt() {		
		TextView txtHeading = (TextView)findViewById(R.id.txtHeading);		
		TextView txtReceiptDate = (TextView)findViewById(R.id.txtReceiptDate);
		TextView txtReceiptNo = (TextView)findViewById(R.id.txtReceiptNo);
		TextView txtReceiptBody = (TextView)findViewById(R.id.txtReceiptBody);				
		try {
			String heading = dialogHelper.getOtherSetting("RECEIPT_HEADING");
			// An empty RECEIPT_HEADING setting falls back to the default heading text.
			if (heading.equals("")) {
				txtHeading.setText("Money Receipt");
			} else {
				txtHeading.setText(heading);	
			}
			txtReceiptNo.setText("Receipt No: " + MyApplication.selectedReceipt.getString("VoucherNo"));
			// Dates arrive as yyyy-MM-dd and are shown as dd/MM/yyyy; Locale.US keeps the
			// formatting independent of the device locale.
			DateFormat sourceformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			DateFormat destformat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
	        txtReceiptDate.setText(String.valueOf("Date : " + destformat.format(sourceformat.parse(MyApplication.selectedReceipt.getString("VoucherDate")))));
	        // The check below runs on the converted string, so both placeholder forms are compared
	        // in dd/MM/yyyy.
	        String instrumentDate = destformat.format(sourceformat.parse(MyApplication.selectedReceipt.getString("InstrumentDate")));
	        // placeholder dates mean no instrument date was given
	        if (instrumentDate.equals("01/01/0001") || instrumentDate.equals("01/01/1900")) {
	        	instrumentDate = "N/A";
	        }
	        // A missing key or a date that fails to parse skips the rest, leaving the body text
	        // unset.
	        txtReceiptBody.setText("Received with thanks from " + MyApplication.selectedReceipt.getString("WingCode") + "/" + MyApplication.selectedReceipt.getString("UnitNo") + " a sum of Rs. " + MyApplication.selectedReceipt.getString("Amount") + " through " + MyApplication.selectedReceipt.getString("VoucherTypeDesc") + " vide Instrument No. " + MyApplication.selectedReceipt.getString("InstrumentNo") + " Instrument Date " + instrumentDate + ".");		
		} catch (JSONException | ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing happens while pageSizeDescs is null; with an empty array the dialog still opens with
	 * a blank field, and OK then reports that no size was selected.
	 */
	protected void showPageSizeDialog() {
		View view = getLayoutInflater().inflate(R.layout.activity_page_size, null, false);
		AutoCompleteTextView spnPageSize = (AutoCompleteTextView)view.findViewById(R.id.spnPageSize);
		if (pageSizeDescs != null) {
			if (pageSizeDescs.length > 0) {
				pageSizeAdapter = new ArrayAdapter(this, R.layout.spinner, pageSizeDescs);
				spnPageSize.setAdapter(pageSizeAdapter);
				// Tapping the field or giving it focus opens the list, so it behaves as a dropdown
				// rather than a free text field.
				spnPageSize.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						spnPageSize.showDropDown();
					}
				});
				spnPageSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus)
							spnPageSize.showDropDown();
						else
							spnPageSize.dismissDropDown();
					}
				});				
				spnPageSize.setText(pageSizeDescs[0], false);
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("Select Page Size");
			dialog.setView(view);
			dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The field text is matched back to its index, so choosing the second
					// description gives index 1 and sends pageSizeIds[1]; any text not in the list
					// gives -1.
					int pageSizeIndex = Arrays.asList(pageSizeDescs).indexOf(spnPageSize.getText().toString());
					if (pageSizeIndex < 0) {
						dialogHelper.showMessageDialog("Please select a page size.", ReceiptView.this, "OK, got it!", null);
						dialog.dismiss();
						return;
					}
					pageSizeId = pageSizeIds[pageSizeIndex];
					JSONObject params = new JSONObject();
					try {
						params.put("SocietyId", MyApplication.societyId);
						params.put("PDFInputType", "unitreceiptreport");
						JSONObject _UnitReceiptReportInput = new JSONObject();
						_UnitReceiptReportInput.put("SocietyId", MyApplication.societyId);
						_UnitReceiptReportInput.put("UnitId", MyApplication.selectedReceipt.getString("UnitId"));
						_UnitReceiptReportInput.put("VoucherId", MyApplication.selectedReceipt.getString("VoucherId"));
						_UnitReceiptReportInput.put("PageSize", pageSizeId);
						params.put("_UnitReceiptReportInput", _UnitReceiptReportInput);
						String unitNo = MyApplication.selectedReceipt.getString("UnitNo");
						// Spaces and slashes are stripped so the unit number fits in a file name:
						// wing "B" with unit "1 / 02" gives "ReceiptReport-B102.pdf".
						unitNo = unitNo.replace(" ", "");
						unitNo = unitNo.replace("/", "");
						downloadReceipt(params, "ReceiptReport-" + MyApplication.selectedReceipt.getString("WingCode") + unitNo  + ".pdf", ReceiptView.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}						
					// The dialog is dismissed after the hand-off whether or not building the
					// request failed.
					dialog.dismiss();
				}
			});
			dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();				
				}
			});
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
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
		
		setContentView(R.layout.activity_receipt_view);
		
		new CrashReporter(this);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);        
		
		loadPageSizes();
		showReceipt();
		showWelcome();		
	}		

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_receipt_view, menu);		
		// The download icon is tinted white so it stands out on the toolbar.
		menu.findItem(R.id.action_download).getIcon().setTint(Color.WHITE);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_download) {
        	showPageSizeDialog();
        }
		// The parent is still called after the download action has been handled.
		return super.onOptionsItemSelected(item);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with markVisible in onResume.
		MyApplication.markNotVisible();
	}
	
	@Override
	protected void onRestart() {		
		super.onRestart();		
		// Authentication is checked again when the screen comes back after being stopped.
		dialogHelper.checkAuthentication(getApplicationContext());
	}		
	
	@Override
	protected void onResume() {		
		super.onResume();		
		MyApplication.markVisible();		
	}
	
	@Override
	public boolean onSupportNavigateUp() {		
		onBackPressed();
		return true;		
	}			
}
