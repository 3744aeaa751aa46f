/*
 * Shows the bills of a batch as unit/owner and period/amount rows in the default list-item layout.
 * A tap serialises the bound BillObject with Gson, parses it into a JSONObject and stores it in
 * the static MyApplication.billData. It then starts BillDetails with the "trial" extra set to
 * true. Binding row 0 also reports that row's view to the ItemRenderedListener given at
 * construction.
 */
package adapters;

import obvira.appsociety.BillDetails;
import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.trial.models.BillObject;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.render.ItemRenderedListener;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bills of a generated batch: unit, owner and amount. The first row is reported to the
 * listener once bound (the tour anchors on it); a tap opens the bill in BillDetails in trial mode.
 */
public class BillsAdapter extends RecyclerView.Adapter<BillsAdapter.BillViewHolder> {
    List<BillObject> bills;
    ItemRenderedListener renderedListener;

    public BillsAdapter(List<BillObject> bills, ItemRenderedListener renderedListener) {
        this.bills = bills;
        this.renderedListener = renderedListener;
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BillViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_listview_item_default, parent, false));
    }

    @Override
    public void onBindViewHolder(BillViewHolder holder, int position) {
        final BillObject bill = bills.get(position);
        holder.title.setText(bill.wingCode + "/" + bill.unitNo + " - " + bill.presentOwnerText);
        holder.subTitle.setText(bill.period + " : " + bill.netAmount);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The bill goes through the static field rather than an intent extra, and it
                    // is set before the activity starts; if parsing throws, the stack trace is
                    // printed and no screen opens.
                    MyApplication.billData = new JSONObject(new Gson().toJson(bill));
                    Intent intent = new Intent(view.getContext(), BillDetails.class);
                    intent.putExtra("trial", true);
                    view.getContext().startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // This runs on every bind of position 0, so rebinding row 0 (after scrolling back to it,
        // or after a data change) calls the listener again. The listener must not be null once the
        // list has a row.
        if (position == 0) {
            renderedListener.onItemRendered(holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    static class BillViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;

        BillViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
        }
    }
}
