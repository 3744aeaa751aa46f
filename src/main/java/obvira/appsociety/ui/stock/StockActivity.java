/*
 * Shows the stock items in a RecyclerView and lets the user search them or open an add form.
 * onCreate registers the view-model observer, binds the views and then starts two requests.
 * Ledgers are cached in MyApplication.itemList and fetched only while that cache is null; stock
 * items are fetched every time. An "OK" stock reply goes into viewModel.stockList, and its
 * observer builds a fresh StockAdapter. Search text filters that list in memory and pushes the
 * subset to the adapter, and the add item appears only when permissions.canAdd allows the stock
 * prefix.
 */
package obvira.appsociety.ui.stock;

import adapter.StockAdapter;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.ledger.models.LedgerResponse;
import obvira.appsociety.request.stock.models.StockModel;
import obvira.appsociety.request.stock.models.StockResponseModel;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.common.SocietyActivity;

import app.stock.AddStockFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ledgerlistener.LedgerCallback;

import ledgerrequest.LedgerFetcher;

import stocklistener.StockLoadCallback;

import stockrequest.StockFetcher;

import viewmodel.StockViewModel;

/*
    This class is used to display the stock items and to add stock items.
 */

public class StockActivity extends BaseActivity implements StockLoadCallback, Response.ErrorListener, SearchView.OnQueryTextListener {
    RecyclerView recyclerView;
    LinearProgressIndicator progressIndicator;
    MaterialToolbar toolbar;

    /**
     * Asked in onCreateOptionsMenu whether the user may add stock.
     */
    SocietyActivity permissions = new SocietyActivity();
    StockViewModel viewModel;
    StockAdapter adapter;

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }


    private void loadLedgers() {
        // Both loads share this indicator, and every completion path of either request sets it to
        // GONE. It can therefore disappear while the other request is still running.
        progressIndicator.setVisibility(View.VISIBLE);
        LedgerCallback ledgerCallback = ledgerResponse -> onLedgersLoaded(ledgerResponse);
        Response.ErrorListener errorCallback = apiError -> onLedgersError(apiError);
        // Ledgers are requested only while MyApplication.itemList is null; once set, later visits
        // skip the request.
        if (MyApplication.itemList == null) {
            LedgerFetcher ledgerFetcher = new LedgerFetcher();
            ledgerFetcher.fetchLedgers(ledgerCallback, errorCallback);
        }

    }

    private void loadStocks() {
        progressIndicator.setVisibility(View.VISIBLE);
        StockFetcher stockFetcher = new StockFetcher();
        // This activity is both the success callback (onStockLoaded) and the error listener
        // (onErrorResponse).
        stockFetcher.fetchStocks(this, this);
    }

    private void initViewModel() {
        this.viewModel = new ViewModelProvider(this).get(StockViewModel.class);
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.activity_stock_recyclerview);
        progressIndicator = findViewById(R.id.activity_stock_linear_progress_indicator);
        toolbar = findViewById(R.id.activity_stock_material_toolbar);
        toolbar.setNavigationOnClickListener(v -> onNavigationClicked(v));
    }

    private void onLedgersLoaded(LedgerResponse ledgerResponse) {
        // The ledgers are stored in the application-wide static field, which later loadLedgers
        // calls check before fetching.
        MyApplication.itemList = ledgerResponse.ledgers;
        progressIndicator.setVisibility(View.GONE);
    }

    private void onLedgersError(VolleyError apiError) {
        // A ledger failure only hides the indicator. itemList stays null, so the next loadLedgers
        // call requests the ledgers again.
        progressIndicator.setVisibility(View.GONE);
    }

    private void onNavigationClicked(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }


    private void showStocks(List<StockModel> stocks) {
        // Each list the LiveData emits gets a new adapter over the full list, which replaces any
        // filtered view shown before.
        adapter = new StockAdapter(stocks, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void observeStocks() {
        viewModel.stockList.observe(this, list -> showStocks(list));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
        this.setupToolbar(R.id.activity_stock_material_toolbar);
        setupActionBar();
        this.initViewModel();
        // LiveData delivers values only once the activity is started, so registering before
        // bindViews cannot reach a null recyclerView.
        this.observeStocks();
        this.bindViews();
        this.setupRecyclerView();
        this.loadLedgers();
        this.loadStocks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actionbar_stock, menu);
        //If the user has no permission to add stock, hide add button.
        if (!permissions.canAdd(StockConstants.stockPrefix)) {
            menu.removeItem(R.id.stock_action_add);
        }
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.stock_action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        //Change text color of search view.
        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        // getIdentifier resolves the framework's search text view id from its qualified
        // "android:id/..." name; the type and package arguments are null because the name already
        // carries both.
        TextView searchPlate = (TextView) searchView.findViewById(searchPlateId);
        searchPlate.setTextColor(ContextCompat.getColor(this, R.color.colorWhite));
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every observer registered on stockList with this activity as owner.
        this.viewModel.stockList.removeObservers(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.stock_action_add) {
            Bundle b = new Bundle();
            // The "type" key tells AddStockFragment to open in add mode (modeAdd, 1).
            b.putInt(StockConstants.extraType, StockConstants.modeAdd);
            AddStockFragment f = new AddStockFragment();
            f.setArguments(b);
            f.show(this.getSupportFragmentManager(), "add_stock");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem addItem = menu.findItem(R.id.stock_action_add);
        // The add item is missing when it was removed for lack of permission.
        if (addItem != null) {
            // invalidateOptionsMenu in onStockLoaded causes this to run again. The null check
            // covers the item removed in onCreateOptionsMenu.
            addItem.setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.filterStocks(newText);
        // Filtering runs on every text change. Returning false leaves the SearchView's default
        // handling in place.
        return false;
    }

    @Override
    public void onErrorResponse(VolleyError apiError) {
        progressIndicator.setVisibility(View.GONE);
        Toast.makeText(this, "An error occurred while retrieving stock items, please try again later.", Toast.LENGTH_SHORT).show();
    }

    void filterStocks(String query) {
        List<StockModel> resultList = new ArrayList<>();
        // Filtering always starts from the full list in the view model, not the adapter's subset,
        // so deleting characters widens the results again.
        List<StockModel> stocks = viewModel.stockList.getValue();
        Objects.requireNonNull(stocks);
        for (StockModel stockItem : stocks) {
            // The match is a case-insensitive substring test on description, nature description or
            // ledger name. For example, "rice" matches "Basmati Rice", and an empty query keeps
            // every item.
            if (stockItem.stockDesc.toLowerCase().contains(query.toLowerCase())
                    || stockItem.stockNatureDesc.toLowerCase().contains(query.toLowerCase())
                    || stockItem.ledgerName.toLowerCase().contains(query.toLowerCase()))
                resultList.add(stockItem);
        }
        // Only the adapter's contents change; viewModel.stockList keeps the full list.
        adapter.updateList(resultList);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onStockLoaded(StockResponseModel stockResponseModel) {
        // A status other than "OK" keeps the previous list and shows no message, but the indicator
        // is still hidden.
        if (stockResponseModel.status.equals("OK")) {
            viewModel.stockList.setValue(stockResponseModel.stocks);
        }
        progressIndicator.setVisibility(View.GONE);
        // Forces onPrepareOptionsMenu to run again once the stock load completes.
        invalidateOptionsMenu();
    }

    /**
     * Holds the bundle keys and mode codes passed to the stock forms. stockPrefix is the
     * permission key checked before offering the add item.
     */
    public static abstract class StockConstants {
        public static String extraType = "type";
        public static String extraPosition = "pos";
        public static int modeAdd = 1;
        public static int modeEdit = 2;
        public static int modeDelete = 3;
        public static String stockPrefix = "STK";
    }
}
