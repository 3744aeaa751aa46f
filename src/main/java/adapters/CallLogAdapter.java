/*
 * Lists the IVR call logs of one visitor in the default two-line item layout. The title joins the
 * number, as masked by the SocietyActivity helper, with the status. The subtitle is the creation
 * date run through the helper's formatter. The rows only display data and have no click handling.
 */
package adapters;

import obvira.appsociety.R;
import obvira.appsociety.request.visitors.models.CallLog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.SocietyActivity;

import java.util.ArrayList;

/**
 * The IVR calls made for one visitor: the number called (masked), the call status and when the
 * call was made.
 */
public class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {
    ArrayList<CallLog> callLogs;
    /**
     * One helper instance serves every row; it is used here only for masking and date formatting.
     */
    SocietyActivity helper = new SocietyActivity();

    public CallLogAdapter(ArrayList<CallLog> callLogs) {
        this.callLogs = callLogs;
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CallLogViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_listview_item_default, parent, false));
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
        CallLog callLog = callLogs.get(position);
        // Example: the masked number and a status of "answered" show as "<masked> - answered".
        holder.title.setText(helper.maskNumber(callLog.number) + " - " + callLog.status);
        holder.subTitle.setText(helper.formatDateTime(callLog.createdDate));
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    static class CallLogViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;

        CallLogViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
        }
    }
}
