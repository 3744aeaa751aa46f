/*
 * Lists trial units as wing/unit titles with the present owner below, in the default list-item
 * layout. A tap serialises the bound Unit to a JSON string with Gson and launches
 * TrialAddOwnerActivity through the ActivityResultLauncher supplied by the caller. Whatever that
 * screen returns reaches the caller's registered result callback, not this adapter.
 */
package adapters;

import obvira.appsociety.R;
import obvira.appsociety.request.current_society.Unit;
import obvira.appsociety.ui.trial.TrialAddOwnerActivity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

/**
 * The trial units with their owners. A tap opens TrialAddOwnerActivity for the unit (extras
 * "data": the unit as JSON, "position"); its result comes back through the launcher.
 */
public class UnitsAdapter extends RecyclerView.Adapter<UnitsAdapter.UnitViewHolder> {
    List<Unit> units;
    /**
     * Must be registered by the caller before any tap; launch fails on a launcher that was never
     * registered.
     */
    ActivityResultLauncher<Intent> launcher;

    public UnitsAdapter(List<Unit> units, ActivityResultLauncher<Intent> launcher) {
        this.units = units;
        this.launcher = launcher;
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_listview_item_default, parent, false));
    }

    @Override
    public void onBindViewHolder(UnitViewHolder holder, int position) {
        final Unit unit = units.get(position);
        // Captured when the row is bound, so the extra carries the index the row had at its last
        // bind; a list change without a rebind leaves the older value in place.
        final int unitPosition = position;
        holder.title.setText(unit.wingCode + "/" + unit.unitNo);
        holder.subTitle.setText(unit.presentOwnerText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), TrialAddOwnerActivity.class);
                // The unit travels as a Gson string, so the receiving screen needs Gson and the
                // same Unit type to read it back.
                intent.putExtra("data", new Gson().toJson(unit));
                intent.putExtra("position", unitPosition);
                launcher.launch(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    static class UnitViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subTitle;

        UnitViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.subTitle);
        }
    }
}
