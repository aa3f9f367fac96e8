/*
 * Flattens ListSearchResult entries into one RecyclerView: for each result, a Header row with the
 * parking name and its distance from the given location, followed by that parking's booking or
 * availability rows. The private Adapter tells the two row kinds apart with instanceof and uses a
 * Holder that carries one of two bindings. Tapping a row's book button hands the row back to the
 * ClickListener as a CarouselModel, and the vertical scroll direction goes to the ScrollListener.
 * Both listeners are optional and read when the event happens, so they can be set or replaced at
 * any time.
 */
package com.glide.io.views.booking;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.io.R;
import com.glide.io.databinding.LayoutListSearchResultsViewBinding;
import com.glide.io.databinding.RecyclerItemListSearchResultHeaderBinding;
import com.glide.io.databinding.RecyclerItemListSearchResultItemBinding;
import com.glide.io.models.booking.AbstractBooking;
import com.glide.io.models.booking.AvailabilityTimelineResponse;
import com.glide.io.models.booking.ListSearchResult;
import com.glide.io.models.booking.Parking;
import com.glide.io.models.booking.Vehicle;

import java.util.ArrayList;
import java.util.List;

import alirezat775.lib.carouselview.CarouselModel;

/**
 * The search results in list mode: per parking, a header (name, distance) then its vehicles.
 */
public class ListSearchResultsView extends FrameLayout {

    /**
     * Receives the row behind the tapped book button, either an AvailabilityTimelineResponse or an
     * AbstractBooking.
     */
    public interface ClickListener {
        void onClick(CarouselModel result);
    }

    /**
     * Called on each scroll step that has vertical movement, not once per gesture, so it is called
     * repeatedly while the list scrolls.
     */
    public interface ScrollListener {
        void onScrolledDown();

        void onScrolledUp();
    }

    private final LayoutListSearchResultsViewBinding binding;
    private final Adapter adapter = new Adapter();
    private ClickListener clickListener;
    private ScrollListener scrollListener;

    public ListSearchResultsView(Context context) {
        this(context, null);
    }

    public ListSearchResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutListSearchResultsViewBinding.inflate(LayoutInflater.from(context), this, true);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerView.setAdapter(adapter);
        binding.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A dy of zero comes from horizontal-only moves and from RecyclerView's callback
                // after a layout, so neither counts as a direction.
                if (scrollListener == null || dy == 0) {
                    return;
                }
                // A positive dy means the list is moving toward later items.
                if (dy > 0) {
                    scrollListener.onScrolledDown();
                } else {
                    scrollListener.onScrolledUp();
                }
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Shows the given results, each parking's distance taken from the given location (when known).
     */
    public void refresh(ArrayList<ListSearchResult> results, Location location) {
        List<Object> rows = new ArrayList<>();
        // results must not be null; a null location only blanks the distances.
        for (ListSearchResult result : results) {
            rows.add(new Header(result.getParking(), location));
            ListSearchResult.Content content = result.getContent();
            // Content of any other type adds just the header, so its parking still appears with no
            // vehicles under it.
            if (content instanceof ListSearchResult.Content.Booking) {
                rows.addAll(((ListSearchResult.Content.Booking) content).getResults());
            } else if (content instanceof ListSearchResult.Content.Availability) {
                rows.addAll(((ListSearchResult.Content.Availability) content).getResults());
            }
        }
        // The whole row list is replaced and every visible row is rebound, with no diffing or item
        // animations.
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
    }

    private static class Header {
        final Parking parking;
        /**
         * A boxed Float so that null can mean an unknown distance, which is shown as empty text.
         */
        final Float distanceInMeters;

        Header(Parking parking, Location location) {
            this.parking = parking;
            Location parkingLocation = parking.getLocation();
            // A distance is computed only when both the user location and the parking location are
            // known.
            distanceInMeters = location != null && parkingLocation != null ? location.distanceTo(parkingLocation) : null;
        }
    }

    /**
     * Exactly one of the two bindings is non-null, matching the view type it was created for;
     * onBindViewHolder relies on that view type to reach the right one.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        final RecyclerItemListSearchResultHeaderBinding header;
        final RecyclerItemListSearchResultItemBinding item;

        Holder(RecyclerItemListSearchResultHeaderBinding header, RecyclerItemListSearchResultItemBinding item) {
            // itemView is the root of whichever binding was supplied.
            super(header != null ? header.getRoot() : item.getRoot());
            this.header = header;
            this.item = item;
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        private static final int HEADER = 0;
        private static final int ITEM = 1;

        List<Object> rows = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            // Any row that is not a Header is treated as a vehicle row, and the bind step casts it
            // to CarouselModel.
            return rows.get(position) instanceof Header ? HEADER : ITEM;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return viewType == HEADER
                    ? new Holder(RecyclerItemListSearchResultHeaderBinding.inflate(inflater, parent, false), null)
                    : new Holder(null, RecyclerItemListSearchResultItemBinding.inflate(inflater, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof Header) {
                Header header = (Header) row;
                holder.header.tvParkingName.setText(header.parking.getName());
                holder.header.tvDistance.setText(header.distanceInMeters == null ? ""
                        : getContext().getString(R.string.binding_distance_km, header.distanceInMeters / 1000f));
                return;
            }
            CarouselModel result = (CarouselModel) row;
            Vehicle vehicle;
            Parking parking;
            String price;
            // Availability rows show their own parking and no price; booking rows show their price
            // and hide the parking name.
            if (result instanceof AvailabilityTimelineResponse) {
                vehicle = ((AvailabilityTimelineResponse) result).vehicle;
                parking = ((AvailabilityTimelineResponse) result).getParking();
                price = "";
            } else {
                // Any CarouselModel that is not an AvailabilityTimelineResponse is cast to
                // AbstractBooking.
                AbstractBooking booking = (AbstractBooking) result;
                vehicle = booking.getVehicle();
                parking = null;
                price = booking.getPriceText();
            }
            RecyclerItemListSearchResultItemBinding item = holder.item;
            item.tvVehicleName.setText(vehicle != null ? vehicle.getVehicleName() : "");
            item.tvPlateNumber.setText(vehicle != null ? vehicle.getRegistrationNumber() : "");
            item.tvParkingName.setText(parking != null ? parking.getName() : "");
            item.tvParkingName.setVisibility(parking != null ? View.VISIBLE : View.GONE);
            boolean hasFuelLevel = vehicle != null && vehicle.getFuelLevel() != null;
            // The percentage is followed by " %", so 75 shows as "75 %".
            item.tvFuelLevel.setText(hasFuelLevel ? vehicle.getFuelLevel().getPercentage() + " %" : "");
            item.ivFuelLevel.setVisibility(hasFuelLevel ? View.VISIBLE : View.GONE);
            item.tvPrice.setText(price);
            // A null URL clears the image and starts no download. A recycled row gets a new
            // imageUrl, so a download still pending for its earlier vehicle is dropped.
            item.ivVehicle.setImageUrl(vehicle != null ? vehicle.getPictureUrl() : null);
            item.btnBook.setOnClickListener(v -> {
                // The listener is read at click time, so a later setClickListener also applies to
                // rows already shown.
                if (clickListener != null) {
                    clickListener.onClick(result);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
