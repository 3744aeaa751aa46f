/*
 * A RecyclerView adapter that shows a list of GuideItem rows using the
 * activity_listview_item_default layout. Each row displays the item's title, subtitle and icon
 * drawable. Tapping a row runs that item's action. The list is kept by reference and read on each
 * bind, so callers must notify the adapter after changing it. Row views reach the holder through
 * ButterKnife's generated binding when the ViewHolder is created.
 */
package obvira.appsociety.ui.trial.adapters;

import items.GuideItem;

import obvira.appsociety.R;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textview.MaterialTextView;

import java.util.List;

public class GuideAdapter extends RecyclerView.Adapter {
    /**
     * A raw list: every element must be a GuideItem, or bindItem fails with a ClassCastException.
     */
    List items;

    public GuideAdapter(List items) {
        this.items = items;
    }

    private static void runItemAction(GuideItem guideItem, View view) {
        guideItem.action.execute();
    }

    public void bindItem(GuideAdapter.ViewHolder viewHolder, int i) {
        GuideItem guideItem = (GuideItem) items.get(i);
        viewHolder.title.setText(guideItem.title);
        viewHolder.subtitle.setText(guideItem.subtitle);
        viewHolder.icon.setImageDrawable(guideItem.icon);
        // The lambda captures this position's item, and each rebind of a recycled holder replaces
        // the listener, so a tap always acts on the item currently shown.
        viewHolder.itemView.setOnClickListener((v) -> runItemAction(guideItem, v));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_listview_item_default, parent, false);
        return new GuideAdapter.ViewHolder(layoutView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @SuppressLint("NonConstantResourceId")
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.subTitle)
        MaterialTextView subtitle;
        @BindView(R.id.title)
        MaterialTextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated ViewHolder binding class.
            ButterKnife.bind(this, itemView);
        }
    }
}
