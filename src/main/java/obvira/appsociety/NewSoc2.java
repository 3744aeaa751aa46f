/*
 * Lets the user enter a name and a floor count for each wing of a new society, reading and writing
 * the static MyApplication.newSocietyData object that the setup screens share. onCreate fills the
 * table from that object through loadWingDetails, then wires two buttons: one returns to NewSoc1
 * without saving, the other runs saveWingDetails. That method checks every row and stores the rows
 * as a WingDetails array only when all of them pass, then replaces this screen with NewSoc3, which
 * builds its floor rows from that array. The number of wings comes from the Wings value set on an
 * earlier screen.
 */
package obvira.appsociety;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second setup step: one row per wing with its name and floor count. The result is stored as
 * "WingDetails" in the shared new-society data.
 */
public class NewSoc2 extends BaseActivity {

    /**
     * Builds one table row per wing. Saved wing entries are shown only when their count equals
     * "Wings", which is stored as a string and parsed. Otherwise that many blank rows are added,
     * so changing the wing count on the previous screen drops the saved names and floors. With no
     * new-society data the table stays empty.
     */
    protected void loadWingDetails(){
        // Rows are appended to whatever the table already holds; onCreate calls this once, on a
        // freshly set layout.
        TableLayout tblWings = (TableLayout)findViewById(R.id.tblWings);
        if (MyApplication.newSocietyData != null) {
            try {
                TextView txtSocietyName = (TextView) findViewById(R.id.txtSocietyName);
                // If SocietyName is missing, getString throws JSONException before any row is
                // built, and the outer catch leaves the table empty.
                txtSocietyName.setText(MyApplication.newSocietyData.getString("SocietyName"));
                if(MyApplication.newSocietyData.has("WingDetails")) {
                    JSONArray wingsArray = MyApplication.newSocietyData.getJSONArray("WingDetails");
                    int numberOfWings = wingsArray.length();
                    // Example: two saved wings with Wings "2" restore both rows. With Wings "3",
                    // the else branch adds three blank rows instead.
                    if (numberOfWings == Integer.parseInt(MyApplication.newSocietyData.getString("Wings"))){
                        String wingName, noOfFloors;
                        for (int wing = 0; wing < numberOfWings; wing++) {
                            TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.activity_newsoc2_wing_item, null);
                            row.setTag(wing + 1);
                            EditText txtWingName = (EditText) row.findViewById(R.id.txtWingName);
                            EditText txtFloors = (EditText) row.findViewById(R.id.txtFloors);
                            // Reads the same array as wingsArray, one entry at a time. A missing
                            // WingName or Floors key throws JSONException, which keeps the rows
                            // added so far and adds no more.
                            wingName = MyApplication.newSocietyData.getJSONArray("WingDetails").getJSONObject(wing).getString("WingName");
                            noOfFloors = MyApplication.newSocietyData.getJSONArray("WingDetails").getJSONObject(wing).getString("Floors");
                            txtWingName.setText(wingName);
                            txtFloors.setText(noOfFloors);
                            tblWings.addView(row);
                        }
                    }
                    else {
                        try {
                            int numberOfWings2 = Integer.parseInt(MyApplication.newSocietyData.getString("Wings"));
                            for (int wingNo = 0; wingNo < numberOfWings2; wingNo++) {
                                TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.activity_newsoc2_wing_item, null);
                                row.setTag(wingNo + 1);
                                tblWings.addView(row);
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    // No wings saved yet, so one blank row is added per wing in the count; Wings
                    // "0" adds none.
                    int numberOfWings2 = Integer.parseInt(MyApplication.newSocietyData.getString("Wings"));
                    for (int wingNo = 0; wingNo < numberOfWings2; wingNo++) {
                        TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.activity_newsoc2_wing_item, null);
                        row.setTag(wingNo + 1);
                        tblWings.addView(row);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a floor field into a number for the range checks. " 12 " gives 12. Text that is not an
     * integer, such as "2a", becomes Integer.MAX_VALUE, so it fails the above-30 check and shows
     * that message instead of passing.
     */
    private int parseFloors(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Makes two passes over the same rows. The first stops at the first failing row and shows one
     * message. The second runs only when every row passed. Nothing is written to the shared data,
     * and no screen changes, unless all rows are valid.
     */
    protected void saveWingDetails(Context context) {
        TableLayout tblWings = (TableLayout)findViewById(R.id.tblWings);
        //Validate name and number of floors of each wing
        boolean isValidated = false;
        // Starts at child 1, as the save loop below does. When the table holds only that first
        // child, the loop never runs, isValidated stays false, and the button does nothing.
        for (int rowIndex = 1; rowIndex < tblWings.getChildCount(); rowIndex++) {
            TableRow row = (TableRow) tblWings.getChildAt(rowIndex);
            EditText txtWingName = (EditText) row.findViewById(R.id.txtWingName);
            EditText txtFloors = (EditText) row.findViewById(R.id.txtFloors);
            //Check if wing name is left blank
            if (txtWingName.getText().toString().trim().equals("")) {
                String errorMessage = "Provide names of all wings in your society to continue";
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                break;
            }
            //Check if number of floors each wing is left blank
            else if (txtFloors.getText().toString().trim().equals("")) {
                String errorMessage = "Provide no. of floors in every wing of your society to continue";
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                break;
            }
            //Check if number of floors in any wing is too high
            else if (parseFloors(txtFloors.getText().toString()) > 30) {
                String errorMessage = "We have special packages for societies as big as yours. Please write to us at contact@sample.example";
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                break;
            }
            //Check if number of floors is zero
            else if (parseFloors(txtFloors.getText().toString()) == 0) {
                String errorMessage = "Provide no. of floors in every wing of your society to continue";
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                break;
            }
            // Reached only when this row passed every check, and each failure breaks out of the
            // loop, so reaching the last row means all rows passed. Example: with rows at indexes
            // 1 to 3, isValidated is set at index 3.
            if (rowIndex == tblWings.getChildCount() - 1) isValidated = true;
        }
        if (isValidated == true){
            JSONArray wingsArray = new JSONArray();
            JSONObject wingObject;
            try {
                for (int rowIndex = 1; rowIndex < tblWings.getChildCount(); rowIndex++) { //Skip header row by starting rowIndex from 1.
                    TableRow row = (TableRow) tblWings.getChildAt(rowIndex);
                    EditText txtWingName = (EditText) row.findViewById(R.id.txtWingName);
                    EditText txtFloors = (EditText) row.findViewById(R.id.txtFloors);
                    wingObject = new JSONObject();
                    // The wing name is stored as typed; floors trimmed, as checked above.
                    wingObject.put("WingName", txtWingName.getText());
                    wingObject.put("Floors", txtFloors.getText().toString().trim());
                    wingsArray.put(wingObject);
                }
                // Replaces any earlier WingDetails, so loadWingDetails restores these rows when
                // the user comes back and the wing count has not changed.
                MyApplication.newSocietyData.put("WingDetails", wingsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the try even if it failed, in which case NewSoc3 reads whatever
            // WingDetails held before.
            Intent intent = new Intent(context, NewSoc3.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsoc2);

        loadWingDetails();

        Button btnNewSoc1 = (Button) findViewById(R.id.btnNewSoc1);
        btnNewSoc1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the first step without saving, so names and floors typed on this
                // screen are dropped.
                Intent intent = new Intent(v.getContext(), NewSoc1.class);
                startActivity(intent);
                finish();
            }
        });

        Button btnNewSoc3 = (Button) findViewById(R.id.btnNewSoc3);
        btnNewSoc3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWingDetails(v.getContext());
            }
        });

        // Keeps the soft keyboard hidden when the screen opens, even though the rows hold text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
