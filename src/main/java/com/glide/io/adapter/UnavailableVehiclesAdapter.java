/*
 * Draws the list of vehicles passed in at construction and never changes it. The list is kept by
 * reference, so whoever owns it must notify the adapter after changing it. Each row's unlock and
 * lock buttons forward that vehicle's id to the InteractionListener.
 */
package com.glide.io.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.io.databinding.RecyclerItemTechnicianVehicleBinding;
import com.glide.io.models.booking.Vehicle;

import java.util.List;

/**
 * The vehicles a technician may open: picture, name and plate, with a button to unlock and one to lock each.
 */
public class UnavailableVehiclesAdapter extends RecyclerView.Adapter<UnavailableVehiclesAdapter.ViewHolder> {

    public interface InteractionListener {
        void onLock(String vehicleId);

        void onUnlock(String vehicleId);
    }

    private final List<Vehicle> vehicles;
    private final InteractionListener listener;

    public UnavailableVehiclesAdapter(List<Vehicle> vehicles, InteractionListener listener) {
        this.vehicles = vehicles;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(RecyclerItemTechnicianVehicleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Vehicle vehicle = vehicles.get(position);
        holder.binding.ivVehicle.setImageUrl(vehicle.getPictureUrl());
        holder.binding.tvVehicleName.setText(vehicle.getVehicleName());
        holder.binding.tvPlateNumber.setText(vehicle.getRegistrationNumber());
        // The listeners capture this position's vehicle and are replaced on every bind, so a
        // recycled row sends the id of the vehicle it now shows.
        holder.binding.btnUnlock.setOnClickListener(v -> listener.onUnlock(vehicle.getId()));
        holder.binding.btnLock.setOnClickListener(v -> listener.onLock(vehicle.getId()));
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    /**
     * Holds the row's view binding, so binds reach the row's views without findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final RecyclerItemTechnicianVehicleBinding binding;

        ViewHolder(RecyclerItemTechnicianVehicleBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
