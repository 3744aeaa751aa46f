/*
 * Shows amenity bookings as RecyclerView cards and runs booking actions from each card's popup
 * menu. Tapping a card opens BookingDetailsFragment with the booking serialized to JSON. A menu
 * choice shows the loading dialog and asks AmenitiesRepository to approve, cancel, charge or
 * delete, passing this adapter as the listener. onBookingResponse or onError then dismisses the
 * dialog and shows a toast, and an "OK" response bumps bookingCount in the activity-scoped view
 * model.
 */
package app.amenity;

import obvira.appsociety.R;
import obvira.appsociety.request.amenities.models.AmenityBooking;
import obvira.appsociety.request.amenities.models.AmenityBookingResponse;
import obvira.appsociety.shared.LoadingDialog;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.BookingDetailsFragment;
import app.common.SocietyActivity;

import viewmodel.AmenitiesViewModel;

import com.google.android.material.card.MaterialCardView;

import repository.AmenitiesRepository;

import listeners.AmenitiesResponseListener;

import com.google.gson.Gson;

import java.util.List;

public class AmenityBookingAdapter
        extends RecyclerView.Adapter
        implements AmenitiesResponseListener {
    /**
     * Raw list: each element is cast to AmenityBooking where it is read, so it must only hold
     * bookings.
     */
    private final List items;
    /**
     * Used both for the delete permission check and for formatting booking dates and times.
     */
    private final SocietyActivity permissions;
    /**
     * One dialog shared by all rows: it is shown when a menu action starts and dismissed by the
     * response or error callback.
     */
    private final LoadingDialog loadingDialog;
    private final AppCompatActivity activity;
    private final AmenitiesViewModel viewModel;

    public AmenityBookingAdapter(List items, AppCompatActivity activity) {
        this.items = items;
        this.permissions = new SocietyActivity();
        this.loadingDialog = new LoadingDialog();
        this.activity = activity;
        // The view model is scoped to the activity, so anything observing bookingCount on
        // that activity sees the updates made here.
        this.viewModel = (AmenitiesViewModel) new ViewModelProvider(activity).get(AmenitiesViewModel.class);
    }

    /**
     * Passes the booking as a JSON string under the "data" argument key, so the fragment receives
     * it as text rather than as an object.
     */
    private void openNewBooking(AmenityBooking booking, View view) {
        BookingDetailsFragment fragment = new BookingDetailsFragment();
        String data = new Gson().toJson(booking);

        Bundle arg = new Bundle();
        arg.putString("data", data);

        fragment.setArguments(arg);
        fragment.show(activity.getSupportFragmentManager(), "new_booking");
    }

    /**
     * Reads the holder's position at click time, not at bind time, so the menu acts on whichever
     * booking the row currently shows.
     */
    private void onMoreClicked(AmenityViewHolder holder, PopupMenu menu, View view) {
        showPopupMenu(holder.getAdapterPosition(), menu);
    }

    /**
     * Returns true when a request was sent, leaving the loading dialog up until a callback
     * dismisses it. A denied delete dismisses it at once and returns false.
     */
    private boolean onMenuItemClicked(int position, MenuItem item) {
        loadingDialog.show(activity.getSupportFragmentManager(), "list_item_loading");

        if (item.getItemId() == R.id.menu_amenity_item_approve) {
            AmenitiesRepository repository = new AmenitiesRepository();
            // The approve, cancel and charge branches differ only in the action string. Each sends
            // the booking id as text plus the row position.
            repository.performBookingAction("approve", this,
                    String.valueOf(((AmenityBooking) items
                            .get(position)).bookingId), position);
            return true;
        } else if (item.getItemId() == R.id.menu_amenity_item_cancel) {
            AmenitiesRepository repository = new AmenitiesRepository();
            repository.performBookingAction("cancel", this,
                    String.valueOf(((AmenityBooking) items
                            .get(position)).bookingId), position);
            return true;
        } else if (item.getItemId() == R.id.menu_amenity_item_delete) {
            // Delete is the only action gated by a permission check.
            if (permissions.canDelete("AMNTBK")) {
                AmenitiesRepository repository = new AmenitiesRepository();
                repository.deleteBooking(String.valueOf(((AmenityBooking) items
                        .get(position)).bookingId), this, position);
                return true;
            } else {
                loadingDialog.dismiss();
                Toast.makeText(activity, "You do not have permission to delete amenities.", Toast.LENGTH_LONG).show();
            }
        } else if (item.getItemId() == R.id.menu_amenity_item_chrg_ledger) {
            AmenitiesRepository repository = new AmenitiesRepository();
            repository.performBookingAction("charge", this,
                    String.valueOf(((AmenityBooking) items
                            .get(position)).bookingId), position);
            return true;
        }
        return false;
    }

    private void showPopupMenu(int position, PopupMenu menu) {
        // The listener is replaced on every click so that it captures that click's position.
        menu.setOnMenuItemClickListener(item -> onMenuItemClicked(position, item));
        menu.show();
    }

    @Override
    public void onBookingResponse(AmenityBookingResponse response, long tag) {
        if (response.status.equals("OK")) {
            Integer resultCode = viewModel.bookingCount.getValue();
            viewModel.bookingCount.setValue(resultCode + 1);
        }

        Toast.makeText(activity, response.statusMessage, Toast.LENGTH_LONG).show();
        loadingDialog.dismiss();
    }

    /**
     * Status is set in two steps: the approval line first, then a cancellation overrides both text
     * and colour. So an approved booking with cancelledBy 5 shows "Cancelled by" in red.
     */
    public void bindBooking(AmenityViewHolder holder, int position) {
        AmenityBooking item = (AmenityBooking)
                items.get(position);

        holder.card.setOnClickListener(
                view -> openNewBooking(item, view));

        holder.nameText.setText(item.amenityName);
        holder.bookedByText.setText(String.format("Booked by %s",
                item.createdByUser));

        holder.dateText.setText(String.format("%s %s to %s",
                permissions.toDisplayDate(item.bookingDate),
                permissions.toTimeOnly(item.timingFrom),
                permissions.toTimeOnly(item.timingTo)));

        if (item.isApproved) {
            holder.statusText.setText("Approved: Yes");
            holder.statusText.setTextColor(ContextCompat.getColor(
                    holder.statusText.getContext(), R.color.colorgreen));
        } else {
            holder.statusText.setText("Approved: No");
            // Restoring the layout's original colours matters because holders are recycled;
            // without it, a row that once showed green or red would keep that colour.
            holder.statusText.setTextColor(holder.defaultStatusColors);
        }

        if (item.cancelledBy > 0) {
            holder.statusText.setText(String.format("Cancelled by %s",
                    item.cancelledByUser));
            holder.statusText.setTextColor(ContextCompat.getColor(
                    holder.statusText.getContext(), R.color.colorred));
        }

        holder.chargesText.setText(String.format("Charges: ₹%s",
                item.chargeAmount));

        // A fresh PopupMenu is built on every bind, tied to this row's more button.
        PopupMenu menu = new PopupMenu(activity, holder.moreButton);
        MenuInflater inflater = menu.getMenuInflater();
        inflater.inflate(R.menu.menu_amenity_item, menu.getMenu());

        holder.moreButton.setOnClickListener(
                view -> onMoreClicked(holder, menu, view));
        // Uses the first character of the amenity name as the icon letter, so the name must be
        // non-empty.
        holder.iconText.setText(item.amenityName.subSequence(0, 1));
    }

    @Override
    public AmenityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        View view;
        inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        view = inflater.inflate(R.layout.amenity_booking_item, parent, false);
        return new AmenityViewHolder(view);
    }

    @Override
    public void onError(String errorMessage) {
        loadingDialog.dismiss();

        if (errorMessage != null) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "An error occurred while trying to perform the action. Please try again later", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AmenityViewHolder instances.
        this.bindBooking((AmenityViewHolder) holder, position);
    }

    /**
     * Looks up the card's child views once per holder so that later binds reuse them.
     */
    public static class AmenityViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView card;
        TextView nameText;
        TextView bookedByText;
        TextView statusText;
        TextView dateText;
        ImageButton moreButton;
        TextView chargesText;
        TextView iconText;
        ColorStateList defaultStatusColors;

        public AmenityViewHolder(View itemView) {
            super(itemView);

            this.card = itemView.findViewById(R.id.amenity_booking_item_card);
            this.nameText = itemView.findViewById(R.id.amenity_item_name);
            this.bookedByText = itemView.findViewById(R.id.amenity_item_booked_by);
            this.statusText = itemView.findViewById(R.id.amenity_item_status);
            // Captured right after lookup, before any bind recolours the text, so it holds the
            // layout's own colours for later restores.
            this.defaultStatusColors = this.statusText.getTextColors();
            this.dateText = itemView.findViewById(R.id.amenity_item_date);
            this.moreButton = itemView.findViewById(R.id.amenity_item_more_button);
            this.chargesText = itemView.findViewById(R.id.amenity_item_charges);
            this.iconText = itemView.findViewById(R.id.txtIcon);
        }
    }
}
