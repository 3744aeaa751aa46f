/*
 * Collects a new society's name, address, PIN code, city and unit count, and stores them in the
 * shared MyApplication.newSocietyData JSON. The next step is NewSoc4, which opens once every field
 * is filled. onCreate creates that shared object on first entry, or fills the fields from it when
 * it already exists. submitSocietyDetails checks the fields in screen order and stops at the first
 * empty one.
 */
package obvira.appsociety;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewSoc1 extends BaseActivity {

    //Method to validate the society details and keep them for the next step
    protected void submitSocietyDetails(Context context) {
        EditText txtSocietyName = (EditText) findViewById(R.id.txtSocietyName);
        EditText txtAddress = (EditText) findViewById(R.id.txtAddress);
        EditText txtPINCode = (EditText) findViewById(R.id.txtPINCode);
        EditText txtCity = (EditText) findViewById(R.id.txtCity);
        EditText txtNoOfUnits = (EditText) findViewById(R.id.txtNoOfUnits);

        // Emptiness is tested on trimmed text, so a field of only spaces counts as empty, yet the
        // untrimmed text is what gets stored.
        if (txtSocietyName.getText().toString().trim().equals("")) {
            Toast.makeText(NewSoc1.this,
                    "Provide name of the society to continue",
                    Toast.LENGTH_LONG).show();
        } else if (txtAddress.getText().toString().trim().equals("")) {
            Toast.makeText(NewSoc1.this,
                    "Provide address of the society to continue",
                    Toast.LENGTH_LONG).show();
        } else if (txtPINCode.getText().toString().trim().equals("")) {
            Toast.makeText(NewSoc1.this,
                    "Provide PIN Code of the society to continue",
                    Toast.LENGTH_LONG).show();
        } else if (txtCity.getText().toString().trim().equals("")) {
            Toast.makeText(NewSoc1.this,
                    "Provide city of the society to continue",
                    Toast.LENGTH_LONG).show();
        } else if (txtNoOfUnits.getText().toString().trim().equals("")) {
            Toast.makeText(NewSoc1.this,
                    "Provide no. of flats and/or shops in the society to continue",
                    Toast.LENGTH_LONG).show();
        } else {
            try {
                // Name, address and city are stored upper-cased; PIN code and unit count are put
                // as the fields' text unchanged.
                MyApplication.newSocietyData.put("SocietyName", txtSocietyName.getText().toString().toUpperCase());
                MyApplication.newSocietyData.put("SocietyAddress", txtAddress.getText().toString().toUpperCase());
                MyApplication.newSocietyData.put("PINCode", txtPINCode.getText());
                MyApplication.newSocietyData.put("City", txtCity.getText().toString().toUpperCase());
                MyApplication.newSocietyData.put("NoOfUnits", txtNoOfUnits.getText());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Intent newSoccoDetailsActivity = new Intent(context, NewSoc4.class);
            startActivity(newSoccoDetailsActivity);
            // Finishing removes this step from the back stack; the entered values survive in
            // newSocietyData for a later return.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsoc1);

        // Existing data means the user came back to this step, so the earlier entries are shown
        // again.
        if (MyApplication.newSocietyData == null) {
            MyApplication.newSocietyData = new JSONObject();
        } else {
            EditText txtSocietyName = (EditText) findViewById(R.id.txtSocietyName);
            EditText txtAddress = (EditText) findViewById(R.id.txtAddress);
            EditText txtPINCode = (EditText) findViewById(R.id.txtPINCode);
            EditText txtCity = (EditText) findViewById(R.id.txtCity);
            EditText txtNoOfUnits = (EditText) findViewById(R.id.txtNoOfUnits);

            try {
                // A missing key throws at that field and leaves it and every later field blank.
                txtSocietyName.setText(MyApplication.newSocietyData.getString("SocietyName"));
                txtAddress.setText(MyApplication.newSocietyData.getString("SocietyAddress"));
                txtPINCode.setText(MyApplication.newSocietyData.getString("PINCode"));
                txtCity.setText(MyApplication.newSocietyData.getString("City"));
                txtNoOfUnits.setText(MyApplication.newSocietyData.getString("NoOfUnits"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Button btnNewSoc4 = (Button) findViewById(R.id.btnNewSoc4);
        btnNewSoc4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSocietyDetails(view.getContext());
            }
        });
    }
}
