/*
 * Shows a form for one society contact (group, type, person and firm name, plus a list of contact
 * info rows), and either creates it or, after loading it, updates it on the server. The form's
 * state lives in the `contact` JSON object and the `contactDetails` array; `renderContactInfos`
 * rebuilds the on-screen rows from that array, and the add dialog adds entries to it. On save,
 * `saveContact` validates the fields, rebuilds the rows into JSON and hands the object to
 * `submitContact`. `ApiRequestTask` sends the request off the UI thread and then either fills the
 * form or updates the shared contacts list and closes the screen. `MyApplication.contactMode`
 * picks the flow: 2 loads the contact first and saves with PUT, and 1 saves with POST.
 */
package obvira.appsociety;

import obvira.appsociety.shared.LoadingDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.common.ContactsExpandableAdapter;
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
 * Activity behind the contact edit screen; it reads society data, contact groups and the selected
 * contact from static fields on `MyApplication`, and after a save it updates the list shown by
 * `Contacts`.
 */
public class ContactDetails extends BaseActivity {

    SocietyActivity helper = new SocietyActivity();
    /**
     * JSON body that is sent on save. In mode 2 it is replaced by the server's `_Contact` object,
     * so `saveContact` writes over the loaded fields and keeps any it does not touch.
     */
    JSONObject contact = new JSONObject();
    /**
     * Info rows held in memory, one JSON object per row, with keys ContactInfoId, ContactInfo, the
     * four is* flags, ContactInfoValuePrefix and ContactInfoValue; `renderContactInfos` draws
     * exactly this array.
     */
    JSONArray contactDetails = new JSONArray();
    /**
     * Parallel arrays filled by `loadContactGroups`: the name at position i in the group dropdown
     * has its numeric id at `groupIds[i]`.
     */
    String[] groupNames = null;
    Integer[] groupIds = null;
    /**
     * Names of the society's info types, in the same order as `infoTypes` and the Integer keys of
     * `infoTypeIdMap`, so a single position index links all three.
     */
    String[] infoTypeNames = null;
    /**
     * Maps an Integer position in `infoTypes` to that type's ContactInfoId as a String; for
     * example, key 2 holds the id of the third ContactInfos entry.
     */
    HashMap infoTypeIdMap = new HashMap();

    JSONArray infoTypes = new JSONArray();

    ArrayAdapter typeAdapter;
    ArrayAdapter groupAdapter;

    /**
     * Copy of the contact as first loaded, made through its JSON text so that later `contact.put`
     * calls in `saveContact` do not change it; the PUT handler uses it to find the contact's old
     * group and id.
     */
    JSONObject originalContact;

    /**
     * Clears the info table and inflates one row per `contactDetails` entry, each with its own
     * type dropdown, type-change handler and delete handler. It needs `infoTypeNames` from
     * `loadContactInfos`, and it is called again after any change that adds rows.
     */
    protected void renderContactInfos(){
        final LinearLayout infoTable = (LinearLayout) findViewById(R.id.tblInfo);

        JSONObject contactInfoTypeJObject;

        // Every row is rebuilt from `contactDetails`, so old rows must go first or they would show
        // twice.
        infoTable.removeAllViews();

        for(int i = 0;i<contactDetails.length();i++){
            //work on each row
            final LinearLayout contactInfoLine = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_contacts_details_item, null);
            // The row's index is its tag, and the listeners below find their row with
            // `findViewWithTag` using that same index.
            contactInfoLine.setTag(i);
            final AutoCompleteTextView infoType = (AutoCompleteTextView) contactInfoLine.findViewById(R.id.spnInfoType);
            final EditText txtCode = (EditText) contactInfoLine.findViewById(R.id.txtCode);
            final EditText txtValue = (EditText) contactInfoLine.findViewById(R.id.txtContactValue);
            ImageView delBtn = (ImageView) contactInfoLine.findViewById(R.id.btnDel);

            try {
                contactInfoTypeJObject = contactDetails.getJSONObject(i);
                ArrayAdapter infoTypeAdapter = new ArrayAdapter(ContactDetails.this,R.layout.spinner, infoTypeNames);
                    infoType.setAdapter(infoTypeAdapter);
                    // Copied into a final local so the anonymous listener can capture the index of
                    // this loop pass.
                    final int rowIndex = i;

                //on type selection code
                    infoType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

                            LinearLayout localContactInfoLine;
                            try {
                            localContactInfoLine = (LinearLayout) infoTable.findViewWithTag(rowIndex);
                            // The picked name is looked up in infoTypeNames, relying on the same
                            // ordering as the society ContactInfos array.
                            JSONObject localContactInfoTypeJObject = (JSONObject) (MyApplication.societyData.getJSONObject("_Society").getJSONArray("ContactInfos").get(Arrays.asList(infoTypeNames).indexOf(infoTypeAdapter.getItem(position).toString())));
                            EditText localTxtCode = (EditText) localContactInfoLine.findViewById(R.id.txtCode);
                            EditText localTxtValue = (EditText) localContactInfoLine.findViewById(R.id.txtContactValue);


                             // The four checks run in order and each match replaces the input type
                             // set before it, so a type flagged as both email and mobile ends up
                             // as a phone field.
                             if(localContactInfoTypeJObject.getString("isEmail").equals("true")){
                                 localTxtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            }
                            if(localContactInfoTypeJObject.getString("isWebsite").equals("true")){
                                localTxtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                            }
                            if(localContactInfoTypeJObject.getString("isMobile").equals("true")){
                                localTxtValue.setInputType(InputType.TYPE_CLASS_PHONE);
                            }
                            if(localContactInfoTypeJObject.getString("isLandLine").equals("true")){
                                localTxtValue.setInputType(InputType.TYPE_CLASS_PHONE);
                            }

                            // Email and website values take no prefix, so the code field is hidden
                            // (INVISIBLE still keeps its space in the layout) and focus goes to
                            // the value; other types show the code field and focus it.
                            if(localContactInfoTypeJObject.getString("isEmail").equals("true") || localContactInfoTypeJObject.getString("isWebsite").equals("true")){
                                localTxtCode.setVisibility(View.INVISIBLE);

                              localTxtValue.requestFocus();
                            }
                             else{
                                localTxtCode.setVisibility(View.VISIBLE);

                                localTxtCode.requestFocus();
                            }

                            // A new type makes the old value meaningless, so the value is cleared;
                            // the code field is left as it was.
                            localTxtValue.setText("");

                            } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        }
                    });

                    // Passing false to `setText` fills the box without filtering the dropdown or
                    // opening it.
                    infoType.setText(contactInfoTypeJObject.getString("ContactInfo"),false);
                    txtCode.setText(contactInfoTypeJObject.getString("ContactInfoValuePrefix"));
                    txtValue.setText(contactInfoTypeJObject.getString("ContactInfoValue"));

                // Same visibility and focus rule as the type-change handler, applied to the saved
                // type when the row is first drawn.
                if(contactInfoTypeJObject.getString("isEmail").equals("true") || contactInfoTypeJObject.getString("isWebsite").equals("true")){
                    txtCode.setVisibility(View.INVISIBLE);

                    txtValue.requestFocus();
                }
                else{
                    txtCode.setVisibility(View.VISIBLE);

                    txtCode.requestFocus();
                }

                delBtn.setTag(i);
                final int deleteRowIndex = i;
                //on delete button click
                delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //drop the row's info type from the list and remove the row
                        try {

                            // Builds a new array with every entry whose ContactInfoId differs from
                            // the id of the type this row currently shows. Both sides go through
                            // `Integer.parseInt`, so "07" and "7" count as the same id. For
                            // example, if the row shows the name at adapter position 1 and
                            // `infoTypeIdMap` maps 1 to "7", every entry with id 7 is dropped.
                            JSONArray updatedContactDetails = new JSONArray();

                        for(int j=0;j<contactDetails.length();j++){
                            JSONObject individualInfo = contactDetails.getJSONObject(j);
                            int typeIndex = helper.indexOfItem(infoType.getText().toString(),infoType.getAdapter());
                            if(Integer.parseInt(individualInfo.getString("ContactInfoId")) != Integer.parseInt((String) infoTypeIdMap.get(typeIndex))){
                                updatedContactDetails.put(individualInfo);
                            }
                        }
                        contactDetails = updatedContactDetails;
                            LinearLayout localContactInfoLine;
                            // After the array is updated, the row's view is found by the tag set
                            // when it was drawn and taken out of the table.
                            localContactInfoLine = (LinearLayout) infoTable.findViewWithTag(deleteRowIndex);
                            infoTable.removeView(localContactInfoLine);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


                infoTable.addView(contactInfoLine);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts an asynchronous GET for the selected contact; the response reaches
     * `ApiRequestTask.handleResponse`, which stores it and calls `fillForm`.
     */
    protected void loadContact(){
        //api request task
        URL url = null;
        try {
            String url1 = "https://api.residents.example/api/contact/";

            // The contact id is appended as a path segment; if `selectedContact` has no ContactId,
            // the JSONException is caught and no request is made.
            url1 += MyApplication.selectedContact.getString("ContactId");

            url = new URL(url1);

            HashMap requestParams = new HashMap();

            // Society id and auth token go as request parameters; how they are encoded is up to
            // `HttpRequester`.
            requestParams.put("_SocietyId",String.valueOf(MyApplication.societyId));
            requestParams.put("_AuthToken",String.valueOf(MyApplication.authToken));


            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.requestParams = requestParams;
            task.method = "GET";
            task.message = "Getting Contact Data...";
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the header fields from the `contact` field into the form, then takes its
     * ContactDetails array as the row list and draws it. `handleResponse` assigns `contact` to the
     * same object it passes in, so both refer to one object.
     */
    protected void fillForm(JSONObject contactData){
        AutoCompleteTextView cntType = (AutoCompleteTextView) findViewById(R.id.spnContactGroup);
        AutoCompleteTextView cntCat = (AutoCompleteTextView) findViewById(R.id.spnContactType);
        EditText txtPersonName = (EditText) findViewById(R.id.txtPersonName);
        EditText txtCnFirmName = (EditText) findViewById(R.id.txtContactFirmName);

        try {
            cntType.setText( contact.getString("ContactGroup"),false);
            cntCat.setText( contact.getString("ContactType"),false);
            txtPersonName.setText(contact.getString("ContactPersonName"));
            txtCnFirmName.setText(contact.getString("ContactFirmName"));

            // Replaces the in-memory row list with the server's list, so rows added earlier on
            // this screen are dropped.
            contactDetails = contact.getJSONArray("ContactDetails");

            renderContactInfos();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds a single row in a dialog so the user can pick an info type and enter a code and
     * value. The row is only appended to `contactDetails` when Add passes the checks for a type, a
     * value and a type not already present.
     */
    protected void showAddInfoDialog(View view){

        Button addInfoBtn = (Button) findViewById(R.id.btnAddInfo);

        try {
            // If the society data has no ContactInfos list, the dialog is not opened and the user
            // is told to refresh it from the society info screen.
            if (!MyApplication.societyData.getJSONObject("_Society").has("ContactInfos")){
                helper.showMessageDialog("Cannot get Contact Infos. Go to Society Info from Home Screen and refresh.",this,"OK, Got it!",addInfoBtn);
                return;
            }

            if (MyApplication.societyData.getJSONObject("_Society").getJSONArray("ContactInfos") == null){
                helper.showMessageDialog("Cannot get Contact Infos. Go to Society Info from Home Screen and refresh.",this,"OK, Got it!",addInfoBtn);
                return;
            }

            // Inflating against the table with attachToRoot false resolves the row's layout
            // params, but the view is given to the dialog instead of being added to the table.
            final View contactInfoLine = getLayoutInflater().inflate(R.layout.activity_contacts_details_item,(ViewGroup) findViewById(R.id.tblInfo), false);

            final AutoCompleteTextView infoType = (AutoCompleteTextView) contactInfoLine.findViewById(R.id.spnInfoType);
            final EditText txtCode = (EditText) contactInfoLine.findViewById(R.id.txtCode);
            final EditText txtValue = (EditText) contactInfoLine.findViewById(R.id.txtContactValue);
            ImageView delBtn = (ImageView) contactInfoLine.findViewById(R.id.btnDel);
            // The row is not in `contactDetails` yet, so the dialog has nothing to delete and the
            // icon is hidden.
            delBtn.setVisibility(View.INVISIBLE);
            // An empty `infoTypeNames` means there is nothing to pick from, so the dialog is not
            // shown.
            if(infoTypeNames.length>0){
                ArrayAdapter infoTypeAdapter = new ArrayAdapter(ContactDetails.this, R.layout.spinner,infoTypeNames);
                infoType.setAdapter(infoTypeAdapter);
                //on type selection code
                infoType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                        try {
                            // `position` refers to the dropdown's current, possibly filtered,
                            // list, so the chosen name is mapped back to its index in the full
                            // `infoTypeNames` before `infoTypes` is read.
                            JSONObject localContactInfoTypeJObject = (JSONObject) (infoTypes.get(Arrays.asList(infoTypeNames).indexOf(infoTypeAdapter.getItem(position).toString())));

                            EditText localTxtCode = (EditText) contactInfoLine.findViewById(R.id.txtCode);
                            EditText localTxtValue = (EditText) contactInfoLine.findViewById(R.id.txtContactValue);


                            if(localContactInfoTypeJObject.getString("isEmail").equals("true")){
                                localTxtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            }
                            if(localContactInfoTypeJObject.getString("isWebsite").equals("true")){
                                localTxtValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
                            }
                            if(localContactInfoTypeJObject.getString("isMobile").equals("true")){
                                localTxtValue.setInputType(InputType.TYPE_CLASS_PHONE);
                            }
                            if(localContactInfoTypeJObject.getString("isLandLine").equals("true")){
                                localTxtValue.setInputType(InputType.TYPE_CLASS_PHONE);
                            }

                            // Here the code field is disabled rather than hidden for email and
                            // website types, and both fields are cleared so nothing from an
                            // earlier type carries over.
                            if(localContactInfoTypeJObject.getString("isEmail").equals("true") || localContactInfoTypeJObject.getString("isWebsite").equals("true")){
                                localTxtCode.setEnabled(false);

                                localTxtValue.requestFocus();
                            }
                            else{
                                localTxtCode.setEnabled(true);

                                localTxtCode.requestFocus();
                            }
                            localTxtCode.setText("");
                            localTxtValue.setText("");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
            else{
                helper.showMessageDialog("Cannot get Contact Infos. Go to Society Info from Home Screen and refresh. If the problem persists contact your Society manager/admin.",this,"OK, Got it!",addInfoBtn);
                return;
            }



            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Add Contact Info");
            builder.setView(contactInfoLine);

            // Add the buttons
            builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // handled by the listener set on the button after the dialog is shown
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            // Create the AlertDialog
            final AlertDialog dialog = builder.create();

            dialog.show();

            // `getButton` only returns the button once the dialog has been shown, so this has to
            // come after `show()`.
            Button addBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checks run in order: a type must be chosen, then the trimmed value must
                    // not be empty, then the type must not already exist; each failure shows a
                    // message and keeps the dialog open.
                    if (infoType.getText().toString().equals("")) {

                        helper.showMessageDialog("Select a contact info type.", ContactDetails.this,"OK, Got it!",infoType);
                        return;
                    }

                    if (txtValue.getText().toString().trim().equals("")) {

                        helper.showMessageDialog("Provide a contact value to continue.", ContactDetails.this,"OK, Got it!",txtValue);
                        return;
                    }

                    try {
                        // The typed text is turned into a position in the full list, and the id
                        // stored at that position in `infoTypeIdMap` is then searched for in
                        // `contactDetails`; a non-negative result means the contact already has an
                        // entry of this type.
                        int typeIndex = helper.indexOfItem(infoType.getText().toString(), infoType.getAdapter());

                        int rowIndex = helper.findIndexByValue(contactDetails, "ContactInfoId", String.valueOf(infoTypeIdMap.get(typeIndex)));
                        if (rowIndex >= 0) {

                            helper.showMessageDialog("This Contact Info already exists for this Contact.", ContactDetails.this,"OK, Got it!",txtValue);
                            return;
                        }


                        // The position is looked up again for the entry built below; it is the
                        // same index used for the duplicate check.
                        int selectedTypeIndex = helper.indexOfItem(infoType.getText().toString(), infoType.getAdapter());
                        JSONObject localContactInfoTypeJObject = (JSONObject) (infoTypes.get(selectedTypeIndex));


                        // The new entry uses the same keys as the server's rows, so
                        // `renderContactInfos` and `saveContact` treat added and loaded rows
                        // alike.
                        JSONObject contactDetailsJson = new JSONObject();
                        contactDetailsJson.put("ContactInfoId", infoTypeIdMap.get(selectedTypeIndex));
                        contactDetailsJson.put("ContactInfo", infoType.getAdapter().getItem(selectedTypeIndex).toString());
                        contactDetailsJson.put("isLandLine", localContactInfoTypeJObject.getString("isLandLine"));
                        contactDetailsJson.put("isMobile", localContactInfoTypeJObject.getString("isMobile"));
                        contactDetailsJson.put("isWebsite", localContactInfoTypeJObject.getString("isWebsite"));
                        contactDetailsJson.put("isEmail", localContactInfoTypeJObject.getString("isEmail"));
                        contactDetailsJson.put("ContactInfoValuePrefix", txtCode.getText());
                        contactDetailsJson.put("ContactInfoValue", txtValue.getText());

                        contactDetails.put(contactDetailsJson);


                        //refresh the view
                        renderContactInfos();

                        //close the dialog
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
        catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the group dropdown and the parallel `groupNames` and `groupIds` arrays from
     * `MyApplication.contactsResponse`; `saveContact` later reads the group id by the dropdown
     * index.
     */
    protected void loadContactGroups(){
         AutoCompleteTextView cntType = (AutoCompleteTextView) findViewById(R.id.spnContactGroup);


        try {
            // Both arrays get the length of ContactGroups, so index i in one matches index i in
            // the other; for example, the group at position 2 is saved with `groupIds[2]`.
            groupNames = new String[MyApplication.contactsResponse.getJSONArray("ContactGroups").length()];
            groupIds = new Integer[MyApplication.contactsResponse.getJSONArray("ContactGroups").length()];

            for(int i=0;i<MyApplication.contactsResponse.getJSONArray("ContactGroups").length();i++){
                JSONObject jsonObject = MyApplication.contactsResponse.getJSONArray("ContactGroups").getJSONObject(i);
                groupNames[i] = jsonObject.getString("ContactGroupName");
                groupIds[i] = Integer.parseInt(jsonObject.getString("ContactGroupId"));
            }
            // With no groups the dropdown gets no adapter, and `saveContact` then cannot match the
            // group text, so ContactGroupId is left unset.
            if(groupNames.length > 0) {
                groupAdapter = new ArrayAdapter(this,  R.layout.spinner,groupNames);
                cntType.setAdapter(groupAdapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Contact types come from a fixed resource array rather than the server; `saveContact` turns
     * the chosen text into a ContactTypeId.
     */
    protected void loadContactTypes(){
        AutoCompleteTextView cntCat = (AutoCompleteTextView) findViewById(R.id.spnContactType);

        // Create an ArrayAdapter using the string array and the custom spinner layout
        typeAdapter = ArrayAdapter.createFromResource(this,
                R.array.array_contact_type, R.layout.spinner);
        // Specify the layout to use when the list of choices appears

        typeAdapter.setDropDownViewResource(R.layout.spinner);
        // Apply the adapter to the field

        cntCat.setAdapter(typeAdapter);
    }

    /**
     * Checks the form fields in order and stops at the first one that fails, showing a message;
     * then it rebuilds `contactDetails` from the rows shown, writes the header fields into
     * `contact` and sends it with `submitContact`.
     */
    protected void saveContact(){


        final AutoCompleteTextView cntType = (AutoCompleteTextView) findViewById(R.id.spnContactGroup);
        AutoCompleteTextView cntCat = (AutoCompleteTextView) findViewById(R.id.spnContactType);
        EditText txtPersonName = (EditText) findViewById(R.id.txtPersonName);
        EditText txtCnFirmName = (EditText) findViewById(R.id.txtContactFirmName);


        if(cntType.getText().toString().equals("")){
            helper.showMessageDialog("Select a Contact Group",this,"OK, Got it!",cntType);
            return;
        }

        if(cntCat.getText().toString().equals("")){
            helper.showMessageDialog("Select a Contact Type",this,"OK, Got it!",cntCat);
            return;
        }

        if(txtPersonName.getText().toString().equals("")){
            helper.showMessageDialog("Enter name of a contact person",this,"OK, Got it!",txtPersonName);
            return;
        }
        // A firm name is only required when the type is "Firm".
        if(cntCat.getText().toString().equals("Firm")){
            if(txtCnFirmName.getText().toString().equals("")){
                helper.showMessageDialog("Enter name of the firm",this,"OK, Got it!",txtCnFirmName);
                return;
            }
        }
        // The empty check uses the in-memory list, which is rebuilt from the table rows only after
        // this point.
        if(contactDetails.length()==0){
            helper.showMessageDialog("Enter at least one Contact Info. Click on Add Info to add an Info.",this,"OK, Got it!",txtPersonName);
            return;
        }

        try {
            // In both modes the shown rows can be changed in place, so contactDetails is rebuilt
            // from what the rows currently show.
            if (MyApplication.contactMode == 1 || MyApplication.contactMode == 2) {
                // Each child of the info table is read as one row, so row order on screen becomes
                // the order of ContactDetails in the request.
                LinearLayout ll = (LinearLayout) findViewById(R.id.tblInfo);

                JSONArray contactDetailsJson = new JSONArray();

                //collect the data from the contact details table
                for(int i=0;i<ll.getChildCount();i++){
                    JSONObject contactDetailsObjJson = new JSONObject();

                    LinearLayout layout1 = (LinearLayout) ll.getChildAt(i);
                    AutoCompleteTextView contactInfoTypeJ = (AutoCompleteTextView) layout1.findViewById(R.id.spnInfoType);
                    EditText txtCodeJ = (EditText) layout1.findViewById(R.id.txtCode);
                    EditText txtValueJ = (EditText) layout1.findViewById(R.id.txtContactValue);
                    // A row whose text matches no list entry gives a negative index; the save then
                    // stops with a message and `contactDetails` stays as it was.
                    int selectedTypeIndex = helper.indexOfItem(contactInfoTypeJ.getText().toString(), contactInfoTypeJ.getAdapter());
                    if (selectedTypeIndex < 0) {
                        helper.showMessageDialog("Select a contact info type from the list for each Contact Info.", this, "OK, Got it!", contactInfoTypeJ);
                        return;
                    }
                    // The row's type flags come from the society's type list at the matched index,
                    // not from the entry the row was drawn from.
                    JSONObject localContactInfoTypeJObject = (JSONObject) (infoTypes.get(selectedTypeIndex));

                    contactDetailsObjJson.put("ContactInfoId", infoTypeIdMap.get(selectedTypeIndex));
                    contactDetailsObjJson.put("ContactInfo", contactInfoTypeJ.getText().toString());
                    contactDetailsObjJson.put("isLandLine", localContactInfoTypeJObject.getString("isLandLine"));
                    contactDetailsObjJson.put("isMobile", localContactInfoTypeJObject.getString("isMobile"));
                    contactDetailsObjJson.put("isWebsite", localContactInfoTypeJObject.getString("isWebsite"));
                    contactDetailsObjJson.put("isEmail", localContactInfoTypeJObject.getString("isEmail"));

                    contactDetailsObjJson.put("ContactInfoValuePrefix", txtCodeJ.getText());
                    contactDetailsObjJson.put("ContactInfoValue",txtValueJ.getText());

                    contactDetailsJson.put(contactDetailsObjJson);
                }


                // Only replaced once every row has been read without error, so a failed save
                // leaves the earlier list in place.
                contactDetails = contactDetailsJson;
            }

            contact.put("SocietyId", MyApplication.societyId);
            // If the group text matches no entry, ContactGroupId is not written and `contact`
            // keeps whatever value it already had, which is the server's value in mode 2.
            int groupIndex = helper.indexOfItem(cntType.getText().toString(), cntType.getAdapter());
            if(groupIndex >= 0){
                contact.put("ContactGroupId", groupIds[groupIndex]);
            }

            // Type text maps to an id: "Firm" gives "1", "Government" gives "2", and any other
            // text gives "3".
            if(cntCat.getText().toString().equals("Firm")){
                contact.put("ContactTypeId", "1");
            }
            else if(cntCat.getText().toString().equals("Government")){
                contact.put("ContactTypeId", "2");
            }
            else{
                contact.put("ContactTypeId", "3");
            }
            contact.put("ContactFirmName", txtCnFirmName.getText());
            contact.put("ContactPersonName", txtPersonName.getText());
            contact.put("ContactDetails",contactDetails);

            submitContact(contact);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the endpoint and HTTP method from `contactMode` and sends `contactData` as the body
     * through `ApiRequestTask`; the response is handled in `handleResponse`.
     */
    protected void submitContact(JSONObject contactData){
        //api request task
        URL url = null;
        try {
            String url1 = "";
            // Mode 1 puts both the society id and the auth token in the query string, and mode 2
            // puts only the token; both also pass them as request parameters below.
            if(MyApplication.contactMode == 1) {
                url1 = "https://api.residents.example/api/contact?_SocietyId=" + String.valueOf(MyApplication.societyId) + "&_AuthToken=" + MyApplication.authToken;
            }
            if(MyApplication.contactMode == 2) {
                url1 = "https://api.residents.example/api/contact?_AuthToken=" + MyApplication.authToken;
            }
            // For any other mode `url1` is still empty, `new URL` throws MalformedURLException,
            // and nothing is sent.
            url = new URL(url1);

            HashMap requestParams = new HashMap();

            requestParams.put("_SocietyId",String.valueOf(MyApplication.societyId));
            requestParams.put("_AuthToken",String.valueOf(MyApplication.authToken));


            ApiRequestTask task = new ApiRequestTask();
            task.url = url;
            task.requestParams = requestParams;
            task.body = contactData;
            task.message = "Saving Contact...";
            // The method is set from the same mode as the URL, so mode 1 posts and mode 2 puts.
            if (MyApplication.contactMode == 1) {
                task.method = "POST";
            }
            if (MyApplication.contactMode == 2) {
                task.method = "PUT";
            }
            task.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a greeting with the society's short name, or a general greeting when no society data
     * is loaded.
     */
    protected void showWelcome(){
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        if(MyApplication.societyData == null){
            txtWelcome.setText("Welcome to App Society");
            return;
        }

        try {
            JSONObject joSocietyContainer = MyApplication.societyData.getJSONObject("_Society");
            txtWelcome.setText("Welcome to " + joSocietyContainer.getString("SocietyShortName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the society's ContactInfos once into `infoTypes`, `infoTypeNames` and `infoTypeIdMap`,
     * all indexed by the same position; the row rendering, the add dialog and the save use these
     * to turn a type name into an id.
     */
    protected void loadContactInfos(){
        try {

            infoTypes = MyApplication.societyData.getJSONObject("_Society").getJSONArray("ContactInfos");
            infoTypeNames = new String[MyApplication.societyData.getJSONObject("_Society").getJSONArray("ContactInfos").length()];
            for(int i=0;i<MyApplication.societyData.getJSONObject("_Society").getJSONArray("ContactInfos").length();i++){
                JSONObject societyContact = MyApplication.societyData.getJSONObject("_Society").getJSONArray("ContactInfos").getJSONObject(i);
                infoTypeNames[i] = societyContact.getString("ContactInfoName");
                // The key is the autoboxed Integer position, which matches the `int` indexes later
                // passed to `get`.
                infoTypeIdMap.put(i,societyContact.getString("ContactInfoId"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the layout, both dropdowns, the button handlers and the info types, and in mode 2
     * starts loading the contact; `loadContactInfos` has to run before any rows are drawn or the
     * add dialog opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        new CrashReporter(ContactDetails.this);

        loadContactGroups();
        loadContactTypes();

        Button addInfoBtn = (Button) findViewById(R.id.btnAddInfo);
        addInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddInfoDialog(view);
            }
        });

        Button saveBtn = (Button) findViewById(R.id.btnSave);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContact();
            }
        });

        Button backBtn = (Button) findViewById(R.id.btnCancel);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadContactInfos();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        showWelcome();

        // Only mode 2 loads an existing contact; in mode 1 the form starts empty and `contact`
        // starts as an empty object.
        if (MyApplication.contactMode == 2) {
            loadContact();
        }
    }



    /**
     * One-shot AsyncTask: the caller sets `url`, `method`, `requestParams`, `body` and `message`,
     * then calls `execute()`. A loading dialog is shown on the UI thread, the request runs on a
     * background thread, and the response is handled back on the UI thread.
     */
    class ApiRequestTask extends AsyncTask<Void,Void,JSONObject> {
        HttpRequester apiClient;
        public HashMap requestParams;
        public URL url;
        public JSONObject body;
        public String method = "GET";
        public String message = "";

        /**
         * Created together with the task, so each request has its own loading dialog tied to this
         * activity.
         */
        LoadingDialog dialog = new LoadingDialog(ContactDetails.this);

        /**
         * Runs on the background thread through `doInBackground`; `apiClient` must already have
         * been created in `onPreExecute`.
         */
        protected JSONObject doRequest(Void... voids) {
            return apiClient.requestObject(url.toString(), method, requestParams, body, ContactDetails.this);
        }

        /**
         * Handles the server reply on the UI thread. "OK" with GET fills the form, and "OK" with
         * PUT or POST updates the shared contact list and closes the screen. An authentication
         * failure closes the screen with a toast, and any other status shows the server's message.
         */
        protected void handleResponse(JSONObject response) {
            try {
                if (response.getString("Status").equals("OK")) {
                    if(method.equals("GET")){
                        contact = response.getJSONObject("_Contact");
                        // Copied through its JSON text so the PUT handler later sees the group and
                        // id as loaded, even after `saveContact` has changed `contact`.
                        originalContact = new JSONObject(response.getJSONObject("_Contact").toString());
                        fillForm(contact);

                    }
                    if(method.equals("PUT") || method.equals("POST")){
                        contact = response.getJSONObject("_Contact");



                        // For an update, the old entry is found in `contactsResponse` using the
                        // original group id and contact id and removed before the saved version is
                        // added, so a contact moved to another group ends up in its new group only
                        // once.
                        if(method.equals("PUT")){
                            //Find the index of the original contact
                            int contactIndex = 0;
                            int groupIndex = 0;

                            JSONArray grps = MyApplication.contactsResponse.getJSONArray("ContactGroups");
                            for(int i=0;i < grps.length();i++){
                                JSONObject group = MyApplication.contactsResponse.getJSONArray("ContactGroups").getJSONObject(i);
                                if(originalContact.getString("ContactGroupId").equals(group.getString("ContactGroupId"))){
                                    groupIndex = i;
                                    for(int j=0;j<group.getJSONArray("Contacts").length();j++){

                                        JSONObject current = group.getJSONArray("Contacts").getJSONObject(j);
                                        if(current.getString("ContactId").equals(originalContact.getString("ContactId"))){
                                            contactIndex = j;
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }

                            // `groupIndex` and `contactIndex` are positions in
                            // `MyApplication.contactsResponse`, which the adapter call receives as
                            // group and child positions.
                            ContactsExpandableAdapter.removeContact(groupIndex,contactIndex);
                        }

                        // The saved contact is added and the list screen's adapter is told to
                        // redraw, so the change shows up without reloading from the server.
                        ContactsExpandableAdapter.addContact(contact);
                        BaseExpandableListAdapter adapter = (BaseExpandableListAdapter) Contacts.groupAdapter;
                        adapter.notifyDataSetChanged();

                        // The form state is dropped before the activity finishes;
                        // `dialog.dismiss()` below still runs after `finish()`.
                        contact = null;
                        contactDetails = null;
                        ContactDetails.this.finish();
                    }
                    //close the loading dialog
                    dialog.dismiss();
                } else {
                    // An "Authentication Failed" status closes the screen and asks for a restart
                    // rather than showing the message in a dialog.
                    if (response.getString("Status").equals("NOT OK") && response.getString("StatusMessage").equals("Authentication Failed")) {
                        //authToken is expired so ask user to restart the app
                        dialog.dismiss();
                        Toast.makeText(ContactDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                        ContactDetails.this.finish();
                    } else {
                        dialog.dismiss();
                        helper.showMessageDialog(response.getString("StatusMessage"), ContactDetails.this, "OK, got it!", null);
                    }
                }

            } catch (JSONException e) {
                // A reply without the expected keys ends here; the loading dialog is still closed
                // so the screen stays usable.
                e.printStackTrace();
                dialog.dismiss();
            }
        }
        /**
         * Runs on the UI thread before the request: it shows a loading dialog the user cannot
         * cancel and creates the HTTP client that `doRequest` uses.
         */
        @Override
        protected void onPreExecute(){
            dialog.setMessage(message);
            dialog.showDialog();
            dialog.setCancelable(false);
            super.onPreExecute();
            apiClient = new HttpRequester();
        }

        @Override
        protected JSONObject doInBackground(Void[] objects) {
            return doRequest(objects);
        }

        /**
         * Runs on the UI thread with whatever `doInBackground` returned.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            handleResponse(jsonObject);
        }
    }

}
