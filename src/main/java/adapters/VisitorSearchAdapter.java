/*
 * Shows the earlier visits found for a phone number, with the visitor's name as the title and the
 * mobile number and check-in date below. A tap serialises the bound VisitorModel with Gson, parses
 * it into a JSONObject and stores it in the static MyApplication.selectedVisitor before starting
 * VisitorView. Nothing is passed in the intent, so that static field is the only handover.
 */
package adapters;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;
import obvira.appsociety.request.visitors.models.VisitorModel;
import obvira.appsociety.ui.visitor_managment.VisitorView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Earlier visits found for a phone number on the guard's home. A tap opens the visit in
 * VisitorView, through MyApplication.selectedVisitor as the check-in screens do.
 */
public class VisitorSearchAdapter extends RecyclerView.Adapter<VisitorSearchAdapter.VisitorViewHolder> {
    List<VisitorModel> visitors;
    /**
     * Inflates the rows and starts VisitorView, so it must be able to start activities.
     */
    Context context;

    public VisitorSearchAdapter(List<VisitorModel> visitors, Context context) {
        this.visitors = visitors;
        this.context = context;
    }

    @Override
    public VisitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VisitorViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_listview_item_default, parent, false));
    }

    @Override
    public void onBindViewHolder(VisitorViewHolder holder, int position) {
        final VisitorModel visitor = visitors.get(position);
        holder.title.setText(visitor.visitorName);
        // checkInDate is shown exactly as the model holds it, with no formatting.
        holder.subTitle.setText(visitor.visitorMobileNo + " - " + visitor.checkInDate);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Overwrites any visitor that was selected before; if the JSON parse throws,
                    // the stack trace is printed, the field keeps its old value and nothing opens.
                    MyApplication.selectedVisitor = new JSONObject(new Gson().toJson(visitor));
                    context.startActivity(new Intent(context, VisitorView.class));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }

    static class VisitorViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;

        VisitorViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
        }
    }
}
