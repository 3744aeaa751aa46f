/*
 * Binds StockModel rows into the shared default list-item layout and, on a tap, shows
 * AddStockFragment as a dialog over the hosting activity. The adapter keeps a reference to the
 * list it is given and replaces the whole list through updateList. The fragment is told which
 * stock to open only by that stock's index in the activity-scoped StockViewModel list, so that
 * list has to hold an entry equal to each shown row.
 */
package adapter;

import obvira.appsociety.R;
import obvira.appsociety.request.stock.models.StockModel;
import obvira.appsociety.ui.stock.StockActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.common.SocietyActivity;
import app.stock.AddStockFragment;

import java.util.List;

import viewmodel.StockViewModel;

/**
 * The stock items: description, nature and ledger. A tap opens the item in AddStockFragment, for
 * editing with the "STK" edit permission and read-only otherwise; the position handed on is the
 * item's index in the full list, also while a search narrows the rows.
 */
public class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> {
    List<StockModel> stocks;
    Activity activity;
    SocietyActivity permissions = new SocietyActivity();

    public StockAdapter(List<StockModel> stocks, Activity activity) {
        this.stocks = stocks;
        this.activity = activity;
    }

    /**
     * Swaps the held reference without copying the list, then has RecyclerView rebind every row,
     * because no finer change is reported.
     */
    public void updateList(List<StockModel> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    @Override
    public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StockViewHolder(LayoutInflater.from(activity).inflate(R.layout.activity_listview_item_default, parent, false));
    }

    @Override
    public void onBindViewHolder(StockViewHolder holder, int position) {
        final StockModel stock = stocks.get(position);
        holder.title.setText(stock.stockDesc);
        holder.subTitle.setText(stock.stockNatureDesc + " | " + stock.ledgerName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter has to be built with an AppCompatActivity, or this cast throws on
                // the first tap; the cast supplies both the ViewModel owner and the fragment
                // manager.
                AppCompatActivity owner = (AppCompatActivity) activity;
                // With the same owner this returns the activity's own StockViewModel, so the full
                // list is read as it stands at tap time.
                List<StockModel> allStocks = new ViewModelProvider(owner).get(StockViewModel.class).stockList.getValue();
                Bundle b = new Bundle();
                b.putInt(StockActivity.StockConstants.extraType, permissions.canEdit(StockActivity.StockConstants.stockPrefix)
                        ? StockActivity.StockConstants.modeEdit : StockActivity.StockConstants.modeDelete);
                // Example: a search leaves three rows, and the tapped one is at index 7 of the
                // full list, so 7 is passed, not the row's position; indexOf compares with equals
                // and gives -1 for a stock that is not in the full list.
                b.putInt(StockActivity.StockConstants.extraPosition, allStocks.indexOf(stock));
                AddStockFragment f = new AddStockFragment();
                f.setArguments(b);
                f.show(owner.getSupportFragmentManager(), "edit_stock");
            }
        });
    }

    @Override
    public int getItemCount() {
        return stocks.size();
    }

    static class StockViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;

        StockViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
        }
    }
}
