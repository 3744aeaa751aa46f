/*
 * Builds a stock form, fills it from the shared StockViewModel list when editing or viewing, sends
 * a save request and writes the reply back into that list. onCreateView binds views and parses the
 * society data held in MyApplication to get stock natures. It also reads ledgers, then sets the
 * title, button visibility and editability for the mode. On save, the typed nature and ledger
 * names are matched back to their objects and a StockModel is posted through StockFetcher.
 * onStockLoaded or onErrorResponse then handles the reply.
 */
package app.stock;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.current_society.CurrentSocietyObject;
import obvira.appsociety.request.current_society.StockNature;
import obvira.appsociety.request.ledger.models.Ledger;
import obvira.appsociety.request.stock.models.StockModel;
import obvira.appsociety.request.stock.models.StockResponseModel;
import obvira.appsociety.ui.stock.StockActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import base.BaseFragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Iterator;
import java.util.List;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import stockrequest.StockFetcher;

import stocklistener.StockLoadCallback;

import viewmodel.StockViewModel;

/**
 * Screen for adding, editing or viewing one stock. The mode argument picks the variant, and
 * position indexes the shared list in viewModel.stockList.
 */
public class AddStockFragment extends BaseFragment implements StockLoadCallback, Response.ErrorListener {

    /**
     * Taken from the activity scope in initViewModel. Its stockList is the list this screen reads
     * by position and replaces after a successful save.
     */
    StockViewModel viewModel;
    StockModel pendingStock;
    CurrentSocietyObject society;
    /**
     * Holds the list object from MyApplication.itemList itself, not a copy. Elements are cast to
     * Ledger when matching, and ArrayAdapter shows each one through its toString.
     */
    List ledgers;
    /**
     * Taken from the parsed society data. Elements are cast to StockNature when matching the typed
     * nature text.
     */
    List stockNatures;
    View rootView;
    /**
     * Compared only against modeEdit and modeDelete. Any other value runs the add path in both
     * onSaveClick and onStockLoaded.
     */
    int mode;
    int position;
    MaterialButton saveButton;
    MaterialButton cancelButton;
    MaterialToolbar toolbar;

    TextInputLayout ledgerLayout;
    MaterialAutoCompleteTextView ledgerDropdown;
    TextInputLayout natureLayout;
    MaterialAutoCompleteTextView natureDropdown;
    TextInputLayout descriptionLayout;
    TextInputLayout modelLayout;
    TextInputLayout makeLayout;
    /**
     * Boxed Boolean starting true. Only the modeDelete branch sets it false, and setFieldsEnabled
     * reads it afterwards.
     */
    Boolean editable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated first because bindViews looks up every widget through rootView.
        rootView = inflater.inflate(R.layout.fragment_add_stock, container, false);
        bindViews();
        initRootView(rootView);
        // Must run before the adapter setup calls below, which pass stockNatures and ledgers as
        // the adapters' data.
        loadData();
        // Must run before the mode branch below, because populateFields reads viewModel.stockList.
        initViewModel();
        setCancelClickListener();
        setSaveClickListener();

        // requireArguments throws when the fragment has no arguments. getInt gives 0 for a missing
        // key.
        mode = requireArguments().getInt(StockActivity.StockConstants.extraType);
        position = requireArguments().getInt(StockActivity.StockConstants.extraPosition);
        // Edit and view modes prefill the form from the list entry at position. Add mode leaves
        // every field empty.
        if (mode == StockActivity.StockConstants.modeEdit) {
            populateFields();
            toolbar.setTitle("Edit Stock");
        } else if (mode == StockActivity.StockConstants.modeDelete) {
            populateFields();
            toolbar.setTitle("Stock Details");
            saveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            // Set before setFieldsEnabled runs below, so in this mode all five inputs end up
            // disabled.
            editable = false;
        }
        setupNatureAdapter();
        setupLedgerAdapter();
        setFieldsEnabled();
        return rootView;
    }

    private void setFieldsEnabled() {
        descriptionLayout.setEnabled(editable);
        natureLayout.setEnabled(editable);
        ledgerLayout.setEnabled(editable);
        makeLayout.setEnabled(editable);
        modelLayout.setEnabled(editable);
    }

    /**
     * Turns MyApplication.societyData into text with String.valueOf, parses it with Gson and keeps
     * the society's stock natures. Ledgers are taken as the object already held in
     * MyApplication.itemList.
     */
    private void loadData() {
        String jsonResponse = String.valueOf(MyApplication.societyData);
        Gson jsonMapper = new Gson();
        society = (CurrentSocietyObject) jsonMapper.fromJson(jsonResponse, CurrentSocietyObject.class);
        stockNatures = society.society.stockNatures;
        ledgers = MyApplication.itemList;
    }

    private void initViewModel() {
        // ViewModelProvider keyed on requireActivity returns the same StockViewModel to every
        // fragment of that activity. Changes made to stockList here therefore reach its other
        // observers.
        viewModel = new ViewModelProvider(requireActivity()).get(StockViewModel.class);
    }


    private void bindViews() {
        saveButton = rootView.findViewById(R.id.fragment_add_stock_item_button);
        toolbar = rootView.findViewById(R.id.toolbar);
        ledgerLayout = rootView.findViewById(R.id.fragment_add_accounting_ledger);
        makeLayout = rootView.findViewById(R.id.fragment_add_make);
        modelLayout = rootView.findViewById(R.id.fragment_add_model);
        descriptionLayout = rootView.findViewById(R.id.fragment_add_stock_description);
        natureLayout = rootView.findViewById(R.id.fragment_add_stock_nature);
        natureDropdown = rootView.findViewById(R.id.dropdown_stock_nature);
        ledgerDropdown = rootView.findViewById(R.id.fragment_add_dropdown_accounting_ledger);
        cancelButton = rootView.findViewById(R.id.fragment_add_stock_cancel_button);
        // The toolbar's navigation icon closes the screen the same way as the cancel button.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View view) {
        dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onSaveClick(View view) {
        // Nothing is sent when validation fails, and validateInput has already shown its toast.
        if (validateInput()) {
            // 2 updates an existing stock, 1 adds a new one
            int method = 0;
            // stockId stays 0 for a new stock. In edit mode it is copied from the list entry at
            // position.
            Long stockId = 0L;
            // View mode never reaches this branch because its save button is hidden. Any mode
            // other than edit is sent as an add.
            if (mode == StockActivity.StockConstants.modeEdit) {
                method = 2;
                List stocks = (List) viewModel.stockList.getValue();
                StockModel stock = (StockModel) stocks.get(position);
                stockId = stock.stockId;
            } else {
                method = 1;
            }

            String nature = String.valueOf(natureLayout.getEditText().getText());
            StockNature selectedNature = null;
            // The first nature whose description equals the typed text wins. The match is exact
            // and case-sensitive, so the text must equal one of the listed descriptions.
            Iterator natureIterator = stockNatures.iterator();

            while(natureIterator.hasNext()) {
                StockNature stockNature = (StockNature)natureIterator.next();
                if (stockNature.stockNatureDesc.equals(nature)) {
                    selectedNature = stockNature;
                    break;
                }
            }

            ledgerLayout.getEditText().getText();
            String ledgerName = String.valueOf(ledgerLayout.getEditText().getText());
            Ledger selectedLedger = null;
            // Same first-match, exact lookup, this time by ledgerName over the ledgers list.
            Iterator ledgerIterator = ledgers.iterator();

            while(ledgerIterator.hasNext()) {
                Ledger ledger = (Ledger)ledgerIterator.next();
                if (ledger.ledgerName.equals(ledgerName)) {
                    selectedLedger = ledger;
                    break;
                }
            }

            // The nature id and ledger id go out as strings alongside their display names, and the
            // society id comes from the parsed society data. For example, a ledgerId of 15 is sent
            // as "15".
            pendingStock = new StockModel(
                    stockId,
                    society.society.societyId,
                    String.valueOf(descriptionLayout.getEditText().getText()),
                    String.valueOf(selectedNature.stockNatureId),
                    selectedNature.stockNatureDesc,
                    Integer.toString(selectedLedger.ledgerId),
                    selectedLedger.ledgerName,
                    makeLayout.getEditText().getText().toString(),
                    modelLayout.getEditText().getText().toString()
            );

            StockFetcher stockFetcher = new StockFetcher();
            // This fragment acts as both the success callback and the error listener, and method
            // chooses between update and add.
            stockFetcher.saveStock(pendingStock, this, this, method);
        }
    }

    /**
     * Fills the form from the stock at position in viewModel.stockList. Needs initViewModel to have
     * run and position to be within the list.
     */
    private void populateFields() {
        // Reads whatever list stockList holds now, including changes written by onStockLoaded.
        List stocks = (List) viewModel.stockList.getValue();
        StockModel stock = (StockModel) stocks.get(position);
        descriptionLayout.getEditText().setText(stock.stockDesc);
        natureLayout.getEditText().setText(stock.stockNatureDesc);
        ledgerLayout.getEditText().setText(stock.ledgerName);
        makeLayout.getEditText().setText(stock.make);
        modelLayout.getEditText().setText(stock.stockModel);
    }

    private void setupLedgerAdapter() {
        // setNotifyOnChange affects only changes made through the adapter's own add and remove
        // methods. notifyDataSetChanged refreshes the view once now.
        ArrayAdapter adapter = new ArrayAdapter(requireContext(), R.layout.custom_dropdown_item, ledgers);
        ledgerDropdown.setAdapter(adapter);
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
    }


    private void setCancelClickListener() {
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void setSaveClickListener() {
        saveButton.setOnClickListener(this::onSaveClick);
    }

    private void setupNatureAdapter() {
        // Unlike the ledger setup, no explicit refresh is issued after the adapter is attached.
        ArrayAdapter adapter = new ArrayAdapter(requireContext(), R.layout.custom_dropdown_item, stockNatures);
        adapter.setNotifyOnChange(true);
        natureDropdown.setAdapter(adapter);
    }

    /**
     * Checks description, nature and ledger in that order and reports only the first empty one,
     * while make and model may stay blank. For example, with description and nature both empty,
     * only "Description cannot be empty" is shown.
     */
    private boolean validateInput() {
        String err = "";
        boolean valid = false;
        if (descriptionLayout.getEditText().getText().length() <= 0) {
            err = "Description cannot be empty";
        } else if (natureLayout.getEditText().getText().length() <= 0) {
            err = "Stock nature cannot be empty";
        } else if (ledgerLayout.getEditText().getText().length() <= 0) {
            err = "Accounting ledger cannot be empty";
        } else {
            valid = true;
        }
        if (!valid) {
            Toast.makeText(requireContext(), err, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    @Override
    public void onStockLoaded(StockResponseModel stockResponse) {
        // Edit replaces the entry at position. Add appends to the end. The changed list is then
        // passed back to viewModel.stockList.
        List stocks = (List) viewModel.stockList.getValue();
        String text = "";
        if (mode == StockActivity.StockConstants.modeEdit) {
            // Removing and then inserting at the same index keeps every other entry at its
            // position. Only the first stock in the response is used.
            stocks.remove(position);
            StockModel stock =  (StockModel) stockResponse.stocks.get(0);
            stocks.add(position, stock);
            text = "Stock edited successfully";
        } else {
            // Appends the saved stock from the response, which carries its new stockId.
            stocks.add(stocks.size(), stockResponse.stocks.get(0));
            text = "Stock Saved successfully";
        }
        // The same list object is set again, which still dispatches to stockList's observers.
        // LiveData requires setValue on the main thread.
        viewModel.stockList.setValue(stocks);
        Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show();
        // The screen closes only on success. On an error it stays open with the form intact, so
        // the user can try again.
        dismiss();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows one generic message and does not use any details from the VolleyError.
        Toast.makeText(requireContext(), "An error occurred while trying to save this stock, please try again later.", Toast.LENGTH_SHORT).show();
    }
}
