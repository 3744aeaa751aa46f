/*
 * Shows one unit of a society in six swipeable tabs (owners, charges, renters, vehicles, nominees
 * and documents), all built from one GET reply that is stored in MyApplication.unitInfo. The order
 * is onCreate, then loadUnit, then the GET reply in ApiRequestTask.onPostExecute, then setupTabs;
 * the tab fragments read unitInfo, so they must not be built before that reply. Long presses on
 * the lists store the chosen record in MyApplication's selected fields. From there the code sends
 * a DELETE, opens an edit form with formMode 2, or sends a PUT that clears an owner's or renter's
 * image, and the options menu opens add forms with formMode 1. Both AsyncTask inner classes block
 * the screen with a progress dialog and handle the reply on the UI thread. The static list
 * adapters let those replies and image uploads patch single rows in place.
 */
package obvira.appsociety;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;
import app.upload.AttachmentUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UnitDetails extends AppCompatActivity {

    /**
     * pagerAdapter and viewPager are assigned only in setupTabs, so both stay null until an OK GET
     * reply has arrived.
     */
    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * A plain instance created here. It shows message dialogs, deletes image files and finds row
     * indexes, and its canAdd, canEdit and canDelete results decide which menu entries the user
     * gets.
     */
    SocietyActivity appHelper = new SocietyActivity();
    /**
     * These are static so the nested static fragment class can assign them and the activity's
     * handlers can reach them. Each one is replaced whenever its tab view is built again, so it
     * refers to the most recently built list. Each stays null until its tab exists.
     */
    public static JsonListAdapter ownerAdapter, chargeAdapter, renterAdapter, vehicleAdapter, nomineeAdapter, documentAdapter;

    //Run an API request asynchronously
    public class ApiRequestTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Created in onPreExecute on the UI thread, before doInBackground uses it, so a task must
         * be started with execute() and not by calling doInBackground directly.
         */
        HttpRequester client;
        /**
         * The caller sets url, headers, payload and httpMethod before execute(). payload stays
         * null for GET and DELETE, and headers may be an empty map, as in removeImage.
         */
        public URL url;
        public String progressMessage = "";
        public HashMap<String,String> headers;
        public JSONObject payload;
        /**
         * This value picks the branch in onPostExecute. GET comes only from loadUnit, PUT only
         * from removeImage, and DELETE from the deleteUnit methods.
         */
        public String httpMethod = "GET";

        /**
         * Used only in the PUT branch. It is the list position taken from the context menu when
         * Remove Image was chosen.
         */
        public int rowIndex;
        /**
         * Used only in the PUT branch, where it selects the owner or renter list. It defaults to
         * "owner".
         */
        public String target = "owner";


        /**
         * The dialog is built when the task object is constructed, so tasks must be created on the
         * UI thread while this activity is alive.
         */
        ProgressDialog progressDialog = new ProgressDialog(UnitDetails.this);

        @Override
        protected JSONObject doInBackground(Void ... voids) {

            // Runs off the UI thread. The object that requestObject returns is handed unchanged to
            // onPostExecute.
            return client.requestObject(url.toString(),httpMethod,headers, payload, UnitDetails.this);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            // The reply is expected to carry a "Status" string. A JSONException from any missing
            // key is caught below, so the dialog at the end is still dismissed.
            try {
                if(response.getString("Status").equals("OK")) {
                    // An OK GET reply replaces the shared unit data and then builds the tabs,
                    // which read from it. An OK DELETE reply matches neither branch and changes
                    // nothing here, because the row was already removed when the delete was
                    // chosen.
                    if(httpMethod.equals("GET")) {
                        MyApplication.unitInfo = response;
                        setupTabs();
                    }
                    // The PUT reply carries the updated record as the first entry of UnitOwners or
                    // UnitRenters.
                    if(httpMethod.equals("PUT")) {
                        String typeId = "owner_";
                        if (target.equals("owner")) {
                            // For example, a UnitOwnerId of "42" gives "owner_42", and the file
                            // "owner_42.png" is passed to deleteImageFile.
                            typeId = "owner_" + response.getJSONArray("UnitOwners").getJSONObject(0).getString("UnitOwnerId");
                        }
                        if (target.equals("renter")) {
                            typeId = "renter_" + response.getJSONArray("UnitRenters").getJSONObject(0).getString("UnitRenterId");
                        }
                        // The image file is deleted before the row is replaced, so the redrawn row
                        // cannot pick up the old file.
                        appHelper.deleteImageFile(UnitDetails.this, typeId + ".png");
                        if (target.equals("owner")) {
                            // Replaces the row at the position captured from the context menu with
                            // the record returned by the server.
                            ownerAdapter.updateItem(rowIndex, response.getJSONArray("UnitOwners").getJSONObject(0));
                        }
                        if (target.equals("renter")) {
                            renterAdapter.updateItem(rowIndex, response.getJSONArray("UnitRenters").getJSONObject(0));
                        }
                    }
                }
                else if(response.getString("Status").equals("NOT OK")
                        && response.getString("StatusMessage").equals("Authentication Failed")){
                    // An expired token ends this screen. finish() returns the user to the previous
                    // screen.
                    Toast.makeText(UnitDetails.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                }
                else{
                    TableLayout tblMessage = (TableLayout) findViewById(R.id.tblMain);
                    // Any other status shows the server's own StatusMessage text in a dialog.
                    appHelper.showMessageDialog(response.getString("StatusMessage"),UnitDetails.this, "OK, got it!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached on every path, including a caught JSONException, so the non-cancelable
            // dialog never stays on screen after a reply.
            progressDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by back or by an outside touch, so the user cannot
            // act on the screen until the reply is handled.
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();

            // A new HttpRequester is made for each run and is used only by this task.
            client = new HttpRequester();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_unitdetails, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * halloffType 2 means renter and 1 means owner; the callers pass only these two values. skjdsf
     * is the list row to replace when the PUT reply arrives. The payload is the owner or renter
     * last chosen in the context menu, with its ImageBaseURL cleared.
     */
    private void removeImage(int halloffType, int skjdsf) {
        try {
            // typeId starts at 1, so any halloffType other than 2 builds the unitowner URL.
            int typeId = 1;
            if (halloffType == 2) {
                typeId = 2;
            }
            // For this PUT, the society id and auth token travel in the query string. The GET and
            // DELETE calls send them as headers instead.
            String apiUrl = getResources().getString(R.string.baseapiurl) + "unitowner" + "?_SocietyId="
                    + String.valueOf(MyApplication.societyId) + "&_AuthToken=" + MyApplication.authToken;
            if (typeId == 2) {
                apiUrl = getResources().getString(R.string.baseapiurl) + "unitrenter" + "?_SocietyId="
                        + String.valueOf(MyApplication.societyId) + "&_AuthToken=" + MyApplication.authToken;
            }
            URL obj = new URL(apiUrl);
            HashMap<String, String> headers = new HashMap<String, String>();
            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.url = obj;
            apiRequest.headers = headers;
            apiRequest.httpMethod = "PUT";
            apiRequest.progressMessage = "Removing Image...";
            apiRequest.rowIndex = skjdsf;
            // For the two values callers pass, the tests halloffType == 1 and typeId == 2 pick
            // exactly one of these branches.
            if (halloffType == 1) {
                apiRequest.target = "owner";
                apiRequest.payload = MyApplication.selectedOwner;
            }
            if (typeId == 2) {
                apiRequest.target = "renter";
                apiRequest.payload = MyApplication.selectedRenter;
            }
            // JSONObject.put changes the shared selected record itself, so the cleared
            // ImageBaseURL is visible through MyApplication before the server has replied.
            apiRequest.payload.put("ImageBaseURL", "");
            apiRequest.execute();
        } catch (MalformedURLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends DELETE to baseapiurl + "unitcharge/" + flowerId, with the society id and token as
     * headers. For example, an id of 17 gives ".../unitcharge/17". The only caller passes a
     * primitive long, so the URL never contains "null". The reply goes to ApiRequestTask, where
     * only a non-OK status has a visible effect.
     */
    private void deleteUnitCharge(Long flowerId) {
        try {
            String apiUrl = getResources().getString(R.string.baseapiurl) + "unitcharge" + "/" + flowerId;
            URL obj = new URL(apiUrl);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.url = obj;
            apiRequest.headers = headers;
            apiRequest.httpMethod = "DELETE";
            // No rowIndex or target is set because the DELETE reply is not applied to any list.
            apiRequest.progressMessage = "Deleting Unit Charge...";
            apiRequest.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as deleteUnitCharge, but sent to the "unitowner/" path. The owner row is
     * removed from its adapter by the caller.
     */
    private void deleteUnitOwner(Long flowerId) {
        try {
            String apiUrl = getResources().getString(R.string.baseapiurl) + "unitowner" + "/" + flowerId;
            URL obj = new URL(apiUrl);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.url = obj;
            apiRequest.headers = headers;
            apiRequest.httpMethod = "DELETE";
            apiRequest.progressMessage = "Deleting Unit Owner...";
            apiRequest.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as deleteUnitCharge, but sent to the "unitrenter/" path.
     */
    private void deleteUnitRenter(Long flowerId) {
        try {
            String apiUrl = getResources().getString(R.string.baseapiurl) + "unitrenter" + "/" + flowerId;
            URL obj = new URL(apiUrl);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.url = obj;
            apiRequest.headers = headers;
            apiRequest.httpMethod = "DELETE";
            apiRequest.progressMessage = "Deleting Unit Renter...";
            apiRequest.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as deleteUnitCharge, but sent to the "unitvehicle/" path.
     */
    private void deleteUnitVehicle(Long flowerId) {
        try {
            String apiUrl = getResources().getString(R.string.baseapiurl) + "unitvehicle" + "/" + flowerId;
            URL obj = new URL(apiUrl);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.url = obj;
            apiRequest.headers = headers;
            apiRequest.httpMethod = "DELETE";
            apiRequest.progressMessage = "Deleting Unit Vehicle...";
            apiRequest.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request shape as deleteUnitCharge. Nominees are deleted through the "unitownernominee/"
     * path, not a "unitnominee" one.
     */
    private void deleteUnitNominee(Long flowerId) {
        try {
            String apiUrl = getResources().getString(R.string.baseapiurl) + "unitownernominee" + "/" + flowerId;
            URL obj = new URL(apiUrl);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.url = obj;
            apiRequest.headers = headers;
            apiRequest.httpMethod = "DELETE";
            apiRequest.progressMessage = "Deleting Unit Nominee...";
            apiRequest.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the six tab positions to fragments and titles. getCount, getPageTitle and the section
     * numbers in UnitSectionFragment.onCreateView must stay in step.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the fragment for the given page.
            return UnitSectionFragment.newInstance(position + 1, getPageTitle(position).toString());
        }

        @Override
        public int getCount() {
            // Show 6 total pages.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title order must match the section order in onCreateView. Position 0 is owners
            // and position 5 is documents.
            switch (position) {
                case 0:
                    return "Owners";
                case 1:
                    return "Charges";
                case 2:
                    return "Renters";
                case 3:
                    return "Vehicles";
                case 4:
                    return "Nominees";
                case 5:
                    return "Documents";
            }
            // getItem calls toString on this result, so getItem works only for positions 0 to 5.
            return null;
        }
    }

    /**
     * Static, as Android requires of a fragment it may recreate on its own. Each instance builds
     * one tab from MyApplication.unitInfo, chosen by its section number.
     */
    public static class UnitSectionFragment extends Fragment {

        /**
         * The section number goes into the arguments bundle, which survives fragment recreation,
         * and onCreateView reads it back from there.
         */
        public static UnitSectionFragment newInstance(int sectionNumber, String tabTitle) {
            UnitSectionFragment fragment = new UnitSectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the owner tab and registers its list for a context menu, so a long press
         * reaches the activity's onCreateContextMenu through the fragment.
         */
        public View createOwnerView(ViewGroup container) {
            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);
            View ownerLayout = inflater.inflate(R.layout.activity_unit_details_fragment_owner, container, false);
            ListView lvOwners = ownerLayout.findViewById(R.id.lvOwners);
            registerForContextMenu(lvOwners);
            try {
                JSONArray owners = new JSONArray();
                // isNull is true both for a missing key and for a JSON null, so a unit without
                // owners shows an empty list instead of throwing.
                if (!MyApplication.unitInfo.getJSONObject("_Unit").isNull("UnitOwners")) {
                    owners = MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitOwners");
                }

                // The new adapter replaces the static ownerAdapter, so later patches from the
                // activity go to this list.
                ownerAdapter = new JsonListAdapter(container.getContext(), owners);
                ownerAdapter.layoutName = "activity_unit_details_fragment_owner_item";
                ownerAdapter.listType = "UDOwner";
                // idKey names the id field of each row. The activity later calls removeItem with
                // the value of that same field.
                ownerAdapter.idKey = "UnitOwnerId";
                lvOwners.setAdapter(ownerAdapter);
            } catch (JSONException je) {
                je.printStackTrace();
            }


            return ownerLayout;

        }

        /**
         * Builds the charges tab the same way as the owner tab. The rows come from "UnitCharges"
         * and are keyed by UnitChargeId.
         */
        public View createChargeView(ViewGroup container) {

            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);
            View chargeLayout = inflater.inflate(R.layout.activity_unit_details_fragment_charge, container, false);
            ListView lvCharges = chargeLayout.findViewById(R.id.lvCharges);
            registerForContextMenu(lvCharges);
            try {
                JSONArray charges = new JSONArray();
                if (!MyApplication.unitInfo.getJSONObject("_Unit").isNull("UnitCharges")) {
                    charges = MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitCharges");
                }
                chargeAdapter = new JsonListAdapter(container.getContext(), charges);
                chargeAdapter.layoutName = "activity_unit_details_fragment_charge_item";
                chargeAdapter.listType = "UDCharge";
                chargeAdapter.idKey = "UnitChargeId";
                lvCharges.setAdapter(chargeAdapter);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            return chargeLayout;

        }

        /**
         * Builds the renters tab the same way as the owner tab. The rows come from "UnitRenters"
         * and are keyed by UnitRenterId.
         */
        public View createRenterView(ViewGroup container) {

            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);
            View renterLayout = inflater.inflate(R.layout.activity_unit_details_fragment_renter, container, false);
            ListView lvRenters = renterLayout.findViewById(R.id.lvRenters);
            registerForContextMenu(lvRenters);
            try {
                JSONArray renters = new JSONArray();
                if (!MyApplication.unitInfo.getJSONObject("_Unit").isNull("UnitRenters")) {
                    renters = MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitRenters");
                }

                renterAdapter = new JsonListAdapter(container.getContext(), renters);
                renterAdapter.layoutName = "activity_unit_details_fragment_renter_item";
                renterAdapter.listType = "UDRenter";
                renterAdapter.idKey = "UnitRenterId";
                lvRenters.setAdapter(renterAdapter);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            return renterLayout;

        }

        /**
         * Builds the vehicles tab the same way as the owner tab. The rows come from "UnitVehicles"
         * and are keyed by UnitVehicleId.
         */
        public View createVehicleView(ViewGroup container) {

            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);
            View vehicleLayout = inflater.inflate(R.layout.activity_unit_details_fragment_vehicle, container, false);
            ListView lvVehicles = vehicleLayout.findViewById(R.id.lvVehicles);
            registerForContextMenu(lvVehicles);
            try {
                JSONArray vehicles = new JSONArray();
                if (!MyApplication.unitInfo.getJSONObject("_Unit").isNull("UnitVehicles")) {
                    vehicles = MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitVehicles");
                }
                vehicleAdapter = new JsonListAdapter(container.getContext(), vehicles);
                vehicleAdapter.layoutName = "activity_unit_details_fragment_vehicle_item";
                vehicleAdapter.listType = "UDVehicle";
                vehicleAdapter.idKey = "UnitVehicleId";
                lvVehicles.setAdapter(vehicleAdapter);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            return vehicleLayout;
        }

        /**
         * Builds the nominees tab the same way as the owner tab. The rows come from "UnitNominees"
         * and are keyed by UnitNomineeId.
         */
        public View createNomineeView(ViewGroup container) {

            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);
            View nomineeLayout = inflater.inflate(R.layout.activity_unit_details_fragment_nominee, container, false);
            ListView lvNominees = nomineeLayout.findViewById(R.id.lvNominees);
            registerForContextMenu(lvNominees);
            try {
                JSONArray nominees = new JSONArray();
                if (!MyApplication.unitInfo.getJSONObject("_Unit").isNull("UnitNominees")) {
                    nominees = MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitNominees");
                }

                nomineeAdapter = new JsonListAdapter(container.getContext(), nominees);
                nomineeAdapter.layoutName = "activity_unit_details_fragment_nominee_item";
                nomineeAdapter.listType = "UDNominee";
                nomineeAdapter.idKey = "UnitNomineeId";
                lvNominees.setAdapter(nomineeAdapter);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            return nomineeLayout;
        }

        /**
         * Builds the documents tab from "UnitDocuments", with rows keyed by DocId.
         */
        public View createDocumentView(ViewGroup container) {

            LayoutInflater inflater = (LayoutInflater) container.getContext()
                    .getSystemService(container.getContext().LAYOUT_INFLATER_SERVICE);
            View documentLayout = inflater.inflate(R.layout.activity_unit_details_fragment_document, container, false);
            // This list is not registered for a context menu, so a long press on a document offers
            // no actions.
            ListView lvDocuments = documentLayout.findViewById(R.id.lvDocuments);

            try {
                JSONArray documents = new JSONArray();
                if (!MyApplication.unitInfo.getJSONObject("_Unit").isNull("UnitDocuments")) {
                    documents = MyApplication.unitInfo.getJSONObject("_Unit").getJSONArray("UnitDocuments");
                }

                documentAdapter = new JsonListAdapter(container.getContext(), documents);
                documentAdapter.layoutName = "activity_unit_details_fragment_document_item";
                documentAdapter.listType = "UDDocument";
                documentAdapter.idKey = "DocId";
                lvDocuments.setAdapter(documentAdapter);
            } catch (JSONException je) {
                je.printStackTrace();
            }

            return documentLayout;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // An empty placeholder view is returned if the section number falls outside 1 to 6.
            View rootView = new View(container.getContext());

            // getArguments is non-null here because this pager creates fragments only through
            // newInstance.
            int sectionNo = getArguments().getInt("section_number");

            if (sectionNo == 1) {
                rootView = createOwnerView(container);
            }

            if (sectionNo == 2) {
                rootView = createChargeView(container);
            }

            if (sectionNo == 3) {
                rootView = createRenterView(container);
            }

            if (sectionNo == 4) {
                rootView = createVehicleView(container);
            }

            if (sectionNo == 5) {
                rootView = createNomineeView(container);
            }

            if (sectionNo == 6) {
                rootView = createDocumentView(container);
            }

            return rootView;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Adding a charge needs the society's Charges list. A missing key and a JSON null both
        // lead to the same message, and neither opens the form.
        if (id == R.id.action_new_charges) {
            if (appHelper.canAdd("UC")) {
                try {
                    if (!MyApplication.societyData.getJSONObject("_Society").has("Charges")) {
                        appHelper.showMessageDialog("Could not find Charges applicable for the Society. View Society Info from Homescreen to refresh data and return again.",
                                this, "OK, Got it!", null);
                    } else if (MyApplication.societyData.getJSONObject("_Society").isNull("Charges")) {
                        appHelper.showMessageDialog("Could not find Charges applicable for the Society. View Society Info from Homescreen to refresh data and return again.",
                                this, "OK, Got it!", null);
                    } else {
                        // Every add screen here is opened after setting formMode to 1, while Edit
                        // in the context menu sets 2.
                        MyApplication.formMode = 1;
                        Intent i1 = new Intent(UnitDetails.this, UnitChargeDetails.class);
                        startActivity(i1);
                        // Returning true consumes the item. If permission is refused or a
                        // JSONException occurs, control falls through the later id checks, which
                        // cannot match, and reaches super.
                        return true;
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            } else {
                Toast.makeText(this, "You don't have permissions to add charge for units", Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.action_new_owner) {
            // The same pattern repeats for each add action. A permission check gates the screen,
            // and a refusal only shows a toast.
            if (appHelper.canAdd("UO")) {
                MyApplication.formMode = 1;
                Intent i2 = new Intent(UnitDetails.this, UnitOwnerDetails.class);
                startActivity(i2);
                return true;
            } else {
                Toast.makeText(this, "You don't have permissions to add unit owners", Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.action_new_renter) {
            if (appHelper.canAdd("UR")) {
                MyApplication.formMode = 1;
                Intent i3 = new Intent(UnitDetails.this, UnitRenterDetails.class);
                startActivity(i3);
                return true;
            } else {
                Toast.makeText(this, "You don't have permissions to add unit renters", Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.action_new_vehicle) {
            if (appHelper.canAdd("UV")) {
                MyApplication.formMode = 1;
                Intent i4 = new Intent(UnitDetails.this, UnitVehicleDetails.class);
                startActivity(i4);
                return true;
            } else {
                Toast.makeText(this, "You don't have permissions to add unit vehicles", Toast.LENGTH_LONG).show();
            }
        }

        if (id == R.id.action_new_nominee) {
            if (appHelper.canAdd("UN")) {
                MyApplication.formMode = 1;
                Intent i5 = new Intent(UnitDetails.this, UnitNomineeDetails.class);
                startActivity(i5);
                return true;
            } else {
                Toast.makeText(this, "You don't have permissions to add unit nominees", Toast.LENGTH_LONG).show();
            }
        }

        // Items not handled above, including the up arrow, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set once in onCreate and copied into each ImageUploadTask that onActivityResult starts.
     */
    String uploadUrl;

    /**
     * Returns at once if CALL_PHONE is already granted. Otherwise it asks for it with request code
     * 1, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestCallPermission() {

        // Check if the user has already given permission for making phone calls
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return;
        }

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);

        // Finally request for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 is the CALL_PHONE request made in requestCallPermission.
        switch (requestCode) {
            // Check if the request code matches
            case 1: {
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(UnitDetails.this, "Permission granted now you can make phone calls from AppSociety", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UnitDetails.this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    //Handles file upload
    public class ImageUploadTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * onActivityResult fills every public field before execute(). entityType must be
         * "unitowner" or "unitrenter" for a successful reply to update a list.
         */
        public String progressMessage = "";
        AttachmentUploader uploader;
        public FileInputStream fileStream;
        public String uploadUrl;
        public String apiName;
        public String entityId;
        public String fileName;
        public String authToken;
        public String societyId;
        public String entityType;
        public Context context;

        ProgressDialog progressDialog = new ProgressDialog(UnitDetails.this);

        @Override
        protected JSONObject doInBackground(Void ... voids) {

            // The uploader is created and run on the background thread, and its serverResponse is
            // read only after uploadFile returns.
            uploader = new AttachmentUploader(uploadUrl, apiName, entityId, fileName, authToken, societyId);
            uploader.uploadFile(fileStream);
            JSONObject resObj = null;

            try {
                // A reply that does not parse as JSON leaves resObj null. onPostExecute reports
                // that case as a file-size failure.
                resObj = new JSONObject(uploader.serverResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resObj;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                if(response != null) {
                    if (response.getString("Status").equals("OK")) {
                        // entityType picks which selected record and which list to patch. It
                        // matches the apiName set in onActivityResult.
                        if (entityType.equals("unitowner")) {
                            String typeId = "owner_" + MyApplication.selectedOwner.getString("UnitOwnerId");
                            // The locally stored image file for this owner is deleted before the
                            // new URL is written, using the same "owner_<id>.png" naming as the
                            // PUT branch.
                            appHelper.deleteImageFile(UnitDetails.this, typeId + ".png");
                            ListView lvOwners = (ListView) findViewById(R.id.lvOwners);

                            // The row is found by UnitOwnerId, not by position. A negative index
                            // means the owner is not in the current list, and nothing is updated.
                            int ownerIndex = appHelper.findIndexByValue(ownerAdapter.items, "UnitOwnerId", MyApplication.selectedOwner.getString("UnitOwnerId"));
                            if (ownerIndex >= 0) {
                                // The first attachment's FileURL becomes the owner's ImageBaseURL.
                                // The same shared record is then written into the list row.
                                MyApplication.selectedOwner.put("ImageBaseURL", response.getJSONArray("Attachments").getJSONObject(0).getString("FileURL"));
                                ownerAdapter.updateItem(ownerIndex, MyApplication.selectedOwner);
                            }
                        }
                        if (entityType.equals("unitrenter")) {
                            String typeId = "renter_" + MyApplication.selectedRenter.getString("UnitRenterId");
                            appHelper.deleteImageFile(UnitDetails.this, typeId + ".png");
                            ListView lvRentrs = (ListView) findViewById(R.id.lvRenters);

                            // Mirrors the owner branch, matching the row by UnitRenterId and using
                            // the "renter_<id>.png" file name.
                            int renterdex = appHelper.findIndexByValue(renterAdapter.items, "UnitRenterId", MyApplication.selectedRenter.getString("UnitRenterId"));
                            if (renterdex >= 0) {
                                MyApplication.selectedRenter.put("ImageBaseURL", response.getJSONArray("Attachments").getJSONObject(0).getString("FileURL"));
                                renterAdapter.updateItem(renterdex, MyApplication.selectedRenter);
                            }
                        }

                    } else {
                        // The dialog uses the context field, which onActivityResult sets to this
                        // activity.
                        appHelper.showMessageDialog(response.getString("StatusMessage"), context, "OK, Got It!", null);
                    }
                }
                
                else {
                    // Any null reply ends up here, including one whose text was not JSON.
                    appHelper.showMessageDialog("Upload failed, file size too heavy", context, "OK, Got It!", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Dismissed after every outcome, including a caught JSONException.
            progressDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This dialog covers the time spent opening the picked item and setting up the upload. It
        // is dismissed at the end on every path, including a cancelled pick.
        ProgressDialog progressDialog1 = new ProgressDialog(UnitDetails.this);
        progressDialog1.setMessage("Getting Data...");
        progressDialog1.show();
        progressDialog1.setCanceledOnTouchOutside(false);
        progressDialog1.setCancelable(false);

        // A cancelled pick or a result with no data uploads nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                Uri contentUri = data.getData();
                FileInputStream fileStream = null;
                String fileName = null;

                try {
                    // The cast assumes the content provider returns a file-backed stream for the
                    // picked item.
                    fileStream = (FileInputStream) getContentResolver().openInputStream(contentUri);
                    // The first projected column, DISPLAY_NAME, is parsed as a Uri. Its last path
                    // segment becomes the upload file name, so a plain name such as "IMG_1.jpg"
                    // stays "IMG_1.jpg". Without a name the picked item's own last segment is used.
                    String [] proj ={MediaStore.Images.Media.DISPLAY_NAME,MediaStore.Images.Media.DATA };
                    // The query may return null or no rows. In either case uri stays null, and the
                    // next step falls back to the picked item's own URI.
                    Cursor cursor = getContentResolver().query(contentUri,proj,null,null,null );
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                uri = Uri.parse(cursor.getString(0));
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    fileName = (uri != null ? uri : contentUri).getLastPathSegment();

                    ImageUploadTask imageUpload = new ImageUploadTask();
                    imageUpload.uploadUrl = uploadUrl;
                    imageUpload.fileStream = fileStream;
                    try {
                        // Request code 1 means an owner image and 2 means a renter image. This is
                        // the same numbering halloffType uses in removeImage.
                        if (requestCode == 1) {
                            imageUpload.entityId = MyApplication.selectedOwner.getString("UnitOwnerId");
                            imageUpload.apiName = "unitowner";
                            imageUpload.entityType = "unitowner";
                        }
                        if (requestCode == 2) {

                            imageUpload.entityId = MyApplication.selectedRenter.getString("UnitRenterId");
                            imageUpload.apiName = "unitrenter";
                            imageUpload.entityType = "unitrenter";
                        }

                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                    imageUpload.fileName = fileName;
                    imageUpload.context = this;
                    imageUpload.authToken = MyApplication.authToken;
                    imageUpload.societyId = String.valueOf(MyApplication.societyId);
                    imageUpload.progressMessage = "Uploading Image...";
                    // The upload runs with its own progress dialog. The dialog created above is
                    // dismissed right after this call returns.
                    imageUpload.execute();
                } catch (FileNotFoundException fnf) {
                    // If the item cannot be opened, nothing is uploaded, and only the dialog below
                    // is closed.
                    fnf.printStackTrace();
                }
            }
        }
        progressDialog1.dismiss();
    }

    /**
     * Holds the id of the list whose context menu was built last. onContextItemSelected branches
     * on it. It is set only at the end of onCreateContextMenu, so an exception earlier in that
     * method leaves the previous value.
     */
    long contextViewId;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            // ListView long presses pass AdapterContextMenuInfo. Its position is the row index in
            // the adapter.
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (view.getId() == R.id.lvCharges) {
                // The selected record is stored in MyApplication, where the delete, edit,
                // image-removal and upload code reads it later.
                MyApplication.selectedCharge = (JSONObject) chargeAdapter.getItem(acmi.position);
                // EffectiveDate is read in yyyy-MM-dd form and shown as dd/MM/yyyy. parse ignores
                // extra text after the date, so a value with a time part also works.
                SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfOutput = new SimpleDateFormat("dd/MM/yyyy");
                // A date that does not parse throws ParseException. That skips the menu entries
                // and the contextViewId update.
                Date date1 = sdfInput.parse(MyApplication.selectedCharge.getString("EffectiveDate"));
                menu.setHeaderTitle("Eff. Date " + sdfOutput.format(date1));
                if (appHelper.canEdit("UC")) {
                    menu.add("Edit");
                }
                if (appHelper.canDelete("UC")) {
                    menu.add("Delete");
                }
            }
            if (view.getId() == R.id.lvOwners) {
                // hasEdit ties Remove Image to edit permission, so only users who can edit owners
                // are offered it.
                int hasEdit = 0;
                MyApplication.selectedOwner = (JSONObject) ownerAdapter.getItem(acmi.position);
                menu.setHeaderTitle(MyApplication.selectedOwner.getString("OwnerFirstName") + " " + MyApplication.selectedOwner.getString("OwnerMiddleName") + " " + MyApplication.selectedOwner.getString("OwnerLastName"));
                if (appHelper.canEdit("UO")) {
                    menu.add("Edit");
                    hasEdit = 1;
                }
                if (appHelper.canDelete("UO")) {
                    menu.add("Delete");
                }
                // Remove Image is added last, after Edit and Delete.
                if (hasEdit ==1) {
                    menu.add("Remove Image");
                }
            }
            if (view.getId() == R.id.lvRenters) {
                // The renter branch mirrors the owner branch, using the "UR" permission code and
                // the renter name fields.
                int hasEdit = 0;
                MyApplication.selectedRenter = (JSONObject) renterAdapter.getItem(acmi.position);
                menu.setHeaderTitle(MyApplication.selectedRenter.getString("RenterFirstName") + " " + MyApplication.selectedRenter.getString("RenterMiddleName") + " " + MyApplication.selectedRenter.getString("RenterLastName"));
                if (appHelper.canEdit("UR")) {
                    menu.add("Edit");
                    hasEdit = 1;
                }
                if (appHelper.canDelete("UR")) {
                    menu.add("Delete");
                }
                if (hasEdit ==1) {
                    menu.add("Remove Image");
                }
            }
            // Vehicles and nominees offer only Edit and Delete, and their headers show a single
            // field.
            if (view.getId() == R.id.lvVehicles) {
                MyApplication.selectedVehicle = (JSONObject) vehicleAdapter.getItem(acmi.position);
                menu.setHeaderTitle(MyApplication.selectedVehicle.getString("VehicleRegnNo"));
                if (appHelper.canEdit("UV")) {
                    menu.add("Edit");
                }
                if (appHelper.canDelete("UV")) {
                    menu.add("Delete");
                }
            }
            if (view.getId() == R.id.lvNominees) {
                MyApplication.selectedNominee = (JSONObject) nomineeAdapter.getItem(acmi.position);
                menu.setHeaderTitle(MyApplication.selectedNominee.getString("NomineeName"));
                if (appHelper.canEdit("UN")) {
                    menu.add("Edit");
                }
                if (appHelper.canDelete("UN")) {
                    menu.add("Delete");
                }
            }
            // This is recorded only after the menu was built without an exception.
            contextViewId = view.getId();
        }
        catch (JSONException je) {
            je.printStackTrace();
        }
        catch (ParseException pe) {
            pe.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // acmi.position is used for Remove Image and for the "Position" extra that Edit sends.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Intent i1 = null;
        try {
            JSONObject selectedItem = new JSONObject();

            if (contextViewId == R.id.lvCharges) {
                selectedItem = MyApplication.selectedCharge;
                // Delete needs the record to carry its id. The request is sent and the row is
                // removed from the adapter at once, without waiting for the server's reply.
                if (item.getTitle().equals("Delete") && selectedItem.has("UnitChargeId")) {
                    // Ids are read as strings and parsed to long. The same long is used in the URL
                    // and in removeItem.
                    long chargeId = Long.parseLong(selectedItem.getString("UnitChargeId"));
                    deleteUnitCharge(chargeId);
                    chargeAdapter.removeItem(chargeId);
                }
            }
            if (contextViewId == R.id.lvOwners) {
                selectedItem = MyApplication.selectedOwner;
                if (item.getTitle().equals("Delete") && selectedItem.has("UnitOwnerId")) {
                    long ownerId = Long.parseLong(selectedItem.getString("UnitOwnerId"));
                    deleteUnitOwner(ownerId);
                    ownerAdapter.removeItem(ownerId);
                }
                // Passes 1 for an owner, along with the long-pressed row position that the PUT
                // reply will replace.
                if (item.getTitle().equals("Remove Image")) {
                    removeImage(1, acmi.position);
                }
            }
            if (contextViewId == R.id.lvRenters) {
                selectedItem = MyApplication.selectedRenter;
                if (item.getTitle().equals("Delete") && selectedItem.has("UnitRenterId")) {
                    long renterId = Long.parseLong(selectedItem.getString("UnitRenterId"));
                    deleteUnitRenter(renterId);
                    renterAdapter.removeItem(renterId);
                }
                if (item.getTitle().equals("Remove Image")) {
                    // Passes 2 for a renter, so removeImage uses the unitrenter URL and
                    // selectedRenter.
                    removeImage(2, acmi.position);
                }
            }
            if (contextViewId == R.id.lvVehicles) {
                selectedItem = MyApplication.selectedVehicle;
                if (item.getTitle().equals("Delete") && selectedItem.has("UnitVehicleId")) {
                    long vehicleId = Long.parseLong(selectedItem.getString("UnitVehicleId"));
                    deleteUnitVehicle(vehicleId);
                    vehicleAdapter.removeItem(vehicleId);
                }
            }
            if (contextViewId == R.id.lvNominees) {
                selectedItem = MyApplication.selectedNominee;
                if (item.getTitle().equals("Delete") && selectedItem.has("UnitNomineeId")) {
                    long nomineeId = Long.parseLong(selectedItem.getString("UnitNomineeId"));
                    deleteUnitNominee(nomineeId);
                    nomineeAdapter.removeItem(nomineeId);
                }
            }
            // Edit is handled once for all lists. It chooses the form from contextViewId and sets
            // formMode to 2, while the selected record is already in MyApplication.
            if (item.getTitle().equals("Edit")) {
                if (contextViewId == R.id.lvCharges) {
                    MyApplication.formMode = 2;
                    i1 = new Intent(UnitDetails.this, UnitChargeDetails.class);
                }

                if (contextViewId == R.id.lvOwners) {
                    MyApplication.formMode = 2;
                    i1 = new Intent(UnitDetails.this, UnitOwnerDetails.class);
                }
                if (contextViewId == R.id.lvRenters) {
                    MyApplication.formMode = 2;
                    i1 = new Intent(UnitDetails.this, UnitRenterDetails.class);
                }
                if (contextViewId == R.id.lvVehicles) {
                    MyApplication.formMode = 2;
                    i1 = new Intent(UnitDetails.this, UnitVehicleDetails.class);
                }
                if (contextViewId == R.id.lvNominees) {
                    MyApplication.formMode = 2;
                    i1 = new Intent(UnitDetails.this, UnitNomineeDetails.class);
                }
                // The form receives the row position as the "Position" extra.
                i1.putExtra("Position",acmi.position);
                startActivity(i1);
            }
        }
        catch (JSONException je) {
            je.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_details);
        new CrashReporter(
                UnitDetails.this);
        // Built once from the uploadurl resource plus "upload.aspx". Every image upload from this
        // screen uses it.
        uploadUrl = getResources().getString(R.string.uploadurl) + "upload.aspx";
        // Asked on every creation of this screen. It returns at once when CALL_PHONE is already
        // granted.
        requestCallPermission();
        // The calling screen must already have put a "UnitId" into MyApplication.selectedUnit.
        // loadUnit then puts the full unit into unitInfo.
        loadUnit();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Makes the toolbar's up arrow act exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // markVisible here and markNotVisible in onPause are always paired with resume and pause.
        MyApplication.markVisible();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.markNotVisible();
    }

    protected void loadUnit() {
        try {
            // "UnitId" is read from the top level of selectedUnit here. After the GET, the tabs read
            // fields under "_Unit" of unitInfo instead.
            String unitId = MyApplication.selectedUnit.getString("UnitId").toString();
            // For example, a UnitId of "12" gives baseapiurl + "unit/12".
            String apiUrl = getResources().getString(R.string.baseapiurl) + "unit/" + unitId;
            URL obj = new URL(apiUrl);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("_SocietyId", String.valueOf(MyApplication.societyId));
            headers.put("_AuthToken", String.valueOf(MyApplication.authToken));
            // Only this GET sends the HideOnlinePayments header.
            headers.put("HideOnlinePayments", "true");
            ApiRequestTask apiRequest = new ApiRequestTask();
            apiRequest.url = obj;
            apiRequest.headers = headers;
            apiRequest.httpMethod = "GET";
            apiRequest.progressMessage = "Getting Unit Data...";
            // The reply is handled in the GET branch of ApiRequestTask.onPostExecute, which stores
            // unitInfo and calls setupTabs.
            apiRequest.execute();
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from the GET reply, after unitInfo is set. Each call makes a new pager adapter, so its
     * fragments read the latest unitInfo.
     */
    protected void setupTabs() {
        // Set up the action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar here, and the up arrow is then handled by
        // onSupportNavigateUp.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Create the adapter that will return a fragment for each section of the activity.
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        // All six tabs are built at once, so the forms opened from the menu find their lists.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Scrollable mode lets all six titles fit on narrow screens.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tabs take their titles from getPageTitle and stay in step with the pager's swipes.
        tabLayout.setupWithViewPager(viewPager);
        // The header texts are filled after the tabs, and both read the shared society and unit
        // data.
        showWelcomeText();
        showUnitTitle();
    }

    protected void showWelcomeText() {
        TextView txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        // Without society data, a generic greeting is shown. A JSONException in the other branch
        // leaves the text unchanged.
        if (MyApplication.societyData == null) {
            txtWelcome.setText("Welcome to App Society");
        } else {
            try {
                txtWelcome.setText("Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName"));
            } catch (JSONException je) {
                je.printStackTrace();
            }

        }
    }

    protected void showUnitTitle() {
        TextView txtUnitDetails = (TextView) findViewById(R.id.txtUnitDetails);
        if (MyApplication.unitInfo == null) {
            txtUnitDetails.setText("Unit Details");
        } else {
            try {
                // For example, WingCode "A", UnitNo "101", UnitArea "750", AreaUnit "sqft" and
                // UnitType "Flat" give "[A/101]  [750 sqft]  [Flat] ".
                txtUnitDetails.setText("[" + MyApplication.unitInfo.getJSONObject("_Unit").getString("WingCode") + "/" + MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitNo") + "]" +
                        "  [" + MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitArea") + " " + MyApplication.unitInfo.getJSONObject("_Unit").getString("AreaUnit") + "]" +
                        "  [" + MyApplication.unitInfo.getJSONObject("_Unit").getString("UnitType") + "] ");
                // An empty CategoryDesc adds nothing. Otherwise " [Corner]" is appended, for
                // example, giving "...[Flat]  [Corner]".
                if (!MyApplication.unitInfo.getJSONObject("_Unit").getString("CategoryDesc").equals("")) {
                    txtUnitDetails.setText(txtUnitDetails.getText() + " [" + MyApplication.unitInfo.getJSONObject("_Unit").getString("CategoryDesc") + "]");
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }
}
