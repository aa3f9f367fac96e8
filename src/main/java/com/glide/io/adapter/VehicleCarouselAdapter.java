/*
 * Collects carousel models and draws each one as a vehicle card. The Vehicle is taken either from
 * an AvailabilityTimelineResponse or from an AbstractBooking. Only the parking name from the
 * latest addAll call is kept, and it is shown on every card. A card tap reports the holder's
 * current adapter position, while the book button reports the model itself; both go to the
 * OnVehicleCarouselListener.
 */
package com.glide.io.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.io.databinding.RecyclerItemListSearchResultItemBinding;
import com.glide.io.models.booking.AbstractBooking;
import com.glide.io.models.booking.AvailabilityTimelineResponse;
import com.glide.io.models.booking.Vehicle;

import java.util.ArrayList;

import alirezat775.lib.carouselview.CarouselModel;

/**
 * The vehicles of one parking in the search map's carousel: a search result (with its price) or a vehicle's
 * availabilities. Tapping a card brings it to the centre, its button books it.
 */
public class VehicleCarouselAdapter extends RecyclerView.Adapter<VehicleCarouselAdapter.Holder> {

    public interface OnVehicleCarouselListener {
        void onVehicleCarouselBookClicked(CarouselModel carouselModel);

        void onVehicleCarouselItemClicked(int position);
    }

    private final OnVehicleCarouselListener listener;
    /**
     * Grows with each addAll and is never cleared here, so a second addAll appends to the cards
     * already shown.
     */
    private final ArrayList<CarouselModel> items = new ArrayList<>();
    private String parkingName;

    public VehicleCarouselAdapter(OnVehicleCarouselListener listener) {
        this.listener = listener;
    }

    public void addAll(ArrayList<CarouselModel> models, String parkingName) {
        // Overwrites the name for all cards, including those added by earlier calls.
        this.parkingName = parkingName;
        items.addAll(models);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(RecyclerItemListSearchResultItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CarouselModel model = items.get(position);
        // Any model that is not an AvailabilityTimelineResponse must be an AbstractBooking, or
        // this cast throws.
        Vehicle vehicle = model instanceof AvailabilityTimelineResponse ? ((AvailabilityTimelineResponse) model).getVehicle()
                : ((AbstractBooking) model).getVehicle();
        RecyclerItemListSearchResultItemBinding item = holder.binding;
        // A missing vehicle leaves the name, plate and fuel blank and passes a null picture URL
        // instead of failing.
        item.tvVehicleName.setText(vehicle != null ? vehicle.getVehicleName() : "");
        item.tvPlateNumber.setText(vehicle != null ? vehicle.getRegistrationNumber() : "");
        item.tvParkingName.setText(parkingName);
        boolean hasFuelLevel = vehicle != null && vehicle.getFuelLevel() != null;
        // The fuel text is the percentage followed by " %", e.g. 42 gives "42 %"; with no fuel
        // level, the text is blank and its icon is hidden.
        item.tvFuelLevel.setText(hasFuelLevel ? vehicle.getFuelLevel().getPercentage() + " %" : "");
        item.ivFuelLevel.setVisibility(hasFuelLevel ? View.VISIBLE : View.GONE);
        // Only booking models carry a price; availability models show an empty price.
        item.tvPrice.setText(model instanceof AbstractBooking ? ((AbstractBooking) model).getPriceText() : "");
        item.ivVehicle.setImageUrl(vehicle != null ? vehicle.getPictureUrl() : null);
        // getAdapterPosition is read at tap time, so a card that moved after it was bound still
        // reports where it is now.
        item.getRoot().setOnClickListener(v -> listener.onVehicleCarouselItemClicked(holder.getAdapterPosition()));
        item.btnBook.setOnClickListener(v -> listener.onVehicleCarouselBookClicked(model));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final RecyclerItemListSearchResultItemBinding binding;

        Holder(RecyclerItemListSearchResultItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
