/*
 * Shows a society's visitors for one chosen day in a list, and lets the user add, edit, delete,
 * filter and check out visitors through a REST API. Each server call builds a URL and a parameter
 * map and hands them to the inner VisitorTask. That task shows a blocking progress dialog, runs
 * HttpRequester off the UI thread and, in onPostExecute, uses its method and action fields to
 * decide what to do: reload the list after a DELETE, replace one row after a check-out, or rebuild
 * the list after a fetch. The long-press menu stores the pressed row in
 * MyApplication.selectedVisitor, and the Edit, Delete and Check-out paths then read that shared
 * object. The static adapter links fetching, row updates and search filtering, so filtering and
 * check-out updates only take effect once a list has been shown.
 */
package obvira.appsociety;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.common.CrashReporter;
import app.common.HttpRequester;
import app.common.JsonListAdapter;
import app.common.SocietyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Implements SearchView.OnQueryTextListener so the toolbar search box can filter the list as the
 * user types; onCreateOptionsMenu registers the activity itself as that listener.
 */
public class Visitor extends androidx.appcompat.app.AppCompatActivity implements SearchView.OnQueryTextListener
{
    /**
     * Static, so every instance of this screen shares it; it serves the VT permission checks that
     * decide which menu entries appear, and it shows the message dialogs.
     */
    static SocietyActivity appHelper = new SocietyActivity();
    /**
     * Looked up in showVisitors, so it stays null until the first list reply arrives; onDestroy
     * relies on that null check.
     */
    ListView listView;
    /**
     * Static and assigned only by showVisitors, so it is null before the first successful fetch,
     * which is why onQueryTextChange returns early on null. The check-out branch of VisitorTask
     * updates rows through it in place.
     */
    public static JsonListAdapter adapter = null;
    /**
     * Records the id of the view that was long-pressed when the context menu was built.
     */
    long contextViewId = 0;

    /**
     * Sends a DELETE for one visitor, with the id as the last path segment and the society id and
     * auth token as parameters, and no body. On an OK reply VisitorTask calls loadVisitors, so the
     * list refreshes for the same Date To value.
     */
    private void deleteVisitor(final Long visitorId)
    {
        try
        {
            // Put the delete visitor URI into a string and create an URL.
            String uri = getResources().getString(R.string.baseapiurl) + "visitor/" + visitorId;
            URL url = new URL(uri);

            // Put parameters for the URI into a hashmap.
            HashMap<String, String> params = new HashMap<>();
            params.put("_SocietyId", String.valueOf(MyApplication.societyId));
            params.put("_AuthToken", String.valueOf(MyApplication.authToken));

            // Post URI and params to the APIClient.
            VisitorTask myVisitor = new VisitorTask();
            myVisitor.url = url;
            myVisitor.params = params;
            myVisitor.method = "DELETE";
            myVisitor.progressMessage = "Deleting Visitor...";
            myVisitor.execute();
        }

        //*** Catch MalformedURLException ***
        catch( MalformedURLException e )
        {
            // A bad base URL is only logged here; no task starts and no progress dialog appears.
            e.printStackTrace();
        }
    }

    /**
     * Makes the toolbar's up arrow act like the back button; returning true tells the framework
     * the navigation was handled.
     */
    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    /**
     * Sends the check-out for one visitor. The fields come from checkOutJson, which the check-out
     * dialog has filled with CheckOutDate in yyyy-MM-dd form and CheckOutTime in HH:mm form, and
     * the same JSON also travels as the request body. The position is kept on the task so the
     * first Visitors entry of the reply can replace that exact row in the adapter without
     * reloading the whole list.
     */
    protected void checkOutVisitor(JSONObject checkOutJson, int position)
    {
        try
        {
            // Put the check-out visitor uri into a string and create an URL.
            String uri = getResources().getString( R.string.baseapiurl ) + "visitor";
            URL url = new URL( uri );

            // Put parameters for the uri into a hashmap.
            HashMap<String, String> params = new HashMap<>();
            params.put( "_SocietyId", String.valueOf( MyApplication.societyId ) );
            params.put( "_AuthToken", String.valueOf( MyApplication.authToken ) );
            params.put( "_Id", checkOutJson.getString("VisitorId") );
            params.put( "_Action", "checkout" );
            // Throws JSONException if userData has no UserId; the catch below then logs it and no
            // request is made.
            params.put( "_UserId", MyApplication.userData.getString("UserId") );
            params.put( "_CheckOutDate", checkOutJson.getString("CheckOutDate") );
            params.put( "_CheckOutTime", checkOutJson.getString("CheckOutTime") );

            // Post uri and params to the APIClient.
            VisitorTask getVisitors = new VisitorTask();
            getVisitors.url = url;
            getVisitors.params = params;
            getVisitors.body = checkOutJson;
            getVisitors.progressMessage = "Checking-out Visitor...";
            getVisitors.position = position;
            getVisitors.action = "checkout";
            // Sent as GET with action checkout; onPostExecute needs both values to route the reply
            // to the single-row update branch.
            getVisitors.method = "GET";
            getVisitors.execute();
        }

        //*** Catch MalformedURLException ***
        catch( MalformedURLException e )
        {
            e.printStackTrace();
        }
        //*** Catch JSONException ***
        catch( JSONException e )
        {
            e.printStackTrace();
        }
    }

    /* Method to load the visitors list */
    protected void loadVisitors()
    {
        try
        {
            // Put the get visitors URI into a string and create an URL.
            String uri = getResources().getString( R.string.baseapiurl ) + "visitor";
            URL url = new URL( uri );

            // Put parameters for the URI into a hashmap.
            HashMap<String, String> params = new HashMap<>();

            // The Date To field holds dd/MM/yyyy text while the API expects yyyy-MM-dd, so the
            // text is parsed with the first format and written out with the second; for example
            // 07/01/yyyy becomes yyyy-01-07.
            SimpleDateFormat dateFormatD = new SimpleDateFormat( "dd/MM/yyyy" );
            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

            // This is the Date To field; both _DateFrom and _DateTo below come from its text, so
            // each request spans one day.
            TextView txtDateFrom = (TextView)findViewById(R.id.txtDateTo);

            params.put( "_SocietyId", String.valueOf( MyApplication.societyId ) );
            params.put( "_AuthToken", String.valueOf( MyApplication.authToken ) );
            // If the text can't be parsed, the ParseException skips the rest of the try block, so
            // no request is sent and the current list stays as it is.
            params.put( "_DateFrom", dateFormat.format( dateFormatD.parse( txtDateFrom.getText().toString() ) ) );
            params.put( "_DateTo", dateFormat.format( dateFormatD.parse( txtDateFrom.getText().toString() ) ) );

            // Post URI and params to the APIClient.
            VisitorTask getVisitors = new VisitorTask();
            getVisitors.url = url;
            getVisitors.params = params;
            getVisitors.method = "GET";
            // Action visitors routes the reply in onPostExecute to the branch that stores it in
            // MyApplication.visitorsData and rebuilds the list.
            getVisitors.action = "visitors";
            getVisitors.progressMessage = "Getting Visitors...";
            getVisitors.execute();
        }

        //*** Catch MalformedURLException ***
        catch( MalformedURLException | ParseException e )
        {
            e.printStackTrace();
        }
    }

    /* Method to show all the visitors on a list. */
    protected void showVisitors(JSONObject visitors)
    {
        // Load the ListView in which the visitors will be shown.
        listView = (ListView)findViewById( R.id.lvvisitor );

        JSONArray jsonArray = new JSONArray();
        try
        {
            // A missing reply, or a Visitors key that is null or absent, yields an empty array, so
            // the list is cleared rather than left showing the previous day.
            if( visitors == null || visitors.isNull("Visitors") )
            {
                jsonArray = new JSONArray();
            }
            else
            {
                jsonArray = visitors.getJSONArray("Visitors");
            }

            // Each fetch replaces the static adapter with a new one, and layoutName, listType and
            // idKey are set before it is attached to the ListView.
            adapter = new JsonListAdapter( this, jsonArray );
            adapter.layoutName = "activity_visitor_item";
            adapter.listType = "Visitor";
            adapter.idKey = "VisitorId";
            listView.setAdapter( adapter );
        }

        //*** Catch JSONException ****
        catch( JSONException e )
        {
            // If Visitors is present but is not an array, the adapter is not replaced and the old
            // list stays on screen.
            e.printStackTrace();
        }

        // Runs on every fetch, including the empty case, so that long-presses on rows open
        // onCreateContextMenu.
        registerForContextMenu( listView );
    }

    /**
     * Builds the check-out dialog for one visitor, with date and time fields that start at the
     * current moment and open pickers when tapped. Validation happens in the positive button
     * listener attached after show, and that listener reads MyApplication.selectedVisitor, so this
     * method must only be called after onCreateContextMenu has stored the pressed row.
     */
    protected void showCheckoutDialog(String visitorName, final int position)
    {
        AlertDialog.Builder alertBuilder;
        alertBuilder = new AlertDialog.Builder(this);

        // Load the checkout layout.
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View checkin = inflater.inflate( R.layout.activity_visitor_details_checkout, null, false );

        final TextView checkoutDate = checkin.findViewById( R.id.txtCheckoutDate );
        final TextView checkoutTime = checkin.findViewById( R.id.txtCheckoutTime );

        SimpleDateFormat dateFormatD = new SimpleDateFormat( "dd/MM/yyyy" );
        // Used only to parse the visitor's CheckInDate for the date picker's minimum below.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

        Calendar calendar = Calendar.getInstance();
        // Both fields start at now, so pressing Check-out without changes checks out at the
        // current date and minute.
        checkoutDate.setText( dateFormatD.format( calendar.getTime() ) );
        checkoutTime.setText( new SimpleDateFormat("HH:mm").format( calendar.getTime() ) );

        checkoutDate.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Calendar calendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog( view.getContext(), new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
                    {
                        String dayOfMonthS;
                        // DatePicker months are zero based, hence month + 1, and single digits get
                        // a leading zero; for example day 7 and month 0 become 07/01, matching the
                        // dd/MM/yyyy pattern parsed on submit.
                        if( String.valueOf( dayOfMonth ).length() < 2 )
                        {
                            dayOfMonthS = "0" + String.valueOf( dayOfMonth );
                        }
                        else
                        {
                            dayOfMonthS = String.valueOf( dayOfMonth );
                        }

                        String monthS;
                        if( String.valueOf( month + 1 ).length() < 2 )
                        {
                            monthS = "0" + String.valueOf( ( month + 1 ) );
                        }
                        else
                        {
                            monthS = String.valueOf( ( month + 1 ) );
                        }

                        checkoutDate.setText( dayOfMonthS + "/" + monthS + "/" + year );
                    }
                }, calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ) );

                try
                {
                    // Stops the user from choosing a date before the check-in day; if CheckInDate
                    // is missing or not in yyyy-MM-dd form, the picker opens with no minimum.
                    datePickerDialog.getDatePicker().setMinDate( dateFormat.parse( MyApplication.selectedVisitor.getString("CheckInDate") ).getTime() );
                }
                catch( ParseException | JSONException e )
                {
                    e.printStackTrace();
                }

                datePickerDialog.show();
            }
        } );

        checkoutTime.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Calendar calendar = Calendar.getInstance();
                // The final true selects 24-hour mode, matching the HH:mm pattern this field is
                // parsed with on submit.
                TimePickerDialog timePickerDialog = new TimePickerDialog( Visitor.this, new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute)
                    {
                        String hourS;
                        // Hours and minutes are padded the same way, so hour 9 and minute 5 are
                        // shown as 09:05.
                        if( String.valueOf( hour ).length() < 2 )
                        {
                            hourS = "0" + String.valueOf( hour );
                        }
                        else
                        {
                            hourS = String.valueOf( hour );
                        }

                        String minuteS;
                        if( String.valueOf( minute ).length() < 2 )
                        {
                            minuteS = "0" + String.valueOf( ( minute ) );
                        }
                        else
                        {
                            minuteS = String.valueOf( ( minute ) );
                        }

                        checkoutTime.setText( hourS + ":" + minuteS );
                    }
                }, calendar.get( Calendar.HOUR_OF_DAY ), calendar.get( Calendar.MINUTE ), true );

                timePickerDialog.show();
            }
        } );

        // Set the dialog title, view and button texts.
        alertBuilder.setTitle( "Check-out " + visitorName );
        alertBuilder.setView( checkin );
        // This empty handler only makes the builder create the positive button; the real listener
        // is attached after show.
        alertBuilder.setPositiveButton( "Check-out", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

            }
        } );
        alertBuilder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        } );

        final AlertDialog goCheckout = alertBuilder.create();
        // show must come before getButton, because the dialog's buttons don't exist until it is
        // shown.
        goCheckout.show();

        // java code to override button handler so that the dialog doesn't dismiss when OK is clicked.
        Button theButton = goCheckout.getButton( DialogInterface.BUTTON_POSITIVE );
        theButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stays false so the dialog remains open unless the check-out goes ahead.
                Boolean wantToCloseDialog = false;

                try
                {
                    // A visitor can only be checked out once AuthorisedBy or RejectedBy holds a
                    // non-zero id.
                    if( Long.parseLong( MyApplication.selectedVisitor.getString("AuthorisedBy") ) != 0 || Long.parseLong( MyApplication.selectedVisitor.getString("RejectedBy") ) != 0 )
                    {
                        SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm" );
                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
                        SimpleDateFormat dateFormatD = new SimpleDateFormat( "dd/MM/yyyy" );
                        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

                        // CheckInTime carries a full date and time, while the dialog has separate
                        // date and time texts; these are merged below into one Calendar for the
                        // comparison.
                        Date checkInDateTime = dateTimeFormat.parse( MyApplication.selectedVisitor.getString("CheckInTime") );
                        Date checkOutDate = dateFormatD.parse( checkoutDate.getText().toString() );
                        Date checkOutTime = timeFormat.parse( checkoutTime.getText().toString() );

                        // The time text is parsed on its own, so only its hour and minute are
                        // copied onto the chosen date; seconds and milliseconds stay zero from the
                        // date-only parse.
                        Calendar checkOutDateTime = Calendar.getInstance();
                        Calendar time = Calendar.getInstance();
                        checkOutDateTime.setTimeInMillis( checkOutDate.getTime() );
                        time.setTimeInMillis( checkOutTime.getTime() );

                        checkOutDateTime.set( Calendar.HOUR_OF_DAY, time.get( Calendar.HOUR_OF_DAY ) );
                        checkOutDateTime.set( Calendar.MINUTE, time.get( Calendar.MINUTE ) );

                        // Equal values pass. For a check-in at 14:30:00 on the chosen day, picking
                        // 14:15 shows the toast, while 14:30 succeeds.
                        if( checkOutDateTime.getTimeInMillis() >= checkInDateTime.getTime() )
                        {
                            // json is the same object as MyApplication.selectedVisitor, so the two
                            // put calls change that shared object before it is sent.
                            JSONObject json = MyApplication.selectedVisitor;
                            json.put("CheckOutDate", dateFormat.format( dateFormatD.parse( checkoutDate.getText().toString() ) ) );
                            json.put("CheckOutTime", checkoutTime.getText().toString() );

                            checkOutVisitor( json, position );

                            // The dialog closes as soon as the request starts; the row itself is
                            // updated later, when VisitorTask receives the reply.
                            wantToCloseDialog = true;
                        }
                        else
                        {
                            Toast.makeText( view.getContext(), "Check-out time can't be before Check-in time.", Toast.LENGTH_LONG ).show();
                        }
                    }
                    else
                    {
                        Toast.makeText( view.getContext(), "This visitor has not been authorised so can't be checked out.", Toast.LENGTH_LONG ).show();
                    }
                }
                catch( JSONException | ParseException e )
                {
                    // Parse and JSON errors are only logged, so the dialog stays open with no
                    // message.
                    e.printStackTrace();
                }

                if( wantToCloseDialog )
                    goCheckout.dismiss();
                //else dialog stays open.
            }
        } );
    }

    /* Method to setup the on click event to show a configure the datepicker for the Date To. */
    protected void setupDateToPicker()
    {
        final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

        final TextView dateTo = (TextView)findViewById( R.id.txtDateTo );
        // Picking a date only rewrites the field text; the list is fetched again only when the Go
        // image calls loadVisitors.
        dateTo.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date rather than on the date already in the field.
                DatePickerDialog datePickerDialog = new DatePickerDialog( view.getContext(), new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
                    {
                        String dayOfMonthS;
                        // Same zero padding as the check-out picker, keeping the dd/MM/yyyy text
                        // that loadVisitors parses.
                        if( String.valueOf( dayOfMonth ).length() < 2 )
                        {
                            dayOfMonthS = "0" + String.valueOf( dayOfMonth );
                        }
                        else
                        {
                            dayOfMonthS = String.valueOf( dayOfMonth );
                        }

                        String monthS;
                        if( String.valueOf( month + 1 ).length() < 2 )
                        {
                            monthS = "0" + String.valueOf( ( month + 1 ) );
                        }
                        else
                        {
                            monthS = String.valueOf( ( month + 1 ) );
                        }

                        dateTo.setText( dayOfMonthS + "/" + monthS + "/" + year );
                    }
                }, calendar.get( Calendar.YEAR ), calendar.get( Calendar.MONTH ), calendar.get( Calendar.DAY_OF_MONTH ) );
                datePickerDialog.show();
            }
        } );
    }

    /* Method to set the default date on the Date To (output is dd/MM/yyyy) */
    protected void setDefaultDateTo()
    {
        TextView dateTo = (TextView)findViewById( R.id.txtDateTo );
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

        Calendar calendar = Calendar.getInstance();

        String day;
        // Padding keeps the text in dd/MM/yyyy form, and Calendar months are zero based, hence the
        // + 1 below.
        if( String.valueOf( calendar.get( Calendar.DAY_OF_MONTH ) ).length() < 2 )
        {
            day = "0" + String.valueOf( calendar.get( Calendar.DAY_OF_MONTH ) );
        }
        else
        {
            day = String.valueOf( calendar.get( Calendar.DAY_OF_MONTH ) );
        }

        String month;
        if( String.valueOf( calendar.get( Calendar.MONTH ) + 1 ).length() < 2 )
        {
            month = "0" + String.valueOf( ( calendar.get( Calendar.MONTH ) + 1 ) );
        }
        else
        {
            month = String.valueOf( ( calendar.get( Calendar.MONTH ) + 1 ) );
        }

        dateTo.setText( day + "/" + month + "/" + calendar.get( Calendar.YEAR ) );
    }

    /* Method to set the welcome text on the visitor page. */
    protected void showWelcomeText()
    {
        TextView txtWelcome = (TextView)findViewById( R.id.txtWelcome );

        // Without society data a fixed greeting is shown; a JSONException from a missing _Society
        // or SocietyName leaves the text the layout already had.
        if( MyApplication.societyData == null)
        {
            txtWelcome.setText( "Welcome to App Society" );
        }
        else try
        {
            txtWelcome.setText( "Welcome to " + MyApplication.societyData.getJSONObject("_Society").getString("SocietyName") );
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * The three title checks below are separate if statements, and the titles are matched against
     * the strings added in onCreateContextMenu, so renaming a menu entry there needs the same
     * change here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Acts on MyApplication.selectedVisitor, which onCreateContextMenu set for the pressed row.
        // info.position is only used for Edit and Check-out.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        try
        {
            JSONObject json = MyApplication.selectedVisitor;

            SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );
            Calendar checkOutDate = Calendar.getInstance();
            // CheckOutDate is parsed before any branch runs, so if it is missing or not in
            // yyyy-MM-dd form, none of the actions run. Below, a parsed year of 1 or less counts
            // as not yet checked out.
            checkOutDate.setTime( dateFormat.parse( json.getString("CheckOutDate").toString() ) );

            if( item.getTitle().equals( "Delete" ) )
            {
                // Deleting needs AuthorisedBy and RejectedBy both zero or negative and no
                // check-out date; the two refusals show slightly different messages.
                if( Long.parseLong( json.getString("AuthorisedBy").toString() ) <= 0 && Long.parseLong( json.getString("RejectedBy").toString() ) <= 0 )
                {
                    if( checkOutDate.get( Calendar.YEAR ) <= 1 )
                    {
                        // Read before the dialog opens and captured as final, so the confirmation
                        // uses this id even if selectedVisitor changes later.
                        final long visitorId = Long.parseLong( json.getString("VisitorId") );

                        AlertDialog.Builder deleteAlertBuilder = new AlertDialog.Builder(this);

                        // Set the dialog title and button texts.
                        deleteAlertBuilder.setTitle( "Confirm Deletion" );
                        deleteAlertBuilder.setMessage( "Press OK if you want to proceed with deletion or Cancel to return back." );

                        deleteAlertBuilder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        } );

                        // Empty, as in the check-out dialog; the real handler is attached to the
                        // button after show.
                        deleteAlertBuilder.setPositiveButton( "OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {

                            }
                        } );

                        final AlertDialog deleteVisitor = deleteAlertBuilder.create();
                        deleteVisitor.show();

                        Button theButton = deleteVisitor.getButton( DialogInterface.BUTTON_POSITIVE );
                        theButton.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The dialog always closes once the request is handed off; a
                                // failure arrives later as a message dialog from VisitorTask.
                                Boolean wantToCloseDialog = false;

                                // The list is reloaded once the server confirms the delete.
                                deleteVisitor( visitorId );

                                wantToCloseDialog = true;

                                if( wantToCloseDialog )
                                    deleteVisitor.dismiss();
                            }
                        } );
                    }
                    else
                    {
                        appHelper.showMessageDialog( "An authorised/rejected/checked-out Visitor can't be deleted", Visitor.this , "OK, Got it!", null );
                    }
                }
                else
                {
                    appHelper.showMessageDialog( "An approved/rejected/checked-out Visitor can't be deleted", Visitor.this , "OK, Got it!", null );
                }
            }
            if( item.getTitle().equals( "Edit" ) )
            {
                if( Long.parseLong( json.getString("AuthorisedBy").toString() ) <= 0 && Long.parseLong( json.getString("RejectedBy").toString() ) <= 0 )
                {
                    if( checkOutDate.get( Calendar.YEAR ) <= 1 )
                    {
                        // formMode 2 and the Position extra are passed on to VisitorDetails; the
                        // new-visitor path in onOptionsItemSelected sets formMode 1 and no
                        // position.
                        MyApplication.formMode = 2;

                        // Start an intent to edit the json object row.
                        Intent editVisitorIntent = new Intent(this, VisitorDetails.class);
                        editVisitorIntent.putExtra( "Position", info.position );
                        startActivity(editVisitorIntent);
                    }
                    else
                    {
                        appHelper.showMessageDialog( "An authorised/rejected/checked-out Visitor can't be edited", Visitor.this , "OK, Got it!", null );
                    }
                }
                else
                {
                    appHelper.showMessageDialog( "An authorised/rejected/checked-out Visitor can't be edited", Visitor.this , "OK, Got it!", null );
                }
            }
            if( item.getTitle().equals( "Check-out" ) )
            {
                // This branch only checks the date; the authorised-or-rejected rule is applied
                // when the check-out dialog is submitted.
                if( checkOutDate.get( Calendar.YEAR ) <= 1 )
                {
                    showCheckoutDialog( json.getString("VisitorName"), info.position );
                }
                else
                {
                    appHelper.showMessageDialog( "This visitor is already checked-out", this, "OK, Got it!", null );
                }
            }
        }
        catch( JSONException | ParseException e)
        {
            e.printStackTrace();
        }

        // The superclass result is returned even when an item was handled above.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        new CrashReporter(this);
        Toolbar myToolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( myToolbar );

        // The toolbar has to be set as the support action bar first, or getSupportActionBar would
        // have nothing to return here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before the first loadVisitors call, which parses this field's dd/MM/yyyy text
        // and would otherwise stop at a ParseException.
        setDefaultDateTo();
        setupDateToPicker();
        showWelcomeText();

        ImageView imgGoButton = (ImageView)findViewById( R.id.imgGo );
        // The Go image reloads the list for the date now in the field.
        imgGoButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loadVisitors();
            }
        } );

        // Initial fetch, for today's date.
        loadVisitors();
    }

    /**
     * Stores the long-pressed row in MyApplication.selectedVisitor, which the item handlers and
     * the check-out dialog read afterwards. Edit and Delete are added only when the VT permission
     * checks allow them, while Check-out is always offered. A row without VisitorName throws
     * before any item is added, leaving the menu empty.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        try
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
            JSONObject json;
            // info.position indexes the adapter, so the static adapter must be the one attached to
            // this list.
            json = (JSONObject)adapter.getItem( info.position );
            MyApplication.selectedVisitor = json;
            menu.setHeaderTitle( json.getString("VisitorName") );

            if( appHelper.canEdit("VT") )
            {
                menu.add( "Edit" );
            }
            if( appHelper.canDelete("VT") )
            {
                menu.add( "Delete" );
            }

            menu.add( "Check-out" );

            contextViewId = v.getId();
        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the toolbar menu, tints the new-visitor icon white and connects the search view to
     * this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate( R.menu.menu_visitor, menu );
        MenuItem newVisitor = menu.findItem( R.id.action_new_visitor);
        Drawable drawableImage = newVisitor.getIcon();

        // From Lollipop on, setTint is available; older versions apply a colour filter to a
        // mutated drawable so that the change does not reach other users of the same drawable.
        if( ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) )
        {
            drawableImage.setTint(Color.WHITE);
        }
        else
        {
            drawableImage = drawableImage.mutate();
            drawableImage.setColorFilter(ContextCompat.getColor( this, R.color.colorWhite), PorterDuff.Mode.SRC_IN );
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_searchvisitor);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // onQueryTextChange filters as the user types, while onQueryTextSubmit returns false to
        // leave submission to the SearchView's default handling.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_new_visitor) {
            // Without the VT add permission a toast is shown instead of opening VisitorDetails,
            // and the item still counts as handled.
            if( appHelper.canAdd("VT") )
            {
                MyApplication.formMode = 1;
                Intent visitorDetails = new Intent(this, VisitorDetails.class);
                startActivity(visitorDetails);
            }
            else
            {
                Toast.makeText( this, "You don't have permissions to add new visitor", Toast.LENGTH_LONG).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Paired with the markVisible call in onResume.
        MyApplication.markNotVisible();
    }

    @Override
    public boolean onQueryTextChange(String query)
    {
        // Typing before the first list has arrived does nothing, since adapter is still null.
        if( adapter == null )
            return true;
        // Set on every call, so a fresh adapter from a later fetch also gets it.
        adapter.filterType = "Visitor";
        adapter.getFilter().filter( query );
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // A newer Visitor screen may have set its own adapter meanwhile; only this screen's is dropped.
        if( listView != null && listView.getAdapter() == adapter )
            adapter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyApplication.markVisible();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Runs one API request per instance: the caller sets url, params and method, and optionally
     * body, action and position, before execute. An AsyncTask instance can run only once, so each
     * call site creates a new one.
     */
    public class VisitorTask extends AsyncTask<Void, Void, JSONObject>
    {
        public URL url;
        public HashMap<String, String> params;
        /**
         * Stays null for the list fetch and the delete; only the check-out sets it.
         */
        public JSONObject body;

        public String progressMessage = "";
        public String method = "GET";
        /**
         * Read only in onPostExecute, together with method, to decide how a GET reply updates the
         * screen.
         */
        public String action = "";

        HttpRequester apiClient;
        /**
         * Created along with the task, so it is tied to the activity instance that started the
         * request.
         */
        ProgressDialog progressDialog = new ProgressDialog( Visitor.this );

        /**
         * The adapter row to replace after a check-out; the other actions don't use it.
         */
        public int position = 0;

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            // Runs off the UI thread. apiClient is assigned in onPreExecute, which AsyncTask runs
            // first on the UI thread.
            return apiClient.requestObject( this.url.toString(), this.method, this.params, body, Visitor.this);
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            try
            {
                // Only "OK" replies to GET and DELETE tasks update the UI. Every reply hides the
                // progress dialog.
                if( result.getString("Status").equals("OK") )
                {
                    progressDialog.dismiss();
                    if( this.method.equals("DELETE") )
                        loadVisitors();
                    if( this.method.equals("GET") )
                    {
                        if( this.action.equals("checkout") )
                        {
                            // The check-out reply is expected to carry the updated visitor as the
                            // first element of Visitors; it replaces the row at position without a
                            // refetch.
                            JSONObject json = result.getJSONArray("Visitors").getJSONObject(0);

                            adapter.updateItem( position, json );
                            adapter.notifyDataSetChanged();
                        }
                        if( this.action.equals("visitors") )
                        {
                            // The list reply is kept in MyApplication.visitorsData as well as shown.
                            MyApplication.visitorsData = result;
                            showVisitors( result );
                        }
                    }
                }
                else if( result.getString("Status").equals("NOT OK") && result.getString("StatusMessage").equals("Authentication Failed") )
                {
                    progressDialog.dismiss();

                    Toast.makeText(Visitor.this, "Authentication code expired, please restart the app.", Toast.LENGTH_LONG).show();
                    Visitor.this.finish();
                }
                else
                {
                    progressDialog.dismiss();

                    // Any other status shows the server's StatusMessage in a dialog.
                    appHelper.showMessageDialog( result.getString("StatusMessage"), Visitor.this, "OK, got it!", null );
                }
            }
            catch( JSONException e )
            {
                // Dismissing here means the blocking dialog does not stay up when the reply lacks
                // Status or the fields a branch expects.
                progressDialog.dismiss();

                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute()
        {
            // The dialog can't be cancelled by touch or back, so the screen stays blocked until
            // onPostExecute dismisses it.
            this.progressDialog.setMessage( this.progressMessage );
            this.progressDialog.show();
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setCancelable(false);

            super.onPreExecute();
            apiClient = new HttpRequester();
        }
    }
}
