/*
 * Shows a vehicle's barrier log as a list: the adapter keeps the list it is handed and binds each
 * entry into the default list item layout, with the device time above and the status below.
 */
package movement;

import obvira.appsociety.R;
import obvira.appsociety.request.vehicles.models.BarrierLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row per barrier log entry of a vehicle: the time the barrier saw it and the entry's status.
 */
public class BarrierLogAdapter extends RecyclerView.Adapter<BarrierLogAdapter.BarrierLogViewHolder> {

    /**
     * Held by reference and not copied, so changes to the caller's list show here once the caller
     * notifies the adapter.
     */
    private final ArrayList<BarrierLog> barrierLogs;

    public BarrierLogAdapter(ArrayList<BarrierLog> barrierLogs) {
        this.barrierLogs = barrierLogs;
    }

    /**
     * Looks up the two text views once for each inflated row, so binding only has to set their
     * text.
     */
    static class BarrierLogViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;

        BarrierLogViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
        }
    }

    @Override
    public BarrierLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the row's layout parameters and leaves
        // attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_listview_item_default, parent, false);
        return new BarrierLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BarrierLogViewHolder holder, int position) {
        BarrierLog barrierLog = barrierLogs.get(position);
        holder.title.setText(barrierLog.deviceTime);
        holder.subTitle.setText(barrierLog.status);
    }

    @Override
    public int getItemCount() {
        return barrierLogs.size();
    }
}
