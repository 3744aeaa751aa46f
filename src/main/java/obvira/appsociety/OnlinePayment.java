/*
 * Runs an Android screen where the user picks a unit and a collection type, sees the amount due,
 * chooses a payment mode and starts an online bill payment; a second tab lists past payments,
 * filtered by financial year. onCreate binds the unit and collection-type spinners to static
 * fields, and loadUnits starts a chain: picking a unit reloads collection types and past payments,
 * and picking a collection type finds the ledger id and fetches its balance. Every server call
 * goes through PaymentRequestTask. Its onPostExecute branches on method and endpoint to fill
 * shared static state (amountDue, paymentModes, paymentsAdapter) and redraw the views. A payment
 * is a POST to billpay, and the reply reaches OnlinePaymentReview through
 * MyApplication.selectedPaymentData.
 */
package obvira.appsociety;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.r;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Many fields are static, so the fragments, the adapter and the request task all read the same
 * values. Those values outlive one instance of this screen until they are overwritten.
 */
public class OnlinePayment  extends androidx.appcompat.app.e {

    private SectionsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Bound in onCreate. The listeners and initiatePayment read getSelectedItemPosition from
     * unitSpinner and use it as an index into unitIds, so the spinner adapter and unitIds must
     * come from the same loadUnits pass.
     */
    static Spinner collectionTypeSpinner;
    static Spinner unitSpinner;
    static ArrayAdapter<CharSequence> yearAdapter;
    /**
     * Replaced as a whole by the paymentmodes reply, which keeps only mobile entries. Payment-mode
     * rows store only their index as a tag and look the mode up here on click, so this order must
     * stay as it was when the rows were built.
     */
    static org.json.a paymentModes = new org.json.a();
    long lastPaymentId = 0;

    String[] collectionTypeLabels = null;
    String[] unitLabels = null;
    /**
     * Parallel to unitLabels: position i of the unit spinner maps to unitIds[i].
     */
    static  Long[] unitIds = null;
    /**
     * Parallel arrays filled by loadFinancialYears. financialYearIds[i] is the filter key for the
     * year shown at spinner position i.
     */
    static String[] financialYearLabels = null;
    static Integer[] financialYearIds = null;
    static Boolean[] financialYearCurrent = null;
    /**
     * Index of the last year whose IsCurrent text is "true"; it stays 0 when none matches.
     */
    static int currentYearIndex = 0;
    ArrayAdapter<CharSequence> collectionTypeAdapter;
    ArrayAdapter<CharSequence> unitAdapter;
    /**
     * Parallel to collectionTypeLabels, indexed by the collection-type spinner position.
     */
    Long[]  collectionTypeIds = null;
    /**
     * A value of 0 means no ledger matched the unit and collection type. fetchOutstandingAmount
     * and the payment-mode click both refuse to go on while it is not above 0.
     */
    long ledgerId = 0;
    public static PaymentHistoryAdapter paymentsAdapter = null;
    static int pendingPayments = 0;
    static int failedPayments = 0;
    /**
     * Parsed from the Balance text of the unitledger reply; setupAmountEditor shows it with no
     * decimals.
     */
    static double amountDue = 0;
    static AppHelper dialogHelper = new AppHelper();

    public static class SectionFragment extends Fragment {
        /**
         * Only the 1-based section number goes into the arguments. label is accepted but not
         * stored, so onCreateView picks the layout from the number alone.
         */
        public static SectionFragment newInstance(int sectionNumber, String label) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Inflates the pay tab and pre-fills name, mobile and email from the UserName, UserMobile
         * and UserEmail entries of MyApplication.userData. They are set in that order, so if one
         * read throws, the fields after it keep their layout text.
         */
        protected View createPayView(ViewGroup container) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.activity_onlinepayment_fragment_pay, container, false);
            TextView amountTextView = rootView.findViewById(R.id.txtAmount);
            EditText txtName = rootView.findViewById(R.id.txtName);
            EditText txtEmail = rootView.findViewById(R.id.txtEmail);
            EditText txtMobile = rootView.findViewById(R.id.txtMobile);

            try {
                txtName.setText( MyApplication.userData.i("UserName"));
                txtMobile.setText( MyApplication.userData.i("UserMobile"));
                txtEmail.setText( MyApplication.userData.i("UserEmail"));
            } catch (org.json.b e) {
                e.printStackTrace();
            }
            return rootView;
        }

        protected View createPastView(ViewGroup container) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rootView = inflater.inflate(R.layout.activity_onlinepayment_fragment_past, container, false);
            return rootView;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = new View(container.getContext());
            Bundle args = getArguments();
            int index = args.getInt("section_number");

            if (index == 1) {
                new OnlinePayment();
                rootView = createPayView(container);
            }

            if (index == 2) {
                rootView = createPastView(container);
            }
            return rootView;
        }
    }

    /**
     * p builds the fragment for a 0-based position as section position + 1, so page 0 becomes
     * section 1. c returns 2. e returns "Pay Now" for 0, "Past Payments" for 1 and null for any
     * other position.
     */
    public class SectionsPagerAdapter extends r {
        public SectionsPagerAdapter(androidx.fragment.app.m fm) {
            super(fm);
        }

        @Override
        public Fragment p(int position) {
            String label = e(position).toString();
            return SectionFragment.newInstance(position + 1, label);
        }

        @Override
        public int c() {
            return 2;
        }

        @Override
        public CharSequence e(int position) {
            switch (position) {
                case 0:
                    return "Pay Now";
                case 1:
                    return "Past Payments";
            }
            return null;
        }
    }

    /**
     * Callers set url, params, method, endpoint and progressMessage before execute, plus body,
     * context and position where needed. onPreExecute shows the dialog, doInBackground passes
     * those fields to ApiClient.sendRequest, and onPostExecute handles the reply on the main
     * thread. endpoint is used only to choose the branch in onPostExecute.
     */
    public class PaymentRequestTask extends AsyncTask<Void, Void, org.json.c> {
        public URL url;
        public HashMap<String, String> params;
        public org.json.c body;
        public String progressMessage = "";
        public String method = "GET";
        public String endpoint = "";
        public int position = 0;
        public Context context;
        /**
         * Built with the activity when the task is constructed, so each request has its own
         * dialog. An AsyncTask runs only once, so every call site creates a new task.
         */
        ProgressDialog progressDialog = new ProgressDialog(OnlinePayment.this);
        ApiClient requestHelper;

        @Override
        protected org.json.c doInBackground(Void... voids) {
            return requestHelper.sendRequest(url.toString(), method, params, body,context);
        }

        @Override
        protected void onPostExecute(org.json.c result) {
            try {
                // The dialog is dismissed first, and again in the catch, so the screen is released
                // even when the response cannot be read.
                progressDialog.dismiss();
                // A reply whose Status is OK is routed first by method, then by endpoint. Only GET
                // and POST have branches, so a DELETE reply that reports OK just closes the
                // dialog.
                if (result.i("Status").equals("OK")) {
                    if (method.equals("GET")) {

                        // Takes the first Ledgers entry as the unit ledger and stores it in
                        // MyApplication.unitLedger. Its Balance becomes amountDue and the amount
                        // field is redrawn, so a Balance of "2499.75" shows as "2500".
                        if (endpoint.equals("unitledger")) {
                            MyApplication.unitLedger = result.f("Ledgers").d(0);
                            amountDue = Double.parseDouble(MyApplication.unitLedger.i("Balance"));
                            setupAmountEditor();
                        }

                        // When k gives false for BillPayments, the list feeds a new adapter;
                        // otherwise the adapter gets null and getCount reports 0. initYearSpinner
                        // then attaches the adapter and selects the current year, and that
                        // selection starts the filter.
                        if (endpoint.equals("pastpayments")) {
                            boolean nullBillPayments = result.k("BillPayments");
                            if (!nullBillPayments) {
                                MyApplication.billPaymentsData = result;
                                paymentsAdapter = new PaymentHistoryAdapter(context, MyApplication.billPaymentsData.f("BillPayments"));
                            } else {
                                paymentsAdapter = new PaymentHistoryAdapter(context, null);
                            }
                            initYearSpinner();
                        }

                        if (endpoint.equals("bankcodes")) {
                            // Stores the BankCodes list under the _Society entry of
                            // MyApplication.societyData.
                            MyApplication.societyData.g("_Society").C("BankCodes", result.f("BankCodes"));
                        }

                        // Checks the first BillPayments entry of the reply. Status NEW opens the
                        // review screen with the whole reply and finishes this one. Any other
                        // status overwrites the row at the tapped position and redraws the list.
                        if (endpoint.equals("retrypayment")) {
                            MyApplication.selectedPaymentData = result;
                            if(result.i("Status").equals("OK")){
                                org.json.c billPayment1 = result.f("BillPayments").d(0);
                                if (billPayment1.i("Status").equals("NEW"))
                                {
                                    MyApplication.selectedPaymentData = result;
                                    Intent reviewPaymentIntent = new Intent(context, OnlinePaymentReview.class);
                                    startActivity(reviewPaymentIntent);
                                    finish();
                                }else{
                                    paymentsAdapter.updatePayment(position, billPayment1);
                                    paymentsAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                        if (endpoint.equals("paymentmodes")) {
                            // Keeps only modes whose Platform text contains a lowercase m, so "wm"
                            // stays and "w" is dropped. The kept list replaces paymentModes before
                            // the rows are built.
                            if (result.i("Status").equals("OK")) {
                                paymentModes = result.f("PaymentModes");
                                org.json.a mobilePmtMdes = new org.json.a();
                                for(int i = 0; i < paymentModes.i(); i++){
                                    org.json.c mode = paymentModes.d(i);
                                    String platform = mode.i("Platform");
                                    if(platform.contains("m")){
                                        mobilePmtMdes.s(mode);
                                    }
                                }
                                paymentModes = mobilePmtMdes;
                                addPaymentModeViews();
                            }
                        }
                    }

                    if (method.equals("POST")) {
                        // The whole reply becomes MyApplication.selectedPaymentData for
                        // OnlinePaymentReview. finish removes this screen from the back stack.
                        if (endpoint.equals("initiatepayment")) {
                            MyApplication.selectedPaymentData = result;
                            Intent reviewPaymentIntent = new Intent(context, OnlinePaymentReview.class);
                            startActivity(reviewPaymentIntent);
                            finish();
                        }
                    }

                } else if (result.i("Status").equals("NOT OK") && result.i("StatusMessage").equals("Authentication Failed")) {
                    // An OK-less reply with the message Authentication Failed closes the screen
                    // after a toast.
                    Toast.makeText(OnlinePayment.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    // Any other reply that is not OK shows its StatusMessage in an alert.
                    dialogHelper.showAlert(result.i("StatusMessage"), OnlinePayment.this, "OK, got it!", null);
                }
            } catch(org.json.b e){
                progressDialog.dismiss();
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            super.onPreExecute();
            requestHelper = new ApiClient();
        }
    }

    /**
     * Holds two lists. allPayments is the full history passed in, and payments is what the list
     * view shows. The filter rebuilds payments from allPayments by financial year, removePayment
     * rebuilds both lists, and updatePayment edits one row of payments in place.
     */
    public class PaymentHistoryAdapter extends BaseAdapter implements Filterable {

        private Context context;
        private org.json.a payments;
        private org.json.a allPayments;
        private PaymentFilter filter;

        public class PaymentFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // We implement here the filter logic
                org.json.a filteredPayments = new org.json.a();
                if (constraint == null || constraint.length() <= 0) {
                    // No filter implemented we return all the list
                    results.values = allPayments;
                    results.count = allPayments.i();
                } else {
                    // We perform filtering operation
                    try {
                        for (int i = 0; i < allPayments.i(); i++) {
                            org.json.c billPayment = allPayments.d(i);
                            if (billPayment.i("FYId").equals(constraint.toString())) {
                                filteredPayments.s(billPayment);
                            }
                        }
                        results.values = filteredPayments;
                        results.count = filteredPayments.i();
                    } catch (org.json.b e) {
                        e.printStackTrace();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Now we have to inform the adapter about the new list filtered
                payments = (org.json.a) results.values;
                notifyDataSetChanged();
            }
        }

        public PaymentHistoryAdapter(Context context, org.json.a payments) {
            this.allPayments = payments;
            this.payments = payments;
            this.context = context;
        }

        /**
         * Walks the strings from the existing row's l() iterator and overwrites each one with
         * billPayment's value for the same key, so only keys the row already had are refreshed.
         * The two entity lists are then copied across whole. position indexes the shown list, so
         * it must come from the row that started the retry.
         */
        public void updatePayment(int position, org.json.c billPayment) {
            try {
                // copy the refreshed values onto the existing payment object
                Iterator<String> keys = payments.d(position).l();
                while(keys.hasNext()){
                    String key = keys.next();
                    payments.d(position).C(key, billPayment.i(key));
                }

                payments.d(position).C("RPPaymentEntities", ((org.json.a) billPayment.f("RPPaymentEntities")));
                payments.d(position).C("GPPaymentEntities", ((org.json.a) billPayment.f("GPPaymentEntities")));

            } catch (org.json.b e) {
                e.printStackTrace();
            }
        }

        /**
         * Rows are matched by BillPayId as text, and every row with that id is dropped from both
         * the shown list and the full history.
         */
        public void removePayment(long billPayId){
            org.json.a newPayments = new org.json.a();
            org.json.a newAllPayments = new org.json.a();
            try{
                for (int i = 0; i < allPayments.i(); i++) {
                    // BillPayId is compared as text, so billPayId 42 matches a row whose BillPayId
                    // is "42" but not "042".
                    if(!allPayments.d(i).i("BillPayId").equals(String.valueOf(billPayId))){
                        newAllPayments.s(allPayments.a(i));
                    }
                }
                for (int i = 0; i < payments.i(); i++) {
                    org.json.c payment = payments.d(i);
                    if(payment.i("BillPayId").equals(String.valueOf(billPayId))){
                        //Don't add in new payments list
                    }else{
                        //Add the payment to new list
                        newPayments.s(payments.a(i));
                    }
                }
                payments = newPayments;
                allPayments = newAllPayments;
            }catch(org.json.b e) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            // A null list, as built when the reply had no BillPayments, counts as empty.
            if (payments == null) {
                return 0;
            } else {
                return payments.i();
            }
        }

        public Object getItem(int position) {
            // If the lookup throws, the fresh object created here is returned instead.
            org.json.c s = new org.json.c();
            try {
                s = ((org.json.c) payments.d(position));
            } catch (org.json.b e) {
                e.printStackTrace();
            }
            return s;
        }

        /**
         * Returns the row's PmtId text parsed as a long, or 0 if the lookup throws.
         */
        public long getItemId(int position) {
            org.json.c s = new org.json.c();
            long invoiceId = 0;
            try {
                s = ((org.json.c) payments.d(position));
                invoiceId = Long.parseLong(s.i("PmtId").toString());
            } catch (org.json.b e) {
                e.printStackTrace();
            }
            return invoiceId;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and then reused, so every year change goes through the same
            // filter.
            if (filter == null) {
                filter = new PaymentFilter();
            }
            return filter;
        }

        /**
         * convertView is reused when given, so every field, listener and visibility must be set
         * again for the row at this position. LastUpdatedDate is read as yyyy-MM-dd and shown as
         * dd/MM/yyyy before the other fields are set. A date that fails to parse therefore stops
         * the binding at that point.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_onlinepayment_item, null);
            }

            TextView txtRefNo = convertView.findViewById(R.id.txtRefNo);
            TextView txtCredit = convertView.findViewById(R.id.txtCreditAmount);
            ImageView imgView = convertView.findViewById(R.id.imgView);
            ImageView imgRetry = convertView.findViewById(R.id.imgRetry);
            ImageView imgDelete = convertView.findViewById(R.id.imgDelete);
            TextView txtTranxDate = convertView.findViewById(R.id.txtTrxnDate);
            TextView txtTranxStatus = convertView.findViewById(R.id.txtTrxnStatus);
            TextView txtPaymentMode = convertView.findViewById(R.id.txtPaymentMode);

            try {
                final org.json.c billPayment = ((org.json.c) getItem(position));
                SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat mToFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date trxndate = mFormat.parse(billPayment.i("LastUpdatedDate"));
                txtTranxDate.setText(mToFormat.format(trxndate));
                txtRefNo.setText(billPayment.i("RefNo"));
                txtCredit.setText(billPayment.i("Amount"));
                txtPaymentMode.setText(billPayment.i("PmtModeDesc"));
                txtTranxStatus.setText(billPayment.i("Status"));

                // Captures this row's billPayment and position. The later retrypayment reply
                // updates the row at that same position.
                imgRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            retryPayment(view.getContext(), Long.parseLong(billPayment.i("BillPayId")), position);
                        } catch (org.json.b e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Works only when MyApplication.deletePaymentsAllowed is set. The DELETE request
                // is queued and the row is removed from both lists straight away, without waiting
                // for the reply.
                imgDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            boolean deletePaymentsAllowed = MyApplication.deletePaymentsAllowed;
                            if(deletePaymentsAllowed){
                                deletePayment(view.getContext(), Long.parseLong(billPayment.i("BillPayId")), position);
                                removePayment(Long.parseLong(billPayment.i("BillPayId")));
                                paymentsAdapter.notifyDataSetChanged();
                            }else{
                                Toast.makeText(view.getContext(), "You cannot delete this payment record", Toast.LENGTH_LONG).show();
                            };
                        } catch (org.json.b e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Hands this row to OnlinePaymentReceipt through
                // MyApplication.selectedPaymentData.
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyApplication.selectedPaymentData = billPayment;
                        Intent intent = new Intent(view.getContext(), OnlinePaymentReceipt.class);
                        startActivity(intent);
                    }
                });

                // Only SUCCESSFUL is shown in green with retry and delete hidden. Any other
                // status, NEW included, is red and offers both buttons.
                if (billPayment.i("Status").equals("SUCCESSFUL")) {
                    txtTranxStatus.setTextColor(androidx.core.content.a.d(context, R.color.colorgreen));
                    imgRetry.setVisibility(imgRetry.INVISIBLE);
                    imgDelete.setVisibility(imgDelete.INVISIBLE);
                } else {
                    txtTranxStatus.setTextColor(androidx.core.content.a.d(context, R.color.colorred));
                    imgRetry.setVisibility(imgRetry.VISIBLE);
                    imgDelete.setVisibility(imgDelete.VISIBLE);
                }
            } catch (org.json.b | ParseException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Runs after each pastpayments reply. It always attaches paymentsAdapter to the list, but
     * builds the year spinner only when years were loaded. Selecting currentYearIndex fires
     * onItemSelected, which filters by that year's id, so the list opens on the current year; with
     * no years the list stays unfiltered.
     */
    private void initYearSpinner() {
        Spinner yearSpinner = (Spinner) findViewById(R.id.spnOnlineYear);
        ListView lv = (ListView) findViewById(R.id.lvpayment);
        lv.setAdapter(paymentsAdapter);
        if (financialYearLabels != null && financialYearLabels.length > 0) {
            yearAdapter = new ArrayAdapter<CharSequence>(OnlinePayment.this, R.layout.spinner, financialYearLabels);
            yearSpinner.setAdapter(yearAdapter);
            yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int year, long arg3) {
                    if(paymentsAdapter != null){
                        paymentsAdapter.getFilter().filter(String.valueOf(financialYearIds[year]));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            yearSpinner.setSelection(currentYearIndex);
        }
    }

    @Override
    public boolean P() {
        onBackPressed();
        return true;
    }

    /**
     * Fills the three parallel year arrays from the society's FinancialYears in their given order.
     * If several entries have IsCurrent "true", the last one sets currentYearIndex. If a read
     * throws midway, the later slots stay null.
     */
    protected void loadFinancialYears() {
        try {
            financialYearLabels = new String[MyApplication.societyData.g("_Society").f("FinancialYears").i()];
            financialYearIds = new Integer[MyApplication.societyData.g("_Society").f("FinancialYears").i()];
            financialYearCurrent = new Boolean[MyApplication.societyData.g("_Society").f("FinancialYears").i()];
            for (int i = 0; i < MyApplication.societyData.g("_Society").f("FinancialYears").i(); i++) {
                org.json.c year = MyApplication.societyData.g("_Society").f("FinancialYears").d(i);
                financialYearLabels[i] = year.i("FYLongDesc");
                financialYearIds[i] = Integer.parseInt(year.i("FYId"));
                if (year.i("IsCurrent").equals("true")) {
                    financialYearCurrent[i] = true;
                    currentYearIndex = i;
                } else {
                    financialYearCurrent[i] = false;
                }
            }
        } catch (org.json.b e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests billpay/<unit id> for the unit at the spinner's current position, with _IdType
     * UnitId. context goes on the task because the pastpayments branch builds the adapter with it,
     * and the adapter inflates its rows from that context.
     */
    protected void loadPastPayments(Context context) {
        try {
            String urlString = getResources().getString(obvira.appsociety.R.string.baseapiurl) + "billpay/" + unitIds[unitSpinner.getSelectedItemPosition()];
            URL url = new URL(urlString);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_IdType", "UnitId");
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
            paymentRequestTask.url = url;
            paymentRequestTask.params = params;
            paymentRequestTask.method = "GET";
            paymentRequestTask.progressMessage = "Getting Past Payments...";
            paymentRequestTask.context = context;
            paymentRequestTask.endpoint = "pastpayments";

            paymentRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends DELETE billpay/<billPayId>. The caller has already removed the row locally.
     */
    protected void deletePayment(Context context, long billPayId, int position) {
        try {
            String urlString = getResources().getString(obvira.appsociety.R.string.baseapiurl) + "billpay/" + String.valueOf(billPayId);
            URL url = new URL(urlString);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
            paymentRequestTask.url = url;
            paymentRequestTask.params = params;
            paymentRequestTask.method = "DELETE";
            paymentRequestTask.progressMessage = "Deleting Payment...";
            paymentRequestTask.context = context;
            paymentRequestTask.endpoint = "deletepayment";
            paymentRequestTask.position = position;
            paymentRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends GET billpay/<billPayId> with _idType BillPayIdCheckStatus. position travels with the
     * task so the retrypayment branch can update that row.
     */
    protected  void retryPayment(Context context, long billPayId, int position){
        try {
            String urlString = getResources().getString(obvira.appsociety.R.string.baseapiurl) + "billpay/" + String.valueOf(billPayId);
            URL url = new URL(urlString);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_idType", "BillPayIdCheckStatus");
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
            paymentRequestTask.url = url;
            paymentRequestTask.params = params;
            paymentRequestTask.method = "GET";
            paymentRequestTask.progressMessage = "Checking Transaction Status...";
            paymentRequestTask.context = context;
            paymentRequestTask.endpoint = "retrypayment";
            paymentRequestTask.position = position;
            paymentRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the LedgerId of the first UnitLedgers entry whose UnitId and CollectionTypeId texts
     * both match, or 0 if none does. For unit 12 and collection type 3, it takes the first entry
     * with "12" and "3".
     */
    private long findLedgerId(Long unitId, Long collectionTypeId) {
        long ledgerId = 0;
        try {
            org.json.a unitLedgers = MyApplication.unitLedgerData.g("UnitLedgerMessage").f("UnitLedgers");
            for (int i = 0; i < unitLedgers.i(); i++) {
                org.json.c ledger = unitLedgers.d(i);
                String modUnitId = ledger.i("UnitId");
                String modComb = ledger.i("CollectionTypeId");
                if (modUnitId.equals(unitId.toString())) {
                    if (modComb.equals(collectionTypeId.toString())) {
                        ledgerId = Long.parseLong(ledger.i("LedgerId"));
                        break;
                    }
                }
            }
        } catch (org.json.b e) {
            e.printStackTrace();
        }
        return ledgerId;
    }

    /**
     * Runs on each unit selection. The arrays are rebuilt only when k gives false for
     * CollectionTypes and the list has entries; otherwise any earlier arrays are kept. Setting the
     * adapter selects the first type, and that selection runs findLedgerId for the current unit
     * and then fetchOutstandingAmount.
     */
    private void loadCollectionTypes() {
        org.json.a collectionTypes = new org.json.a();
        try {
            if (MyApplication.societyData.g("_Society").k("CollectionTypes") == false) {
                if (MyApplication.societyData.g("_Society").f("CollectionTypes").i() > 0) {
                    collectionTypes = MyApplication.societyData.g("_Society").f("CollectionTypes");
                    collectionTypeLabels = new String[collectionTypes.i()];
                    collectionTypeIds = new Long[collectionTypes.i()];
                    for (int i = 0; i < collectionTypes.i(); i++) {
                        collectionTypeLabels[i] = collectionTypes.d(i).i("CollectionTypeDesc");
                        collectionTypeIds[i] = Long.parseLong(collectionTypes.d(i).i("CollectionTypeId"));
                    }
                }
            }
            if (collectionTypeLabels != null && collectionTypeLabels.length > 0) {
                collectionTypeAdapter = new ArrayAdapter<CharSequence>(OnlinePayment.this, R.layout.spinner, collectionTypeLabels);
                collectionTypeSpinner.setAdapter(collectionTypeAdapter);
                collectionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        ledgerId = findLedgerId(unitIds[unitSpinner.getSelectedItemPosition()], collectionTypeIds[arg2]);
                        fetchOutstandingAmount();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            } else {
                dialogHelper.showAlert("No Collection Types could be found for this Society.", OnlinePayment.this, "OK, got it!", null);
            }
        } catch (org.json.b e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the user's own Units when k gives false for them. Otherwise, and only when
     * MyApplication.accessAllUnits is set, it lists every unit of the society. Labels read
     * WingCode/UnitNo, so A and 101 give "A/101". With no labels an alert is shown and no listener
     * is set, so nothing else loads.
     */
    private void loadUnits() {
        try {
            if (MyApplication.userData.k("Units") == false) {
                if (MyApplication.userData.f("Units").i() > 0) {
                    unitLabels = new String[MyApplication.userData.f("Units").i()];
                    unitIds = new Long[MyApplication.userData.f("Units").i()];
                    for (int i = 0; i < MyApplication.userData.f("Units").i(); i++) {
                        org.json.c unit = MyApplication.userData.f("Units").d(i);
                        unitLabels[i] = unit.i("WingCode") + "/" + unit.i("UnitNo");
                        unitIds[i] = Long.parseLong(unit.i("UnitId"));
                    }
                }
            } else {
                if(MyApplication.accessAllUnits) {
                    unitLabels = new String[MyApplication.societyData.g("_Society").f("Units").i()];
                    unitIds = new Long[MyApplication.societyData.g("_Society").f("Units").i()];
                    for (int i = 0; i < MyApplication.societyData.g("_Society").f("Units").i(); i++) {
                        org.json.c unit = MyApplication.societyData.g("_Society").f("Units").d(i);
                        unitLabels[i] = unit.i("WingCode") + "/" + unit.i("UnitNo");
                        unitIds[i] = Long.parseLong(unit.i("UnitId"));
                    }
                }
            }
            if (unitLabels != null && unitLabels.length > 0) {
                unitAdapter = new ArrayAdapter<CharSequence>(OnlinePayment.this, R.layout.spinner, unitLabels);
                unitSpinner.setAdapter(unitAdapter);
                unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        loadCollectionTypes();
                        loadPastPayments(arg1.getContext());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            } else {
                dialogHelper.showAlert("No Units mapped to this user could be found.", OnlinePayment.this, "OK, got it!", null);
            }
        } catch (org.json.b e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows amountDue as a whole number. A tap on the field opens a dialog to change the amount.
     */
    private void setupAmountEditor() {
        TextView txtAmt = (TextView) findViewById(R.id.txtAmount);

        //Set text to amountDue
        DecimalFormat formatter = new DecimalFormat("#");
        txtAmt.setText(formatter.format(amountDue));

        txtAmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.appcompat.app.d.a builder = new androidx.appcompat.app.d.a(view.getContext());

                final EditText amountView = new EditText(view.getContext());
                // Number class with no decimal or signed flag, so only whole amounts without a
                // sign can be typed.
                amountView.setInputType(InputType.TYPE_CLASS_NUMBER);
                amountView.setText(formatter.format(amountDue));

                builder.i("OK, proceed", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty text, or any value of 100 or less, leaves the amount unchanged. An
                        // accepted 150 is shown as "150.0" because String.valueOf is applied to
                        // the double.
                        if (amountView.getText().toString().equals("") == false) {
                            if (Double.parseDouble(amountView.getText().toString()) > 100) {
                                txtAmt.setText(String.valueOf(Double.parseDouble(amountView.getText().toString())));
                                dialog.dismiss();
                            }
                        }
                    }
                });

                builder.g("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                androidx.appcompat.app.d alertDialog = builder.a();
                alertDialog.o("Confirm Payment");
                LinearLayout layout = new LinearLayout(view.getContext());
                layout.setPadding(50, 50, 50, 50);
                layout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(10, 10, 10, 10);
                TextView label = new TextView(view.getContext());
                label.setLayoutParams(params);
                label.setText("Enter the amount you wish to pay (Should be more than Rs. 100/-)");
                layout.addView(label);
                layout.addView(amountView);
                alertDialog.p(layout);
                alertDialog.show();
            }
        });
    }

    /**
     * Re-reads the amount field. A value of 100 or more goes to initiatePayment with this mode;
     * anything lower shows an alert.
     */
    protected void payWithPayU(org.json.c paymentMode) {
        TextView txtAmt = (TextView) findViewById(R.id.txtAmount);
        Double amount = Double.valueOf(Double.parseDouble(txtAmt.getText().toString()));
        if (amount.doubleValue() >= 100) {
            initiatePayment(OnlinePayment.this,paymentMode);
        }else{
            dialogHelper.showAlert("Payment amount should be greater than Rs. 100/-.", OnlinePayment.this, "OK, got it!", null);
        }
    }

    /**
     * Applies the same 100 minimum as payWithPayU before initiating.
     */
    protected void payWithRazorPay(org.json.c paymentMode) {
        TextView txtAmt = (TextView) findViewById(R.id.txtAmount);
        Double amount = Double.valueOf(Double.parseDouble(txtAmt.getText().toString()));
        if (amount.doubleValue() >= 100) {
            initiatePayment(OnlinePayment.this, paymentMode);
        }else{
            dialogHelper.showAlert("Payment amount should be greater than Rs. 100/-.", OnlinePayment.this, "OK, got it!", null);
        }
    }

    /**
     * Applies the same 100 minimum as payWithPayU before initiating.
     */
    protected void payWithGooglePay(org.json.c paymentMode){
        TextView txtAmt = (TextView) findViewById(R.id.txtAmount);
        Double amount = Double.valueOf(Double.parseDouble(txtAmt.getText().toString()));
        if (amount.doubleValue() >= 100) {
            initiatePayment(OnlinePayment.this, paymentMode);
        }else{
            dialogHelper.showAlert("Payment amount should be greater than Rs. 100/-.", OnlinePayment.this, "OK, got it!", null);
        }
    }

    /**
     * Text that is not a number counts as not negative. Only a parsable value below zero, such as
     * "-9876543210", fails the mobile check.
     */
    private boolean isNegativeNumber(String text) {
        try {
            return Double.parseDouble(text) < 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Inflates one row per paymentModes entry into llpmtmodes. Each row shows the description,
     * partner code and two remarks, with a logo for GOOGLE PAY or RAZOR PAY.
     */
    protected void addPaymentModeViews(){
        if(paymentModes.i() > 0){
            LinearLayout layout = (LinearLayout) findViewById(R.id.llpmtmodes);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            for(int i=0; i < paymentModes.i(); i++){
                try {
                    org.json.c paymentMode = paymentModes.d(i);

                    View child = inflater.inflate(obvira.appsociety.R.layout.activity_onlinepayment_fragment_pay_item, null);
                    TextView txtPaymentMode = (TextView) child.findViewById(R.id.txtPmtMode);
                    TextView txtPmtModeRemarks1 = (TextView) child.findViewById(R.id.txtPmtModeRemarks1);
                    TextView txtPmtModeRemarks2 = (TextView) child.findViewById(R.id.txtPmtModeRemarks2);
                    TextView txtPartnerCode = (TextView) child.findViewById(R.id.txtPartnerCode);

                    txtPaymentMode.setText(paymentMode.i("PmtModeDescription"));
                    if (paymentMode.i("PartnerCode").equals("GOOGLE PAY")) {
                        ImageView img = (ImageView) child.findViewById(R.id.imgLogo);
                        img.setImageResource(R.drawable.ic_google_pay_mark_800_gray);
                        img.setScaleType(ImageView.ScaleType.CENTER);
                    }
                    else if (paymentMode.i("PartnerCode").equals("RAZOR PAY")) {
                        ImageView img = (ImageView) child.findViewById(R.id.imgLogo);
                        img.setImageResource(R.drawable.ic_razorpay_glyph);
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    txtPartnerCode.setText(paymentMode.i("PartnerCode"));
                    txtPmtModeRemarks1.setText(paymentMode.i("PmtModeRemarks1"));
                    txtPmtModeRemarks2.setText(paymentMode.i("PmtModeRemarks2"));

                    // The index tag lets the click handler find the mode in paymentModes again.
                    child.setTag(i);
                    child.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Validation runs only once a ledger exists. It checks, in order,
                            // mobile length at least 10, name at least 3, email at least 4, then
                            // that the mobile is not negative, and stops at the first failure.
                            // PartnerCode then picks the pay method, and a code other than the
                            // three does nothing.
                            if(ledgerId > 0) {
                                try {
                                    int paymentModeIndex = Integer.parseInt(view.getTag().toString());
                                    org.json.c paymentMode = paymentModes.d(paymentModeIndex);
                                    EditText txtName = (EditText) findViewById(R.id.txtName);
                                    EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
                                    EditText txtMobile = (EditText) findViewById(R.id.txtMobile);
                                    if (txtMobile.getText().length() < 10) {
                                        dialogHelper.showAlert("Enter 10-digit mobile number", view.getContext(), "Got it", txtMobile);
                                    } else if (txtName.getText().length() < 3) {
                                        dialogHelper.showAlert("Enter a valid Payer Name", view.getContext(), "Got it", txtName);
                                    } else if (txtEmail.getText().length() < 4) {
                                        dialogHelper.showAlert("Enter a valid Payer Email Address", view.getContext(), "Got it", txtEmail);
                                    } else if (isNegativeNumber(String.valueOf(txtMobile.getText()))) {
                                        dialogHelper.showAlert("Enter Payer Mobile Number", view.getContext(), "Got it", txtMobile);
                                    } else {
                                        if (paymentMode.i("PartnerCode").equals("GOOGLE PAY")) {
                                            payWithGooglePay(paymentMode);
                                        }
                                        if (paymentMode.i("PartnerCode").equals("RAZOR PAY")) {
                                            payWithRazorPay(paymentMode);
                                        }
                                        if (paymentMode.i("PartnerCode").equals("PAYU")) {
                                            payWithPayU(paymentMode);
                                        }
                                    }
                                } catch (org.json.b e) {
                                    e.printStackTrace();
                                }
                            }else{
                                dialogHelper.showAlert("There is no Ledger mapped for this collection type for your Unit. Cannot proceed with payment.", OnlinePayment.this, "OK, got it!", null);
                          }
                        }
                    });
                    layout.addView(child);
                } catch (org.json.b e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void setupTabs() {
        // Attaches the two-page adapter to the pager and lets the TabLayout follow it.
        pagerAdapter = new SectionsPagerAdapter(z());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Each link starts an ACTION_VIEW intent for a URL taken from the string resources.
     */
    protected void setupContactLinks() {
        TextView contactUs = (TextView) findViewById(R.id.txtContactUs);
        contactUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(obvira.appsociety.R.string.contactusurl)));
                startActivity(i);
            }
        });
        TextView aboutUs = (TextView) findViewById(R.id.txtAboutUs);
        aboutUs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(obvira.appsociety.R.string.aboutusurl)));
                startActivity(i);
            }
        });
        TextView refund = (TextView) findViewById(R.id.txtRefund);
        refund.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(obvira.appsociety.R.string.termsurl)));
                startActivity(i);
            }
        });
    }

    protected void showWelcomeMessage() {
        TextView txtWel = (TextView) findViewById(R.id.txtWelcome);
        // Uses a fixed greeting when society data is absent; otherwise it greets with SocietyName.
        if (MyApplication.societyData == null) {
            txtWel.setText("Welcome to App Society");
        } else {
            try {
                String message = "Welcome to " + MyApplication.societyData.g("_Society").i("SocietyName");
                txtWel.setText(message);
            } catch (org.json.b e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a ledger, it sends GET ledger/<ledgerId> and the unitledger branch sets amountDue.
     * Without one, the amount shows 0 and an alert says payment cannot proceed.
     */
    protected void fetchOutstandingAmount() {
        if(ledgerId > 0) {
            try {
                String url1 = getResources().getString(obvira.appsociety.R.string.baseapiurl) + "ledger/" + String.valueOf(ledgerId);
                URL url = new URL(url1);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("_SocietyId", String.valueOf(MyApplication.societyId));
                params.put("_AuthToken", String.valueOf(MyApplication.authToken));
                params.put("_IdType", "LedgerId");
                PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
                paymentRequestTask.url = url;
                paymentRequestTask.params = params;
                paymentRequestTask.method = "GET";
                paymentRequestTask.progressMessage = "Getting Outstanding Amount...";
                paymentRequestTask.endpoint = "unitledger";
                paymentRequestTask.execute();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }else{
            TextView txtAmount = (TextView) findViewById(R.id.txtAmount);
            txtAmount.setText("0");
            dialogHelper.showAlert("There is no Ledger mapped for this collection type for your Unit. Cannot proceed with payment.", OnlinePayment.this, "OK, got it!", null);
        }
    }

    /**
     * Sends the society id as both _SocietyId and _GetSocietyId. The paymentmodes branch builds
     * the mode rows from the reply.
     */
    protected void fetchPaymentModes() {
        try {
            String urlString = getResources().getString(obvira.appsociety.R.string.baseapiurl) + "paymentmode";
            URL url = new URL(urlString);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_GetSocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));
            PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
            paymentRequestTask.url = url;
            paymentRequestTask.params = params;
            paymentRequestTask.method = "GET";
            paymentRequestTask.progressMessage = "Getting Payment Modes...";
            paymentRequestTask.endpoint = "paymentmodes";
            paymentRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the payment from the spinner's unit, the user, MyApplication.currentFinancialYear
     * rather than the year spinner, the chosen mode and the form fields. The auth token goes both
     * in the URL query and in params. The reply is handled by the initiatepayment branch.
     */
    protected void initiatePayment(Context context, org.json.c paymentMode){
        try {
            String urlString = context.getResources().getString(obvira.appsociety.R.string.baseapiurl) + "billpay"+"?_AuthToken="+ String.valueOf(MyApplication.authToken);
            URL url = new URL(urlString);

            HashMap<String, String> params = new HashMap<String, String>();
            // RefNo is whatever AppHelper.randomString(6) returns.
            String refNo = AppHelper.randomString(6);
            TextView txtAmt = (TextView) findViewById(R.id.txtAmount);
            EditText txtName = (EditText) findViewById(R.id.txtName);
            EditText txtEmail = (EditText) findViewById(R.id.txtEmail);
            EditText txtMobile = (EditText) findViewById(R.id.txtMobile);

            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            org.json.c payment = new org.json.c();
            payment.B("SocietyId", MyApplication.societyId);
            payment.C("UnitId", unitIds[unitSpinner.getSelectedItemPosition()]);
            payment.C("UserId", MyApplication.userData.i("UserId"));
            payment.C("FYId", MyApplication.currentFinancialYear.i("FYId"));
            payment.C("PmtModeId", paymentMode.i("PmtModeId"));
            payment.C("PmtMode", paymentMode.i("PmtMode"));
            payment.C("PmtModeDesc", paymentMode.i("PmtModeDescription"));
            payment.C("RefNo", refNo);
            payment.C("PayerName", txtName.getText());
            payment.C("PayerMobile", txtMobile.getText());
            payment.C("PayerEmail", txtEmail.getText());
            // Amount is the field text, either the whole-number due or a dialog value such as
            // "150.0".
            payment.C("Amount", txtAmt.getText());

            PaymentRequestTask paymentRequestTask = new PaymentRequestTask();
            paymentRequestTask.url = url;
            paymentRequestTask.params = params;
            paymentRequestTask.method = "POST";
            paymentRequestTask.progressMessage = "Initiating Payment...";
            paymentRequestTask.body = payment;
            paymentRequestTask.context = context;
            paymentRequestTask.endpoint = "initiatepayment";
            paymentRequestTask.execute();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (org.json.b e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            String status = data.getStringExtra("Status");
            dialogHelper.showAlert(status, OnlinePayment.this, "OK, got it!", null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlinepayment);
        MyApplication.onlinePaymentActive = true;
        new ActivityHelper(this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        R(myToolbar);
        J().v(true);
        J().y(true);
        unitSpinner = (Spinner) findViewById(R.id.spnUnit);
        collectionTypeSpinner = (Spinner) findViewById(R.id.spnCollectionType);

        setupContactLinks();
        setupTabs();
        fetchPaymentModes();
        loadFinancialYears();
        loadUnits();
        showWelcomeMessage();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.activityResumed();
    }

    @Override
    protected void onDestroy() {
        // A newer screen may have bound the shared spinners already; only this screen's are let go.
        if (unitSpinner == findViewById(R.id.spnUnit)) {
            unitSpinner = null;
            collectionTypeSpinner = null;
        }
        super.onDestroy();
    }
}
