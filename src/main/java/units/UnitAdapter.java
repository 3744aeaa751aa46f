/*
 * Shows one editable row per unit for the trial setup. Each row is bound to the UnitItem at the
 * same position in the activity's UnitViewModel, and dropdown picks and typed unit numbers are
 * written straight into that item. The row count comes from units, so viewModel.items must hold at
 * least as many entries.
 */
package units;

import obvira.appsociety.R;
import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.request.current_society.UnitType;
import obvira.appsociety.request.current_society.Wing;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import items.UnitItem;
import viewmodel.UnitViewModel;

/**
 * The units of the trial setup, each with its wing, unit number and unit type to edit. Edits are
 * written into the activity's UnitViewModel items (same order as the units), which Save reads.
 */
public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitViewHolder> {
    List<Unit> units;
    List<Wing> wings;
    List<UnitType> unitTypes;
    Context context;
    UnitViewModel viewModel;

    public UnitAdapter(List<Unit> units, List<Wing> wings, List<UnitType> unitTypes, Context context) {
        this.units = units;
        this.wings = wings;
        this.unitTypes = unitTypes;
        this.context = context;
        // context must be a ViewModelStoreOwner such as the hosting activity, otherwise the cast
        // fails; the provider returns that owner's existing UnitViewModel, so the edits land where
        // the activity reads them.
        this.viewModel = new ViewModelProvider((ViewModelStoreOwner) context).get(UnitViewModel.class);
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnitViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_welcome_unit_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final UnitViewHolder holder, int position) {
        final UnitItem item = viewModel.items.get(position);
        holder.wing.setAdapter(new ArrayAdapter<>(context, R.layout.custom_dropdown_item, wings));
        // Passing false to setText shows the saved choice without filtering, so the dropdown
        // doesn't pop open on bind.
        holder.wing.setText(item.wing.wingCode, false);
        // The picked object comes from the row's adapter, whose getItem follows the list as
        // filtered by typing. setOnItemClickListener replaces the previous listener, so recycled
        // rows need no cleanup here.
        holder.wing.setOnItemClickListener((parent, view, index, id) -> item.wing = (Wing) holder.wing.getAdapter().getItem(index));
        holder.unitType.setAdapter(new ArrayAdapter<>(context, R.layout.custom_dropdown_item, unitTypes));
        holder.unitType.setText(item.unitType.unitTypeDesc, false);
        holder.unitType.setOnItemClickListener((parent, view, index, id) -> item.unitType = (UnitType) holder.unitType.getAdapter().getItem(index));
        // A recycled holder still has the watcher of the item it showed before, and text watchers
        // pile up rather than replace each other. Removing the old one first stops setText from
        // writing this row's number into that old item: a holder moving from row 3 to row 10 would
        // otherwise overwrite row 3's unit number.
        if (holder.unitNoWatcher != null) holder.unitNo.removeTextChangedListener(holder.unitNoWatcher);
        holder.unitNo.setText(item.unit.unitNo);
        holder.unitNoWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                item.unit.unitNo = s.toString();
            }
        };
        holder.unitNo.addTextChangedListener(holder.unitNoWatcher);
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    static class UnitViewHolder extends RecyclerView.ViewHolder {
        AutoCompleteTextView wing;
        EditText unitNo;
        AutoCompleteTextView unitType;
        /**
         * The watcher currently attached to unitNo, kept so the next bind can detach it.
         */
        TextWatcher unitNoWatcher;

        UnitViewHolder(View itemView) {
            super(itemView);
            wing = itemView.findViewById(R.id.unit_item_wing);
            unitNo = itemView.findViewById(R.id.unit_item_unit_no);
            unitType = itemView.findViewById(R.id.unit_item_unit_type);
        }
    }
}
