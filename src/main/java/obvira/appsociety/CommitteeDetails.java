/*
 * Android screen that creates or edits a society committee: a date range plus member rows, each
 * holding a unit, an owner, a post and optional effective and end dates. onCreate builds the unit
 * and post lookup arrays from MyApplication.societyData and wires the buttons and header date
 * pickers. When formMode is 2, it fetches the committee through ApiRequestTask, whose result flows
 * into showCommittee and then renderMembers. The members JSONArray is the shared state: the add
 * dialog appends to it, a row's delete icon filters it, and saveCommittee rebuilds it from the
 * rows on screen when formMode is 2. saveCommittee then wraps it into committee and sends it by
 * POST (formMode 1) or PUT (formMode 2). Dates are shown as dd/MM/yyyy and exchanged with the
 * server as yyyy-MM-dd.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;
import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.SocietyActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitteeDetails extends BaseActivity {

	/**
	 * Used here only for its showMessageDialog calls, which report validation and server messages,
	 * optionally pointing at a field.
	 */
	SocietyActivity dialogs = new SocietyActivity();

	/**
	 * Parallel arrays: ownerNames[i] is the owner text whose id is ownerIds[i]. Both stay null
	 * until loadOwnersForUnit runs, and each call replaces them.
	 */
	String[] ownerNames = null;
	Long[] ownerIds = null;
	/**
	 * Parallel arrays built by loadUnitsAndPosts; a label has the form WingCode/UnitNo, and
	 * unitIds holds the id at the same index.
	 */
	String[] unitLabels = null;
	Long[] unitIds = null;
	/**
	 * Parallel arrays of post names and ids from the society data; a name is mapped back to its id
	 * by its index.
	 */
	String[] postNames = null;
	Long[] postIds = null;
	/**
	 * Committee being edited. It is replaced by the server's copy after a GET, filled in by
	 * saveCommittee before a submit, and set to null after a successful save.
	 */
	JSONObject committee = new JSONObject();
	/**Members of the committee*/
	JSONArray members = new JSONArray();
	/**
	 * Index of this committee in Committee.committeeAdapter. It is read from the "Position" extra
	 * only when formMode is 2, and used to replace that item after a PUT.
	 */
	int position = 0;

	/**
	 * Rebuilds the member table from members: it clears tblInfo and inflates one row per member.
	 * Each row gets its texts and its dates converted from yyyy-MM-dd to dd/MM/yyyy, plus
	 * date-picker and delete handlers. A member with a missing field or an unparsable date throws
	 * before table.addView, so that row is left out. An empty array yields a single placeholder
	 * row tagged "No", which saveCommittee skips.
	 */
	protected void renderMembers() {
		LinearLayout table = (LinearLayout) findViewById(R.id.tblInfo);
		table.removeAllViews();

		JSONObject member = new JSONObject();
		for (int i = 0; i < members.length(); i++) {
			try {
				LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_committee_details_item, null);
				// The Integer index tag is how the delete handler finds this row again with
				// findViewWithTag.
				row.setTag(Integer.valueOf(i));

				AutoCompleteTextView spnUnit = (AutoCompleteTextView) row.findViewById(R.id.spnUnit);
				AutoCompleteTextView spnPost = (AutoCompleteTextView) row.findViewById(R.id.spnPost);
				AutoCompleteTextView spnUnitOwner = (AutoCompleteTextView) row.findViewById(R.id.spnUnitOwner);
				TextInputLayout dteEff = (TextInputLayout) row.findViewById(R.id.dteEff);
				TextInputLayout dteEnd = (TextInputLayout) row.findViewById(R.id.dteEnd);
				TextView txtEff = (TextView) row.findViewById(R.id.txtEffectiveDate);
				TextView txtEnd = (TextView) row.findViewById(R.id.txtEndDate);
				
				member = members.getJSONObject(i);

				// Passing false sets the text without running the dropdown filter, so no
				// suggestion list pops up while rows are filled.
				spnUnit.setText(member.getString("UnitNo"), false);
				spnPost.setText(member.getString("PostName"), false);
				spnUnitOwner.setText(member.getString("OwnerNameWithEffectiveDate"), false);
				
				DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
				DateFormat sourceFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				
				// Dates are optional: a missing or JSON-null value leaves the field empty, and the
				// picker then opens on today.
				if (member.has("EffectiveDate") && !member.isNull("EffectiveDate")) {
					txtEff.setText(targetFormatter.format(sourceFormatter.parse(member.getString("EffectiveDate"))));
				}
				if (member.has("EndDate") && !member.isNull("EndDate")) {
					txtEnd.setText(targetFormatter.format(sourceFormatter.parse(member.getString("EndDate"))));
				}

				// Copied into a final local so the listener captures this row's field rather than
				// a later row's.
				final TextView effdate = txtEff;
				dteEff.setEndIconOnClickListener(new View.OnClickListener() {
					final TextView txtEffectiveDate = effdate;

					public void onClick(View v) {

						// The picker starts on today unless the field already parses as
						// dd/MM/yyyy. An empty or malformed field only prints the ParseException.
						Calendar today = Calendar.getInstance();

						final DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

						try {
							today.setTime(targetFormatter.parse(txtEffectiveDate.getText().toString()));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						DatePickerDialog mDatePicker = new DatePickerDialog(CommitteeDetails.this, new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int selectedY, int selectedM, int selectedD) {
								// The picker's month is zero-based, so it is raised by one, and
								// day and month are padded to two digits. For example, selectedD 5
								// and selectedM 2 give "05/03/" followed by the year.
								String newDate = "01";
								String newMonth = "01";

								if(String.valueOf(selectedD).length() < 2) {
									newDate = "0" + selectedD;
								} else {
									newDate = String.valueOf(selectedD);
								}
								selectedM += 1;
								if(String.valueOf(selectedM).length() < 2) {
									newMonth = "0" + selectedM;
								} else {
									newMonth = String.valueOf(selectedM);
								}
								txtEffectiveDate.setText(newDate + "/" + newMonth + "/" + selectedY);
							}
						}
						/**SAME SELECTED DATES **/
						, today.get(Calendar.YEAR)
						, today.get(Calendar.MONTH)
						, today.get(Calendar.DAY_OF_MONTH)
					);
					mDatePicker.show();
				}
			});
			// Same picker logic as the effective date, bound to this row's end-date field.
			final TextView endate = txtEnd;
			dteEnd.setEndIconOnClickListener(new View.OnClickListener() {
				final TextView txtEndDate = endate;
				public void onClick(View v) {

					Calendar today = Calendar.getInstance();

					final DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

					try {
						today.setTime(targetFormatter.parse(txtEndDate.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					DatePickerDialog mDatePicker = new DatePickerDialog(CommitteeDetails.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int selectedY, int selectedM, int selectedD) {
							String newDate = "01";
							String newMonth = "01";

							if(String.valueOf(selectedD).length() < 2) {
								newDate = "0" + selectedD;
							} else {
								newDate = String.valueOf(selectedD);
							}
							selectedM += 1;
							if(String.valueOf(selectedM).length() < 2) {
								newMonth = "0" + selectedM;
							} else {
								newMonth = String.valueOf(selectedM);
							}
							txtEndDate.setText(newDate + "/" + newMonth + "/" + selectedY);
						}
					}
					/**SAME SELECTED DATES **/
					, today.get(Calendar.YEAR)
					, today.get(Calendar.MONTH)
					, today.get(Calendar.DAY_OF_MONTH)
					);

					mDatePicker.show();
				}
			});

			ImageView btnDel = (ImageView) row.findViewById(R.id.btnDel);
			final AutoCompleteTextView name = spnUnitOwner;
			final AutoCompleteTextView unit = spnUnit;
			final AutoCompleteTextView post = spnPost;
			// Captures the row index so the click handler can find the row by the tag set above.
			final int finalRowCount = i;
			final LinearLayout committeeView = table;

			btnDel.setOnClickListener(new View.OnClickListener() {

				final int currentRow = finalRowCount;
				final AutoCompleteTextView thisOne = name;
				final AutoCompleteTextView thisUnit = unit;
				final AutoCompleteTextView thisPost = post;
				final LinearLayout tbl = committeeView;
				
				public void onClick(View v) {
					
					try {
						// Keeps every entry unless its UnitNo, OwnerNameWithEffectiveDate and
						// PostName all equal this row's texts. Every entry matching all three is
						// dropped, so two identical members both leave the array.
						JSONArray newMembersArray = new JSONArray();
						JSONObject newRow = new JSONObject();
						
						for (int toCreate = 0; toCreate < members.length(); toCreate++) {
							newRow = members.getJSONObject(toCreate);

							if (!newRow.getString("UnitNo").equals(thisUnit.getText().toString()) || !newRow.getString("OwnerNameWithEffectiveDate").equals(thisOne.getText().toString()) || !newRow.getString("PostName").equals(thisPost.getText().toString())) {
								newMembersArray.put(newRow);
							}
						}
						members = newMembersArray;

						// Only this row's view is removed; the other rows are not re-rendered.
						LinearLayout delete = (LinearLayout) tbl.findViewWithTag(currentRow);
						tbl.removeView(delete);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			table.addView(row);

			} catch (JSONException | ParseException e) {
				e.printStackTrace();
			}
		}
		// Placeholder tagged "No" so that saveCommittee can tell it apart from member rows.
		if (members.length() == 0) {

			LinearLayout row = new LinearLayout(this);
			row.setTag("No");
			row.setPadding(10, 10, 10, 10);
			TextView noData = new TextView(this, null, 0, R.style.TextAppearance_MdcTypographyStyles_Headline6);
			noData.setText("No Member entered for this committee");
			row.addView(noData);
			table.addView(row);
		}
	}

	/**
	 * Fills the unit and post arrays from the Units and Posts lists of the _Society object. A
	 * label joins the trimmed wing code and unit number, so "A " and " 101" give "A/101". Ids
	 * arrive as strings and go through Long.parseLong. On a JSONException, the stack trace is
	 * printed, and the arrays may be left null or partly filled.
	 */
	protected void loadUnitsAndPosts() {
		try {
			unitLabels = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
			unitIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length()];
			for(int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").length(); i++) {
				JSONObject thisOne = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Units").getJSONObject(i);

				unitLabels[i] = thisOne.getString("WingCode").trim() + "/" + thisOne.getString("UnitNo").trim();
				unitIds[i] = Long.parseLong(thisOne.getString("UnitId"));
			}

			postNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Posts").length()];
			postIds = new Long[MyApplication.societyData.getJSONObject("_Society").getJSONArray("Posts").length()];
			for(int i = 0; i < MyApplication.societyData.getJSONObject("_Society").getJSONArray("Posts").length(); i++) {
				JSONObject thisOne = MyApplication.societyData.getJSONObject("_Society").getJSONArray("Posts").getJSONObject(i);

				postNames[i] = thisOne.getString("PostName");
				postIds[i] = Long.parseLong(thisOne.getString("PostId"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills ownerNames and ownerIds from MyApplication.unitOwners. UnitId is compared as a string
	 * against String.valueOf(unitId), so 12 matches "12" but not "012".
	 */
	protected void loadOwnersForUnit(long unitId) {
		try {
			DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			DateFormat sourceFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Filter the unit owners by unit id; an id of zero or less takes them all

				JSONArray owners = new JSONArray();
				if (unitId > 0) {
					for (int i = 0; i < MyApplication.unitOwners.length(); i++) {
						JSONObject thisOne = MyApplication.unitOwners.getJSONObject(i);
						if (thisOne.getString("UnitId").equals(String.valueOf(unitId))) {
							owners.put(thisOne);
						}
					}
				} else {
					owners = MyApplication.unitOwners;
				}

				// The arrays are rebuilt at the filtered size, so an index into ownerNames always
				// has a matching id in ownerIds.
				ownerNames = new String[owners.length()];
				ownerIds = new Long[owners.length()];
				for (int i = 0; i < owners.length(); i++) {
					JSONObject thisOne = owners.getJSONObject(i);
					ownerNames[i] = thisOne.getString("OwnerNameWithEffectiveDate");
					ownerIds[i] = Long.parseLong(thisOne.getString("UnitOwnerId"));
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a GET for the CommitteeId of MyApplication.selectedObject, sending the id type,
	 * society id and auth token as parameters. The reply is handled in
	 * ApiRequestTask.onPostExecute, which ends in showCommittee. A JSONException here means no
	 * request is made.
	 */
	protected void fetchCommittee() {
		try {
			String requestURL = "https://api.housing-portal.example/api/committee/" + MyApplication.selectedObject.getString("CommitteeId");
			URL url = new URL(requestURL);
			HashMap params = new HashMap();
			params.put("_IdType","CommitteeId");
			params.put("_SocietyId",String.valueOf(MyApplication.societyId));                    //Search by Society ID
			params.put("_AuthToken",String.valueOf(MyApplication.authToken));

			ApiRequestTask getCommittee = new ApiRequestTask();

			getCommittee.url = url;
			getCommittee.params = params;
			getCommittee.method = "GET";
			getCommittee.message = "Getting Committee Data...";
			getCommittee.execute();

		} catch (MalformedURLException|JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the header dates and then loads and renders the members. DateFrom is required: if it
	 * is missing or unparsable, the catch skips the members too. DateTo is optional.
	 */
	protected void showCommittee(JSONObject committee) {
		DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		DateFormat sourceFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		TextView txtEffectiveDate = (EditText) findViewById(R.id.txtEffectiveDate);
		TextView txtEndDate = (EditText) findViewById(R.id.txtEndDate);
		try {
			txtEffectiveDate.setText(targetFormatter.format(sourceFormatter.parse(committee.getString("DateFrom"))));	
			if (committee.has("DateTo") && !committee.isNull("DateTo")) {
				txtEndDate.setText(targetFormatter.format(sourceFormatter.parse(committee.getString("DateTo"))));
			}
		
			// Replaces the whole members array with the server's list before rendering, so earlier
			// local changes are discarded.
			members = committee.getJSONArray("Members");
			renderMembers();
			
		} catch (JSONException | ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dialog built from the same row layout as the member table, with the delete icon
	 * hidden. Picking a unit narrows the owner list to that unit. The positive button validates
	 * the inputs and, on success, appends a member and re-renders the table without any server
	 * call.
	 */
	protected void showAddMemberDialog(View v) {
		
		Button btnAddMember = (Button) this.findViewById(R.id.btnAddMember);

		View layoutView = getLayoutInflater().inflate(R.layout.activity_committee_details_item, (ViewGroup) findViewById(R.id.tblInfo), false);
		
		final AutoCompleteTextView spnUnit = (AutoCompleteTextView) layoutView.findViewById(R.id.spnUnit);
		final AutoCompleteTextView spnPost = (AutoCompleteTextView) layoutView.findViewById(R.id.spnPost);
		final AutoCompleteTextView spnUnitOwner = (AutoCompleteTextView) layoutView.findViewById(R.id.spnUnitOwner);
		TextInputLayout dteEff = layoutView.findViewById(R.id.dteEff);
		TextInputLayout dteEnd = layoutView.findViewById(R.id.dteEnd);
		final TextView txtEffectiveDate = layoutView.findViewById(R.id.txtEffectiveDate);
		final TextView txtEndDate = layoutView.findViewById(R.id.txtEndDate);
		
		ImageView btnDel = (ImageView) layoutView.findViewById(R.id.btnDel);
		btnDel.setVisibility(View.INVISIBLE);

		// Date pickers for the dialog's own fields, using the same padding logic as the table
		// rows.
		dteEff.setEndIconOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Calendar today = Calendar.getInstance();
				final DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

				try {
					today.setTime(targetFormatter.parse(txtEffectiveDate.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				DatePickerDialog mDatePicker = new DatePickerDialog(CommitteeDetails.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int selectedY, int selectedM, int selectedD) {
						String newDate = "01";
						String newMonth = "01";

						if(String.valueOf(selectedD).length() < 2) {
							newDate = "0" + selectedD;
						} else {
							newDate = String.valueOf(selectedD);
						}
						selectedM += 1;
						if(String.valueOf(selectedM).length() < 2) {
							newMonth = "0" + selectedM;
						} else {
							newMonth = String.valueOf(selectedM);
						}
						txtEffectiveDate.setText(newDate + "/" + newMonth + "/" + selectedY);
					}
					}
					/**SAME SELECTED DATES **/
					, today.get(Calendar.YEAR)
					, today.get(Calendar.MONTH)
					, today.get(Calendar.DAY_OF_MONTH)
				);
				mDatePicker.show();
			}
		});

		dteEnd.setEndIconOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Calendar today = Calendar.getInstance();

					final DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

					try {
						today.setTime(targetFormatter.parse(txtEndDate.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					DatePickerDialog mDatePicker = new DatePickerDialog(CommitteeDetails.this, new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int selectedY, int selectedM, int selectedD) {

							String newDate = "01";
							String newMonth = "01";

							if(String.valueOf(selectedD).length() < 2) {
								newDate = "0" + selectedD;
							} else {
								newDate = String.valueOf(selectedD);
							}
							selectedM += 1;
							if(String.valueOf(selectedM).length() < 2) {
								newMonth = "0" + selectedM;
							} else {
								newMonth = String.valueOf(selectedM);
							}

							txtEndDate.setText(newDate + "/" + newMonth + "/" + selectedY);
						}
						}
						/**SAME SELECTED DATES **/
						, today.get(Calendar.YEAR)
						, today.get(Calendar.MONTH)
						, today.get(Calendar.DAY_OF_MONTH)
					);

					mDatePicker.show();
				}
			});
		
		if (unitLabels.length > 0) {
			ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(this, R.layout.spinner, unitLabels);
			spnUnit.setAdapter(unitAdapter);
			spnUnit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, final int index, long id) {
					// The adapter position refers to the filtered dropdown, so the label is read
					// back and located in the full unitLabels. For example, if typing narrows the
					// list to the third unit, index 0 yields that label, indexOf gives 2, and
					// unitIds[2] is loaded.
					loadOwnersForUnit(unitIds[Arrays.asList(unitLabels).indexOf(unitAdapter.getItem(index))]);

					// The owner is cleared because the previous choice may not belong to the new
					// unit, and the owner adapter is rebuilt from the new ownerNames.
					spnUnitOwner.setText("", false);
					ArrayAdapter<String> ownerAdapter = new ArrayAdapter<String>(CommitteeDetails.this, R.layout.spinner, ownerNames);
					spnUnitOwner.setAdapter(ownerAdapter);
				}
			});
		}

		// The post dropdown gets an adapter only when posts were loaded; otherwise the field
		// accepts free text, which the Add check rejects.
		if (postNames != null && postNames.length > 0) {
			ArrayAdapter<String> postAdapter = new ArrayAdapter<String>(this, R.layout.spinner, postNames);
			spnPost.setAdapter(postAdapter);
		}
		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Add Committee Member");
		adb.setView(layoutView);

		// The builder's listener is empty on purpose; the real handler is attached to the button
		// after show(), so a failed check leaves the dialog open.
		adb.setPositiveButton("Add", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		final AlertDialog addRecord = adb.create();
		addRecord.show();
		
		final DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		final DateFormat sourceFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		// getButton only returns the button once the dialog has been shown, which is why this
		// comes after show().
		Button b = addRecord.getButton(AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try {
					
					// Checks run in order — unit, owner, post — and each one stops at the first
					// empty field with a message that points to it.
					if (spnUnit.getText().toString().equals("")) {
						
						dialogs.showMessageDialog("Select the Unit of the Committee Member", CommitteeDetails.this, "OK, Got it!", spnUnit);

						return;
					}
					if (spnUnitOwner.getText().toString().equals("")) {
						
						dialogs.showMessageDialog("Select a Committee Member", CommitteeDetails.this, "OK, Got it!", spnUnitOwner);
						
						return;
					}
					if (spnPost.getText().toString().equals("")) {
						
						dialogs.showMessageDialog("Select post for the Committee Member", CommitteeDetails.this, "OK, Got it!", spnPost);
						
						return;
					}
					
					JSONObject thisOne = new JSONObject();
					thisOne.put("SocietyId", MyApplication.societyId);
					thisOne.put("UnitNo", spnUnit.getText().toString());
					// ownerNames stays null until a unit is picked from its list. Typed text that
					// is not exactly a list entry gives index -1 and is rejected.
					int ownerIndex = ownerNames == null ? -1 : Arrays.asList(ownerNames).indexOf(spnUnitOwner.getText().toString());
					if (ownerIndex < 0) {
						dialogs.showMessageDialog("Select a Committee Member from the list", CommitteeDetails.this, "OK, Got it!", spnUnitOwner);
						return;
					}
					int postIndex = postNames == null ? -1 : Arrays.asList(postNames).indexOf(spnPost.getText().toString());
					if (postIndex < 0) {
						dialogs.showMessageDialog("Select a post from the list", CommitteeDetails.this, "OK, Got it!", spnPost);
						return;
					}
					thisOne.put("UnitOwnerId", ownerIds[ownerIndex]);
					thisOne.put("UnitOwnerName", spnUnitOwner.getText().toString());
					// Stored under the same key that renderMembers and the delete handler read.
					thisOne.put("OwnerNameWithEffectiveDate", spnUnitOwner.getText().toString());
					thisOne.put("PostId", postIds[postIndex]);
					thisOne.put("PostName", spnPost.getText().toString());
					// Dates go back from dd/MM/yyyy to yyyy-MM-dd, and empty ones are omitted. An
					// unparsable date lands in the catch before members.put, so nothing is added
					// and the dialog stays open.
					if (!(txtEffectiveDate.getText().toString().equals(""))) {
						thisOne.put("EffectiveDate", sourceFormatter.format(targetFormatter.parse(txtEffectiveDate.getText().toString())));
					}
					if (!(txtEndDate.getText().toString().equals(""))) {
						thisOne.put("EndDate", sourceFormatter.format(targetFormatter.parse(txtEndDate.getText().toString())));
					}
					
					// The table is re-rendered in full, which also removes the "No" placeholder.
					members.put(thisOne);
					renderMembers();
					addRecord.dismiss();
					
				} catch (JSONException | ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Validates the header dates: both are required, and the end date may equal the effective date
	 * but not precede it. When formMode is 2, it rebuilds members from the rows on screen, then
	 * sets the committee's society id, dates and members and submits it. A parse or JSON failure
	 * after the checks shows the date-format message.
	 */
	protected void saveCommittee() {

		Locale locale = Locale.US;

		DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", locale);
		DateFormat sourceFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);
		
		EditText txtEffectiveDate = (EditText) findViewById(R.id.txtEffectiveDate);
		EditText txtEndDate = (EditText) findViewById(R.id.txtEndDate);

		if (txtEffectiveDate.getText().toString().trim().equals("")) {

			dialogs.showMessageDialog("Enter an Effective Date for this Committee", this, "OK, Got it!", txtEffectiveDate);
			
			return;
		}
		if (txtEndDate.getText().toString().trim().equals("")) {
			
			dialogs.showMessageDialog("Enter an End Date for this Committee", this, "OK, Got it!", txtEndDate);
			
			return;
		}
		
		// the end date must not come before the effective date
		try {
			Date EndDate = targetFormatter.parse(txtEndDate.getText().toString());
			Date EffectiveDate = targetFormatter.parse(txtEffectiveDate.getText().toString());
			
			if (EndDate.before(EffectiveDate)) {
				
				dialogs.showMessageDialog("Enter an End Date after the Effective Date", this, "OK, Got it!", txtEndDate);
				
				return;
			}
				
			targetFormatter = new SimpleDateFormat("dd/MM/yyyy", locale);
			sourceFormatter = new SimpleDateFormat("yyyy-MM-dd", locale);

			// when editing, rebuild the members from the rows on screen
			if (MyApplication.formMode == 2) {
				// Loads every owner, whatever the unit, so the owner text of any row can be mapped
				// to its id.
				loadOwnersForUnit(0L);

				ViewGroup table = (LinearLayout) findViewById(R.id.tblInfo);

				JSONArray newMembers = new JSONArray();

				for (int i = 0; i < table.getChildCount(); i++) {
					JSONObject thisOne = new JSONObject();

					LinearLayout row = (LinearLayout) table.getChildAt(i);

					// Member rows carry Integer tags whose text is digits, so only the
					// placeholder's "No" tag is skipped.
					if (!row.getTag().toString().equals("No")) {

						final AutoCompleteTextView spnUnit = (AutoCompleteTextView) row.findViewById(R.id.spnUnit);
						final AutoCompleteTextView spnUnitOwner = (AutoCompleteTextView) row.findViewById(R.id.spnUnitOwner);
						final AutoCompleteTextView spnPost = (AutoCompleteTextView) row.findViewById(R.id.spnPost);
						final TextView rowEffectiveDate = row.findViewById(R.id.txtEffectiveDate);
						final TextView rowEndDate = row.findViewById(R.id.txtEndDate);

						thisOne.put("SocietyId", MyApplication.societyId);
						thisOne.put("UnitNo", spnUnit.getText().toString());
						// One unknown owner aborts the whole save before anything is sent.
						int ownerIndex = Arrays.asList(ownerNames).indexOf(spnUnitOwner.getText().toString());
						if (ownerIndex < 0) {
							dialogs.showMessageDialog("Select a Committee Member from the list", this, "OK, Got it!", spnUnitOwner);
							return;
						}
						thisOne.put("UnitOwnerId", ownerIds[ownerIndex]);
						thisOne.put("UnitOwnerName", spnUnitOwner.getText().toString());
						thisOne.put("PostId", postIds[Arrays.asList(postNames).indexOf(spnPost.getText().toString())]);
						thisOne.put("PostName", spnPost.getText().toString());
						// Row dates are read from the screen, so changes made with the row pickers
						// are carried into the saved members.
						if (!(rowEffectiveDate.getText().toString().equals(""))) {
							thisOne.put("EffectiveDate", sourceFormatter.format(targetFormatter.parse(rowEffectiveDate.getText().toString())));
						}
						if (!(rowEndDate.getText().toString().equals(""))) {
							thisOne.put("EndDate", sourceFormatter.format(targetFormatter.parse(rowEndDate.getText().toString())));
						}

						newMembers.put(thisOne);
					}
				}
				members = newMembers;
			}
			committee.put("SocietyId", MyApplication.societyId);
			// The header dates are converted to yyyy-MM-dd; they were already parsed once above,
			// so these parses succeed.
			committee.put("DateFrom", sourceFormatter.format(targetFormatter.parse(txtEffectiveDate.getText().toString())));
			committee.put("DateTo", sourceFormatter.format(targetFormatter.parse(txtEndDate.getText().toString())));
			committee.put("Members", members);

			submitCommittee(committee);

		} catch (ParseException | JSONException e) {
			e.printStackTrace();
			dialogs.showMessageDialog("Enter dates in dd/MM/yyyy form", this, "OK, Got it!", null);
		}
	}

	/**
	 * Sends committee as the request body, with the auth token in the query string and in the
	 * parameters. formMode 1 selects POST and formMode 2 selects PUT; any other value keeps the
	 * task's default, GET. The result is handled in onPostExecute.
	 */
	protected void submitCommittee(JSONObject committee) {
		try {
			String requestURL = "https://api.housing-portal.example/api/committee?_AuthToken=" + MyApplication.authToken;
			URL url = new URL(requestURL);
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("_SocietyId",String.valueOf(MyApplication.societyId));                    //Search by Society ID
			params.put("_AuthToken",String.valueOf(MyApplication.authToken));

			ApiRequestTask getCommittee = new ApiRequestTask();

			getCommittee.url = url;
			getCommittee.params = params;
			getCommittee.body = committee;
			getCommittee.message = "Saving Committee...";
			if (MyApplication.formMode == 1) {
				getCommittee.method = "POST";
			}
			if (MyApplication.formMode == 2) {
				getCommittee.method = "PUT";
			}

			getCommittee.execute();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * loadUnitsAndPosts runs before the Add button can be used, because the dialog reads
	 * unitLabels. The header pickers are set up before fetchCommittee, so the fields already have
	 * handlers when showCommittee fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_committee_details);

		new CrashReporter(this);

		Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mActionBarToolbar);

		if (MyApplication.formMode == 2) {
			// Position matters only for the PUT path, which updates the list item at that index.
			position = getIntent().getIntExtra("Position", 0);
		}

		loadUnitsAndPosts();

		Button btnSave = (Button) this.findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCommittee();
			}
		});
		Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button btnAddMember = (Button) this.findViewById(R.id.btnAddMember);
		btnAddMember.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddMemberDialog(v);
			}
		});

		setupDatePickers();
		if (MyApplication.formMode == 2) {
			fetchCommittee();
		}

		showWelcome();
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Attaches pickers to the header effective and end dates, with the same opening-date and
	 * padding rules as the member rows.
	 */
	protected void setupDatePickers() {

		TextInputLayout dteEff = (TextInputLayout) findViewById(R.id.dteEff);
		TextInputLayout dteEnd = (TextInputLayout) findViewById(R.id.dteEnd);
		final EditText txtEffectiveDate = (EditText) findViewById(R.id.txtEffectiveDate);
		final EditText txtEndDate = (EditText) findViewById(R.id.txtEndDate);

		dteEff.setEndIconOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Calendar today = Calendar.getInstance();

				final DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

				try {
					today.setTime(targetFormatter.parse(txtEffectiveDate.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				DatePickerDialog mDatePicker = new DatePickerDialog(CommitteeDetails.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int selectedY, int selectedM, int selectedD) {

						String newDate = "01";
						String newMonth = "01";

						if(String.valueOf(selectedD).length() < 2) {
							newDate = "0" + selectedD;
						} else {
							newDate = String.valueOf(selectedD);
						}

						selectedM += 1;

						if(String.valueOf(selectedM).length() < 2) {
							newMonth = "0" + selectedM;
						} else {
							newMonth = String.valueOf(selectedM);
						}

						txtEffectiveDate.setText(newDate + "/" + newMonth + "/" + selectedY);
					}
						}
						/**SAME SELECTED DATES **/
						, today.get(Calendar.YEAR)
						, today.get(Calendar.MONTH)
						, today.get(Calendar.DAY_OF_MONTH)
				);

				mDatePicker.show();
			}
		});

		dteEnd.setEndIconOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Calendar today = Calendar.getInstance();
				final DateFormat targetFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

				try {
					today.setTime(targetFormatter.parse(txtEndDate.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				DatePickerDialog mDatePicker = new DatePickerDialog(CommitteeDetails.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int selectedY, int selectedM, int selectedD) {
						String newDate = "01";
						String newMonth = "01";

						if(String.valueOf(selectedD).length() < 2) {
							newDate = "0" + selectedD;
						} else {
							newDate = String.valueOf(selectedD);
						}

						selectedM += 1;

						if(String.valueOf(selectedM).length() < 2) {
							newMonth = "0" + selectedM;
						} else {
							newMonth = String.valueOf(selectedM);
						}
						txtEndDate.setText(newDate + "/" + newMonth + "/" + selectedY);
					}
						}
						/**SAME SELECTED DATES **/
						, today.get(Calendar.YEAR)
						, today.get(Calendar.MONTH)
						, today.get(Calendar.DAY_OF_MONTH)
				);

				mDatePicker.show();
			}
		});
	}

	/*
		Shows the welcome message with the society's short name.
	 */
	protected void showWelcome() {

		// Falls back to a generic greeting when no society data is loaded; a missing short name
		// only prints the JSONException.
		TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);

		if (MyApplication.societyData == null) {
			txtWelcome.setText("Welcome to HousingPortal");
		} else {
			try {
				txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyShortName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * AsyncTask that runs one API call. The caller sets url, method, params, body and message
	 * before execute(). onPreExecute shows a non-cancelable loading dialog and creates the
	 * HttpRequester. doInBackground makes the request off the UI thread. onPostExecute acts on the
	 * response by its Status and the HTTP method.
	 */
	class ApiRequestTask extends AsyncTask<Void, Long, JSONObject> {
		HttpRequester apiClient;

		public URL url;
		public String method = "GET";
		public HashMap params;
		public JSONObject body;
		public String message = "";

		/**
		 * Created with the task, which this activity always does on the UI thread, so the dialog
		 * is bound to this screen.
		 */
		LoadingDialog loadingDialog = new LoadingDialog(CommitteeDetails.this);

		@Override
		protected void onPreExecute() {
			loadingDialog.setMessage(message);
			loadingDialog.showDialog();
			loadingDialog.setCancelable(false);
			super.onPreExecute();

			apiClient = new HttpRequester();
		}

		@Override
		protected JSONObject doInBackground(Void... voids) {
			JSONObject response = apiClient.requestObject(url.toString(), method, params, body, CommitteeDetails.this);

			return response;
		}

		@Override
		protected void onPostExecute(JSONObject response) {
			try {
				// On "OK", the first element of Committees is used. After a GET it becomes the
				// shown committee. After a PUT or POST it updates or appends the item in
				// Committee.committeeAdapter when that adapter exists, and the screen closes.
				if (response.getString("Status").equals("OK")) {
					if (method.equals("GET")) {
						committee = response.getJSONArray("Committees").getJSONObject(0);
						MyApplication.selectedObject = committee;
						showCommittee(MyApplication.selectedObject);
					}
					if (method.equals("PUT") || method.equals("POST")) {
						committee = response.getJSONArray("Committees").getJSONObject(0);

						if (method.equals("PUT") && Committee.committeeAdapter != null) {
							Committee.committeeAdapter.updateItem(position, committee);
						} else if (method.equals("POST") && Committee.committeeAdapter != null) {
							Committee.committeeAdapter.addItem(committee);
						}
						// The local state is cleared before finish, so nothing from this save
						// lingers on the instance.
						committee = null;
						members = null;
						finish();
					}
				} else if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
					Toast.makeText(CommitteeDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
					finish();
				} else {
					dialogs.showMessageDialog(response.getString("StatusMessage"), CommitteeDetails.this, "OK, got it!",null);
				}
				// The loading dialog is dismissed on every handled path, including after finish()
				// and in the JSONException catch.
				loadingDialog.dismiss();
			} catch (JSONException e) {
				e.printStackTrace();
				loadingDialog.dismiss();
			}
		}
	}
}
