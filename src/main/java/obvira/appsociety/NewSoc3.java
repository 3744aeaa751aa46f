/*
 * Builds one row for each floor of every wing in the shared WingDetails, asks for the number of
 * flats on each floor, and stores the rows as FloorDetails in MyApplication.newSocietyData.
 * onCreate fills the table through loadFloorDetails and wires two buttons: back to NewSoc2 without
 * saving, or forward through saveFloorDetails, which checks the rows, saves them and opens
 * NewSoc4. The rows are built from WingDetails, so this screen expects NewSoc2 to have saved it
 * first.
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
 * Has no fields; all state lives in the layout's table and the shared new-society data.
 */
public class NewSoc3 extends BaseActivity {

    protected void loadFloorDetails() {
        TableLayout tblFloors = (TableLayout)findViewById(R.id.tblFloors);

        //Keep only the header row
        if (tblFloors.getChildCount() > 1)
            tblFloors.removeViews(1, tblFloors.getChildCount() - 1);

        // Needs newSocietyData with SocietyName and WingDetails. A missing key throws
        // JSONException, which is caught below and stops row building at that point.
        try {
            TextView txtSocietyName = (TextView) findViewById(R.id.txtSocietyName);
            txtSocietyName.setText(MyApplication.newSocietyData.getString("SocietyName"));


            JSONArray wingsArray = MyApplication.newSocietyData.getJSONArray("WingDetails");
            // Example: wing A with Floors "3" and wing B with "2" give five rows in this order:
            // A1, A2, A3, B1, B2. The flats fields are not filled from any saved FloorDetails.
            for (int wing = 0; wing < wingsArray.length(); wing++) {
                int numberOfFloors = Integer.parseInt(wingsArray.getJSONObject(wing).getString("Floors"));
                for (int floor = 0; floor < numberOfFloors; floor++) {
                    TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.activity_newsoc3_floor_item, null);
                    ((TextView)row.findViewById(R.id.txtWingName)).setText(wingsArray.getJSONObject(wing).getString("WingName"));
                    ((TextView)row.findViewById(R.id.txtFloorNo)).setText(String.valueOf(floor + 1));
                    // The tag is the wing's 1-based index, so all rows of one wing share it,
                    // unlike NewSoc2, where each row has its own tag.
                    row.setTag(wing + 1);
                    tblFloors.addView(row);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A validationFlag of 1 runs the checks and returns at the first bad row. Any other value
     * skips the checks and saves the rows as they are. Either way, once saving has been tried, the
     * method ends by opening NewSoc4.
     */
    protected void saveFloorDetails(Context context, int validationFlag) {
        TableLayout tblFloors = (TableLayout)findViewById(R.id.tblFloors);

        if(validationFlag == 1) {
            //Validate number of flats on each floor
            boolean isValidated = false;
            // Each floor row needs a flats count that is neither blank nor zero. With no floor
            // rows the loop never runs, and with the flag at 1 the method returns without saving.
            for (int rowIndex = 1; rowIndex < tblFloors.getChildCount(); rowIndex++) {
                TableRow row = (TableRow) tblFloors.getChildAt(rowIndex);
                EditText txtFlats = (EditText) row.findViewById(R.id.txtFlats);
                //Check if flats input box is left blank
                if (txtFlats.getText().toString().trim().equals("")) {
                    String errorMessage = "Provide number of flats on each floor of all wings in your society to continue";
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                }
                //Check if number of flats on any floor is specified as 0
                else if (Integer.parseInt(txtFlats.getText().toString()) == 0) {
                    String errorMessage = "Provide number of flats on each floor of all wings in your society to continue";
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                    break;
                }
                // Set only when the last row passes, and a failure breaks out earlier, so every
                // earlier row passed too.
                if (rowIndex == tblFloors.getChildCount() - 1) isValidated = true;
            }
            if (isValidated == false) return;
        }

        JSONArray floorsArray = new JSONArray();
        JSONObject floorObject;
        try {
            for (int rowIndex = 1; rowIndex < tblFloors.getChildCount(); rowIndex++) { //Skip header row by starting rowIndex from 1.
                TableRow row = (TableRow) tblFloors.getChildAt(rowIndex);
                TextView txtWingName = (TextView) row.findViewById(R.id.txtWingName);
                TextView txtFloorNo = (TextView) row.findViewById(R.id.txtFloorNo);
                EditText txtFlats = (EditText) row.findViewById(R.id.txtFlats);
                floorObject = new JSONObject();
                // The wing name and floor number are copied from the row labels set in
                // loadFloorDetails, so each entry pairs a wing name and a 1-based floor number
                // with its flats count.
                floorObject.put("WingName", txtWingName.getText());
                floorObject.put("FloorNo", txtFloorNo.getText());
                floorObject.put("Flats", txtFlats.getText());
                floorsArray.put(floorObject);
            }
            // Replaces any earlier FloorDetails in the shared data, which NewSoc4 later sends as
            // part of its payload.
            MyApplication.newSocietyData.put("FloorDetails", floorsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // As in NewSoc2, this runs even if the try above failed.
        Intent intent = new Intent(context, NewSoc4.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsoc3);

        loadFloorDetails();

        Button btnNewSoc2 = (Button) findViewById(R.id.btnNewSoc2);
        btnNewSoc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back without saving, so the flats typed here are dropped, and NewSoc2
                // rebuilds its rows from the shared data.
                Intent intent = new Intent(v.getContext(), NewSoc2.class);
                startActivity(intent);
                finish();
            }
        });

        Button btnNewSoc4 = (Button) findViewById(R.id.btnNewSoc4);
        btnNewSoc4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFloorDetails(v.getContext(), 1);
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
