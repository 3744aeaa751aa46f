/*
 * Turns a JSONArray of records into list rows for an Android AdapterView, choosing a row binder by
 * listType and a search matcher by filterType. Two arrays are kept: filteredItems holds the full
 * set and items holds the rows currently shown. Filtering through ListFilter rebuilds items from
 * filteredItems, while addItem, removeItem, updateItem and clearItems change the arrays and then
 * mirror the full set into MyApplication through cacheList. The public string fields (layoutName,
 * listType, filterType, idKey) should be set before rows are drawn or items change, since getView,
 * the filter and the mutators all read them.
 */
package app.common;

import obvira.appsociety.MyApplication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListAdapter extends BaseAdapter implements Filterable {
    //Public Strings/integers
    public String layoutName = "";                        //Stores the layout name.
    /**
     * listType picks the row binder in bindItemView, whether cacheList mirrors the list and
     * whether bindDirectory refreshes the header; an unmatched value leaves rows unbound and
     * nothing cached.
     */
    public String listType = "";                        //Stores the list type.
    /**
     * filterType is read only by matchesFilter, separately from listType, so a screen can bind
     * rows one way and search another; an unmatched value makes every non-empty query return no
     * rows.
     */
    public String filterType = "";                        //Stores the filter type.
    /**
     * idKey names the field whose string value identifies a record; removeItem and getItemId parse
     * it with Long.parseLong, so it must hold a whole number, and a NumberFormatException is not
     * caught there.
     */
    public String idKey = "";                            //Stores the key being used as the ID.
    public String defaultLabel = "";                    //Stores the default label if no item exists.

    //Public Objects
    public View headerView;                                //Stores the view of the header in the list.
    /**
     * Handed unchanged to UnitCountUpdater for the Directory header; nothing in this class reads
     * it.
     */
    public Map viewMap;                                    //Stores the map for the views in the list.
    public JSONArray pendingItems = null;                //Stores the array of pending items for the list.
    //Public JSON Arrays
    public JSONArray items;                            //Stores the array of items visible in the list.
    public JSONArray filteredItems;                    //Stores the full array of items the filter runs on.
    /**
     * Used only for its findIndexByValue lookup in addItem.
     */
    SocietyActivity jsonHelper = new SocietyActivity();
    private final Context context;
    private Filter filter;

    /**
     * Both fields start as the same array object, so until a non-empty filter, removeItem or
     * clearItems replaces one of them, a put into either shows in both. getFilter only builds the
     * filter here; no filtering runs.
     */
    public JsonListAdapter(Context context, JSONArray resultsArray) {
        //Store the JSON Results array.
        this.filteredItems = resultsArray;
        this.items = resultsArray;
        //Store the context.
        this.context = context;
        //Get the filtered if the list requires filtering.
        this.getFilter();
    }

    /**
     * Returns true when the record should stay in the results for query; the query is never empty
     * here, since performFiltering only calls this for a non-empty constraint. A filterType with
     * no case falls through to false.
     */
    private boolean matchesFilter(String filterType, JSONObject record, String query) {
        RecordFilter recordFilter = new RecordFilter();

        switch (filterType) {
            case "LedgerView":
                return recordFilter.matchesDateRange(record, query);

            case "Directory_Default":
                return recordFilter.matchesUnitText(record, query);

            case "Directory_Wing":
                return recordFilter.matchesWingId(record, query);

            case "SearchVehicles":
                return recordFilter.matchesVehicleOrUnit(record, query);

            case "Ledger":
                return recordFilter.matchesLedgerGroup(record, query);

            case "LedgerGroup":
                return recordFilter.matchesLedgerType(record, query);

            case "Bill":
                return recordFilter.matchesFinancialYearId(record, query);

            case "DocLib":
                return recordFilter.matchesDocType(record, query);

            case "Meetings":
                return recordFilter.matchesMeetingSubject(record, query);

            case "ReportsOwner":
                return recordFilter.matchesOwnerName(record, query);

            case "ReportsRenter":
                return recordFilter.matchesRenterName(record, query);

            case "Visitor":
                return recordFilter.matchesVisitor(record, query);

            case "Poll":
                return recordFilter.matchesPollStatus(record,query);

            case "Vouchers":
                return recordFilter.matchesVoucher(record,query);

            case "Help":
                return recordFilter.matchesKaTitle(record, query);

            case "InterestOverrides":
                return recordFilter.matchesFinancialYear(record, query);

            case "UnitPayments":
                return recordFilter.matchesFyRecord(record, query);

            case  "MyPayments":
                return recordFilter.matchesYearId(record, query);

            case "UnitOutstanding":
                return recordFilter.matchesUnitType(record, query);

            case "MyReceiptView":
                return recordFilter.matchesYear(record, query);

            case "MyVisitor":
                return recordFilter.matchesVisitorName(record, query);

            case "SelectUnits":
                return recordFilter.matchesUnitDetails(record, query);
        }
            return false;
    }

    /**
     * Called after every filter publish, so for the Directory list the header counts are
     * recomputed from the rows now visible rather than from the full set; other list types leave
     * the header untouched.
     */
    private void bindDirectory(String listType, View headerView) {
        UnitCountUpdater unitCountUpdater = new UnitCountUpdater();
        switch (listType) {
            case "Directory":
                unitCountUpdater.updateUnitCount(headerView, this.items, viewMap);
                break;
        }
    }
    /**
     * Fills rowView for the record at rowPos in items by delegating to one ListRowBinder method
     * per list type, returning whatever view the binder hands back. Visitor and ReturningVisitor
     * share bindArrivedVisitor, and a few binders also take the position, the header view or the
     * row's context. A listType with no case returns the view as inflated, with no data bound.
     */
    private View bindItemView(final String listType, View rowView, int rowPos) {
        ListRowBinder listRowBinder = new ListRowBinder();
        switch (listType) {
            case "Request":
                rowView = listRowBinder.bindRequestStatus(rowView, (JSONObject) getItem(rowPos));
                break;

            case "RequestView":
                rowView = listRowBinder.bindStatusHistory(rowView, (JSONObject) getItem(rowPos));
                break;

            case "SocietyManager":
                rowView = listRowBinder.bindManagerItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "BatchBill":
                rowView = listRowBinder.bindBill(rowView, (JSONObject) getItem(rowPos));
                break;

            case "BillBatch":
                rowView = listRowBinder.bindBillPeriod(rowView, (JSONObject) getItem(rowPos));
                break;

            case "BillDetails":
                rowView = listRowBinder.bindCharge(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Bill":
                rowView = listRowBinder.bindBillSummary(rowView, (JSONObject) getItem(rowPos));
                break;

            case "SelectUnits":
                rowView = listRowBinder.bindUnitSelection(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Charge":
                rowView = listRowBinder.bindChargeItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "UDVehicle":
                rowView = listRowBinder.bindVehicleCard(rowView, (JSONObject) getItem(rowPos));
                break;

            case "SearchVehicles":
                rowView = listRowBinder.bindVehicleSection(rowView, (JSONObject) getItem(rowPos));
                break;

            case "UDCharge":
                rowView = listRowBinder.bindCharges(rowView, (JSONObject) getItem(rowPos));
                break;

            case "UnitOutstanding":
                rowView = listRowBinder.bindOutstandingUnit(rowView, (JSONObject) getItem(rowPos), rowPos);
                break;

            case "UDRenter":
                rowView = listRowBinder.bindRenterCard(rowView, (JSONObject) getItem(rowPos));
                break;

            case "ReportsRenter":
                rowView = listRowBinder.bindRenterSection(rowView, (JSONObject) getItem(rowPos));
                break;

            case "UDOwner":
                rowView = listRowBinder.bindOwnerCard(rowView, (JSONObject) getItem(rowPos));
                break;

            case "ReportsOwner":
                rowView = listRowBinder.bindOwnerSection(rowView, (JSONObject) getItem(rowPos), headerView);
                break;

            case "MyAccount":
                rowView = listRowBinder.bindUnitArea(rowView, (JSONObject) getItem(rowPos));
                break;

            case "UDNominee":
                rowView = listRowBinder.bindNominee(rowView, (JSONObject) getItem(rowPos));
                break;

            case "UnitUpdate":
                rowView = listRowBinder.bindAlertMode(rowView, (JSONObject) getItem(rowPos));
                break;

            case "DocLib":
                rowView = listRowBinder.bindDocumentEntry(rowView, (JSONObject) getItem(rowPos), rowView.getContext());
                break;

            case "UDDocument":
                rowView = listRowBinder.bindDocumentItem(rowView, (JSONObject) getItem(rowPos), rowView.getContext());
                break;


            case "PollResponses":
                rowView = listRowBinder.bindPollDetails(rowView, (JSONObject) getItem(rowPos));
                break;

            case "PreAuthorizedVisitor":
                rowView = listRowBinder.bindExpectedVisitor(rowView, (JSONObject) getItem(rowPos), rowPos);
                break;

            case "ReturningVisitor":
                rowView = listRowBinder.bindArrivedVisitor(rowView, (JSONObject) getItem(rowPos), rowPos);
                break;

            case "Visitor":
                rowView = listRowBinder.bindArrivedVisitor(rowView, (JSONObject) getItem(rowPos), rowPos);
                break;

            case "MyVisitor":
                rowView = listRowBinder.bindVisitorEntry(rowView, (JSONObject) getItem(rowPos), rowPos);
                break;

            case "Reminder":
                rowView = listRowBinder.bindReminderItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "MyPayments":
                rowView = listRowBinder.bindPaymentStatus(rowView, (JSONObject) getItem(rowPos));
                break;

            case "InterestOverrides":
                rowView = listRowBinder.bindInterestBill(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Downloads":
                rowView = listRowBinder.bindFileItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "UserNotice":
                rowView = listRowBinder.bindNoticeSummary(rowView, (JSONObject) getItem(rowPos));
                break;

            case "PublicNotice":
                rowView = listRowBinder.bindNoticeItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Committee":
                rowView = listRowBinder.bindMemberGroup(rowView, (JSONObject) getItem(rowPos));
                break;

            case "CommitteeView":
                rowView = listRowBinder.bindPostItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Help":
                rowView = listRowBinder.bindHelpArticle(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Poll":
                rowView = listRowBinder.bindPollSummary(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Meetings":
                rowView =listRowBinder.bindMeeting(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Ledger":
                rowView = listRowBinder.bindLedgerBalanceSummary(rowView, (JSONObject) getItem(rowPos));
                break;

            case "LedgerGroup":
                rowView = listRowBinder.bindLedgerBalanceType(rowView, (JSONObject) getItem(rowPos));
                break;

            case "TrialBalance":
                rowView = listRowBinder.bindLedgerGroupRow(rowView, (JSONObject) getItem(rowPos));
               break;

            case "TrialBalanceLedgerGroup":
                rowView = listRowBinder.bindLedgerBalanceItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "PLAccount":
                rowView = listRowBinder.bindLedgerTypeItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "PLAccountLedgerType":
                rowView = listRowBinder.bindLedgerGroupItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "PLAccountLedgerGroup":
                rowView = listRowBinder.bindLedgerItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "TrialBalanceLedger":
                rowView = listRowBinder.bindVoucherEntryWithTag(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Vouchers":
                rowView = listRowBinder.bindVoucherSummary(rowView, (JSONObject) getItem(rowPos));
                break;

            case "LabelVoucher":
                rowView = listRowBinder.bindLabelTotals(rowView, (JSONObject) getItem(rowPos));
                break;

            case "PLAccountLedger":
                rowView = listRowBinder.bindVoucherEntry(rowView, (JSONObject) getItem(rowPos));
                break;

            case "SocietyAdmin":
                rowView = listRowBinder.bindAdminItem(rowView, (JSONObject) getItem(rowPos));
                break;

            case "MyReceiptView":
                rowView = listRowBinder.bindVoucherRow(rowView, (JSONObject) getItem(rowPos));
                break;

            case "LedgerView":
                rowView = listRowBinder.bindTransactionBalance(rowView, (JSONObject) getItem(rowPos));
               break;

            case "MyLedgerView":
                rowView = listRowBinder.bindTransactionRow(rowView, (JSONObject) getItem(rowPos));
                break;

            case "Directory":
                rowView = listRowBinder.bindUnitOwners(rowView, (JSONObject) getItem(rowPos));
                break;

            case "UnitPayments":
                rowView = listRowBinder.bindPayment(rowView, (JSONObject) getItem(rowPos));
                break;
           }

            return rowView;
        }



    /**
     * Only these five list types are mirrored into the reply their screen keeps in MyApplication
     * (LedgerGroup: lastResponse, Ledger: ledgerData, notices: primaryListData / secondaryListData,
     * Request: requestsResponse). The full set
     * (filteredItems) is stored, not the filtered view, so a cached list never depends on the
     * current query.
     */
    private void cacheList(String listType) {
        // A JSONException from put is only printed. The MyApplication object for the matching case
        // must already be non-null when this runs.
        try {
            switch (listType) {

                case "LedgerGroup":
                    MyApplication.lastResponse.remove("LedgerGroups");
                    MyApplication.lastResponse.put("LedgerGroups", filteredItems);
                    break;

                case "Ledger":
                    MyApplication.ledgerData.remove("Ledgers");
                    MyApplication.ledgerData.put("Ledgers", filteredItems);
                    break;

                case "PublicNotice":
                    MyApplication.primaryListData.remove("PublicNotices");
                    MyApplication.primaryListData.put("PublicNotices", filteredItems);
                    break;

                case "UserNotice":
                    MyApplication.secondaryListData.remove("UserNotices");
                    MyApplication.secondaryListData.put("UserNotices", filteredItems);
                    break;

                case "Request":
                    MyApplication.requestsResponse.remove("Requests");
                    MyApplication.requestsResponse.put("Requests", filteredItems);
                    break;
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The record joins the visible rows first and is shown at once; it joins the full set only if
     * findIndexByValue returns a negative index for its idKey value. A record without idKey throws
     * before cacheList runs. When items and filteredItems are the same array, as after
     * construction or an empty query, the record is already in filteredItems when that check runs.
     */
    public void addItem(JSONObject jsonObject) {
        //Add the object to the visible items array.
        this.items.put(jsonObject);
        //Reload the list.
        this.notifyDataSetChanged();
        //Check to see whether the item can be added to the full array.
        try {
            if (this.jsonHelper.findIndexByValue(this.filteredItems,
                    this.idKey, jsonObject.getString(this.idKey)) < 0) {
                //Add the object to the full items list.
                this.filteredItems.put(jsonObject);
            }
            cacheList(this.listType);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rebuilds both arrays without every record whose idKey equals itemId, so duplicates go too:
     * visible ids 3, 5, 3 with itemId 3 leave a visible array holding only 5. Afterwards items and
     * filteredItems are separate arrays even if they were shared before. A JSONException part way
     * through leaves items already replaced but filteredItems unchanged, and skips the refresh and
     * the cache.
     */
    public void removeItem(long itemId) {
        //Copy every item except the one with the supplied ID to a new array.
        try {
            JSONObject iteratedItem = new JSONObject();
            JSONArray iteratedItems = new JSONArray();
            for (int i = 0; i < this.items.length(); i++) {
                //Get each item of the JSON array.
                iteratedItem = this.items.getJSONObject(i);
                //Check whether item should be copied to the array.
                if (Long.parseLong(iteratedItem.getString(this.idKey)) != itemId) {
                    iteratedItems.put(iteratedItem);
                }
            }
            //Copy the iterated items to the original array.
            this.items = iteratedItems;

            // The same rule is applied to the full set so that a later filter, or a cleared query,
            // does not bring the record back.
            iteratedItem = new JSONObject();
            iteratedItems = new JSONArray();
            for (int i = 0; i < this.filteredItems.length(); i++) {
                //Get each item of the JSON array.
                iteratedItem = this.filteredItems.getJSONObject(i);
                //Check whether item should be copied to the array.
                if (Long.parseLong(iteratedItem.getString(this.idKey)) != itemId) {
                    iteratedItems.put(iteratedItem);
                }
            }
            //Copy the iterated items to the original array.
            this.filteredItems = iteratedItems;

            //Reload the adapter.
            this.notifyDataSetChanged();
            // Caches only after both arrays are rebuilt, so the stored full set no longer holds
            // the removed record.
            cacheList(this.listType);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A null items array counts as an empty list.
     */
    @Override

    public int getCount() {
        //Return a count of the items stored in the JSON Array Object.
        return (this.items == null ? 0 : this.items.length());
    }

    /**
     * Built lazily and reused, so every caller shares the one ListFilter and its results always
     * land in this adapter's items.
     */
    @Override
    public Filter getFilter() {
        //Check for the existence of the filter.
        if (this.filter == null) {
            this.filter = new ListFilter();
        }

        return this.filter;
    }

    /**
     * The position indexes the visible rows, not the full set; an entry that cannot be read as a
     * JSONObject yields an empty JSONObject instead of throwing, so binders receive an object with
     * no fields.
     */
    @Override
    public Object getItem(int position) {
        JSONObject itemObject = new JSONObject();
        try {
            itemObject = this.items.getJSONObject(position);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return itemObject;
    }

    /**
     * Returns the record's idKey value as a long, for example "42" gives 42, or 0 when the entry
     * or key cannot be read. A value that is not a whole number throws NumberFormatException.
     */
    @Override
    public long getItemId(int position) {
        JSONObject itemObject = new JSONObject();
        try {
            itemObject = this.items.getJSONObject(position);
            return Long.parseLong(itemObject.getString(this.idKey));
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return 0;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        //Handles the layout view and binds data to the list item.
        //Get the layout.
        if (rowView == null) {
            // Only a fresh view is inflated; a recycled rowView goes straight to the binder, which
            // has to overwrite every field it sets. The layout is looked up by the name in
            // layoutName within the app's package and inflated without a parent.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(context.getResources().getIdentifier(
                    this.layoutName, "layout", context.getPackageName()), null);
        }
        //Switch to the corresponding function depending on the list type.
        rowView = bindItemView(this.listType, rowView, position);

        //Return the row layout view.
        return rowView;
    }

    /**
     * Gives items and filteredItems two new, separate empty arrays and caches the empty full set,
     * so the mirrored MyApplication list is emptied too.
     */
    public void clearItems() {
        JSONObject iteratedItem = new JSONObject();
        //Clear the array.
        this.items = new JSONArray();
        this.filteredItems = new JSONArray();
        //Reload the adapter.
        this.notifyDataSetChanged();
        cacheList(this.listType);
    }

    /**
     * Walks the keys the existing visible record already has and copies each one's value from
     * args; keys found only in args are ignored, and a key missing from args throws and stops the
     * loop with earlier keys already written. Filtering keeps the same JSONObject instances, so
     * the change also shows in filteredItems, which cacheList then stores. itemIndex counts
     * visible rows.
     */
    public void updateItem(int itemIndex, JSONObject args) {
        Iterator<String> argKeys;
        String argKey;

        try {
            //Iterate through the keys of the existing item.
            argKeys = this.items.getJSONObject(itemIndex).keys();
            while (argKeys.hasNext()) {
                argKey = argKeys.next();
                //Check if the argument is an array.
                if ((args.getString(argKey).startsWith("[{")) ||
                        (args.getString(argKey).startsWith("[]"))) {
                    // A JSONArray of objects or an empty JSONArray renders as text starting "[{"
                    // or "[]" and is stored as the array itself; any other value, numbers
                    // included, is stored as its string form, so 150 becomes "150".
                    this.items.getJSONObject(itemIndex).put(argKey, args.getJSONArray(argKey));
                } else {
                    //Add the raw string value to the items JSON object.
                    this.items.getJSONObject(itemIndex).put(argKey, args.getString(argKey));
                }
            }
            //Reload the list.
            this.notifyDataSetChanged();
            cacheList(this.listType);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread, so the search reads filteredItems off the UI thread while only publishResults
     * changes items.
     */
    private class ListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            //Create the new filter results.
            FilterResults filterResults = new FilterResults();
            //Create an array to store the filtered results.
            JSONArray resultItems = new JSONArray();
            JSONObject resultItem;

            // A null or empty query hands back filteredItems itself rather than a copy, so items
            // and filteredItems become the same array again.
            if ((constraint != null) && (constraint.length() > 0)) {
                //Iterate through the list or array and match it to the filter.
                for (int i = 0; i < filteredItems.length(); i++) {
                    // Each match is the same JSONObject as in the full set, so later in-place
                    // edits through items reach both arrays.
                    try {
                        //Get each JSON object from the array.
                        resultItem = filteredItems.getJSONObject(i);
                        //Check whether the item matches the filter text.
                        if (matchesFilter(filterType, resultItem, constraint.toString())) {
                            //Store the JSON Object from the filtered list in the results.
                            resultItems.put(resultItem);
                        }
                    } catch (JSONException exception) {
                        // An unreadable entry is skipped and the remaining entries are still
                        // checked.
                        exception.printStackTrace();
                    }
                }
                //Return the result items length as the count.
                filterResults.count = resultItems.length();
                // count is the number of matches, so 3 matching records out of 10 give a count of
                // 3.
                filterResults.values = resultItems;
            } else {
                //Return the original array.
                filterResults.count = filteredItems.length();
                filterResults.values = filteredItems;
            }
            return filterResults;
        }

        /**
         * Replaces the visible rows with the filter's array, refreshes the Directory header from
         * those rows, then redraws the list.
         */
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults filterResults) {
            //Update the items array from the filtered results.
            items = (JSONArray) filterResults.values;
            //Reload the list.
            bindDirectory(listType, headerView);
            notifyDataSetChanged();
        }
    }
}
