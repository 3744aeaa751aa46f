/*
 * Fills a detail layout for MyApplication.selectedContact with a heading built from the firm and
 * person names, then one row per ContactDetails entry. Each row's call and mail buttons are shown
 * according to the entry's flags. onCreate sets the layout, wires the Close button to onClick and
 * calls loadContactDetails, and onChildClick calls the same loader again. Calls are placed
 * directly with ACTION_CALL, mail goes through a chooser, and both happen only when the society's
 * FreeSubscription value is "false".
 */
package obvira.appsociety;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.CrashReporter;
import app.common.SocietyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one contact from selectedContact, using the same layout as the Contacts dialog. It also
 * handles the Close button.
 */
public class ContactsItemView extends Activity implements ExpandableListView.OnChildClickListener, View.OnClickListener {

    SocietyActivity permissionChecker = new SocietyActivity();

    /**
     * Rows are appended to tblItemView without clearing it first. A JSONException stops the loop
     * at that entry and keeps the rows already added.
     */
    protected void loadContactDetails() {
        TableLayout contactTable = (TableLayout) findViewById(R.id.tblItemView);
        try {
            String heading = "";
            TextView contactHeading = (TextView) findViewById(R.id.txtHeading);
            // Uses the same heading rule as the Contacts dialog. For example, ContactType
            // "Government" with firm "Water Board" and an empty person name gives just "Water
            // Board".
            if (MyApplication.selectedContact.getString("ContactType").equals("Firm") || MyApplication.selectedContact.getString("ContactType").equals("Government")) {
                heading = MyApplication.selectedContact.getString("ContactFirmName");
                if (!MyApplication.selectedContact.getString("ContactPersonName").equals("")) {
                    heading += " - ";
                    heading += MyApplication.selectedContact.getString("ContactPersonName");
                }
            } else {
                heading = MyApplication.selectedContact.getString("ContactPersonName");
                if (!MyApplication.selectedContact.getString("ContactFirmName").equals("")) {
                    heading += " - ";
                    heading += MyApplication.selectedContact.getString("ContactFirmName");
                }
            }

            contactHeading.setText(heading);
            for (int i = 0; i < MyApplication.selectedContact.getJSONArray("ContactDetails").length(); i++) {
                JSONObject o = MyApplication.selectedContact.getJSONArray("ContactDetails").getJSONObject(i);
                LinearLayout rowContactDetail = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_contacts_item_view_row, null);
                final TextView contactType = (TextView) rowContactDetail.findViewById(R.id.txtContactInfo);
                final TextView codeType = (TextView) rowContactDetail.findViewById(R.id.txtContactInfoCode);
                final TextView value = (TextView) rowContactDetail.findViewById(R.id.txtContactInfoValue);
                final ImageView callButton = (ImageView) rowContactDetail.findViewById(R.id.btnCall);
                final ImageView mailButton = (ImageView) rowContactDetail.findViewById(R.id.btnEmail);
                contactType.setText(o.getString("ContactInfo"));
                codeType.setText(o.getString("ContactInfoValuePrefix"));
                value.setText(o.getString("ContactInfoValue"));
                // Keys here are "isMobile", "isLandLine" and "isEmail", matched case-sensitively.
                if (o.getString("isMobile").equals("true") || o.getString("isLandLine").equals("true")) {
                    callButton.setVisibility(View.VISIBLE);
                } else {
                    callButton.setVisibility(View.INVISIBLE);
                }

                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (MyApplication.societyData.getJSONObject("_Society").getString("FreeSubscription").equals("false")) {
                                // ACTION_CALL dials immediately and needs CALL_PHONE, which
                                // Contacts requests. Without that permission startActivity throws
                                // SecurityException, which the catch below handles.
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                // For example, prefix "+91" and value "9876543210" give
                                // "tel:+919876543210".
                                callIntent.setData(Uri.parse("tel:" + codeType.getText().toString() + value.getText().toString()));
                                startActivity(callIntent);

                            }
                        } catch (ActivityNotFoundException | JSONException | SecurityException e) {
                            // If the call cannot be placed, the error is logged and the user is told.
                            e.printStackTrace();
                            Toast.makeText(ContactsItemView.this, "Unable to place the call.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The mail button is visible only when isEmail is the string "true".
                if (o.getString("isEmail").equals("true")) {
                    mailButton.setVisibility(View.VISIBLE);
                } else {
                    mailButton.setVisibility(View.INVISIBLE);
                }

                mailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // As with calls, mail opens only when FreeSubscription is "false". A
                            // JSONException here is only logged, with no toast.
                            if (MyApplication.societyData.getJSONObject("_Society").getString("FreeSubscription").equals("false")) {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{value.getText().toString()});
                                startActivity(Intent.createChooser(intent, "Send mail..."));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                contactTable.addView(rowContactDetail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
        // Ignores the clicked positions and reloads from selectedContact, appending its rows
        // again.
        loadContactDetails();
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only btnClose is handled, and any other view id is ignored.
        if (id == R.id.btnClose) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadContactDetails looks up its views. selectedContact
        // must already hold a contact when this activity starts.
        setContentView(R.layout.activity_contacts_item_view);
        new CrashReporter(this);
        Button btnClose = ((Button) findViewById(R.id.btnClose));
        // Close is routed through this class's onClick.
        btnClose.setOnClickListener(this);
        loadContactDetails();
    }
}
