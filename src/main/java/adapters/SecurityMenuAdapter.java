/*
 * Fills the guard's home menu from SecurityMenuItem entries, each row showing a title and an icon
 * resource. A tap checks the item's permission code with the SocietyActivity helper. When the
 * check passes, it resets the shared form state in MyApplication and starts the item's target
 * activity through the stored context; otherwise it shows a long toast naming the item.
 */
package adapters;

import obvira.appsociety.MyApplication;
import obvira.appsociety.R;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.common.SocietyActivity;

import java.util.List;

import items.SecurityMenuItem;

/**
 * The guard's home menu. A tap opens the item's screen when the user may view its module, and
 * otherwise says so.
 */
public class SecurityMenuAdapter extends RecyclerView.Adapter<SecurityMenuAdapter.MenuViewHolder> {
    List<SecurityMenuItem> menuItems;
    /**
     * Used both to inflate the rows and to start the target screens, so it has to stay valid for
     * as long as the list is shown.
     */
    Context context;
    SocietyActivity helper = new SocietyActivity();

    public SecurityMenuAdapter(List<SecurityMenuItem> menuItems, Context context) {
        this.menuItems = menuItems;
        this.context = context;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_listview_item_default, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        final SecurityMenuItem item = menuItems.get(position);
        holder.title.setText(item.title);
        // item.icon is a drawable resource id, not a Drawable, so it is set by id.
        holder.icon.setImageResource(item.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs at tap time, not at bind time, so a change in permissions is seen
                // without rebinding.
                if (helper.canView(item.permissionCode)) {
                    // as VisitorManagement does: the forms open to add, with no visitor selected
                    MyApplication.formMode = 1;
                    MyApplication.selectedVisitor = null;
                    context.startActivity(new Intent(context, item.target));
                } else {
                    // Example: for an item titled "Visitors" the toast reads "You don't have
                    // permissions to view Visitors".
                    Toast.makeText(context, "You don't have permissions to view " + item.title, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        MenuViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
