/*
 * Holds a vehicle's data as public fields annotated for LoganSquare. The generated mapper creates
 * an instance with the no-argument constructor, fills it through the setters while parsing, and
 * reads it back through the getters when writing JSON. On top of the raw fields, the class derives
 * display names and yes/no checks by comparing fixed string codes. It also builds localized text
 * from Android string resources through a caller-supplied Context. equals, hashCode and toString
 * all use the same seventeen fields, which leave out doors and type.
 */
package com.glide.io.models.booking;

import alirezat775.lib.carouselview.CarouselModel;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.R;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

@JsonObject
public class Vehicle extends CarouselModel {

    @JsonField
    public String brand, category, color;

    /**
     * Held as the enum; FuelType.EnumConverter translates it from and to its JSON text.
     */
    @JsonField(typeConverter = FuelType.EnumConverter.class)
    public FuelType fuelType;

    @JsonField
    public FuelLevel fuelLevel;

    @JsonField
    public String id, model, pictureUrl, registrationNumber;

    @JsonField
    public int seats;

    @JsonField
    public String serviceLevel;

    @JsonField(typeConverter = TransmissionType.EnumConverter.class)
    public TransmissionType transmissionType;

    @JsonField
    public String version;

    @JsonField
    public List<String> accessories;

    @JsonField
    public Coordinates coordinates;

    @JsonField
    public String fuelCardPinCode;

    @JsonField
    public String systemType;

    /**
     * Read and written under the JSON key doorsNumber, not doors.
     */
    @JsonField(name = "doorsNumber")
    public int doors;

    @JsonField
    public String type;

    /**
     * This is the constructor the mapper calls before setting fields from JSON.
     */
    public Vehicle() {
    }

    public List<String> getAccessories() {
        return accessories;
    }

    public String getBrand() {
        return brand;
    }

    public String getCategory() {
        return category;
    }

    public String getColor() {
        return color;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public int getDoors() {
        return doors;
    }

    public String getFuelCardPinCode() {
        return fuelCardPinCode;
    }

    public FuelLevel getFuelLevel() {
        return fuelLevel;
    }

    public FuelType getFuelType() {
        return fuelType;
    }

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    /**
     * Joins brand and model with a space and no null check, so a missing part appears as the text
     * null. For example, a null brand with model "M" gives "null M".
     */
    public String getName() {
        return brand + " " + model;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public int getSeats() {
        return seats;
    }

    public String getServiceLevel() {
        return serviceLevel;
    }

    public String getSystemType() {
        return systemType;
    }

    public TransmissionType getTransmissionType() {
        return transmissionType;
    }

    public String getType() {
        return type;
    }

    /**
     * Builds the same brand-and-model text but skips whichever part is null. Brand "B" with model
     * "M" gives "B M", model null gives "B " with a trailing space, and both null give the empty
     * string.
     */
    public String getVehicleName() {
        String vehicleName = "";
        if (brand != null) {
            vehicleName = vehicleName.concat(brand).concat(" ");
        }
        if (model != null) {
            vehicleName = vehicleName.concat(model);
        }
        return vehicleName;
    }

    public String getVersion() {
        return version;
    }

    /**
     * The type and system checks compare against fixed string codes with Objects.equals, so a null
     * field just makes them return false.
     */
    public boolean isCommercial() {
        return Objects.equals(type, "COMMERCIAL");
    }

    /**
     * Returns false when fuelType is null.
     */
    public boolean isElectric() {
        return Objects.equals(FuelType.ELECTRIC, fuelType);
    }

    public boolean isInverse() {
        return Objects.equals("INVERSE", systemType);
    }

    public boolean isMIB() {
        return Objects.equals("OBVOBEX", systemType);
    }

    public boolean isScooter() {
        return Objects.equals(type, "MOTOR_SCOOTER");
    }

    public boolean isVK() {
        return Objects.equals("VIRTUALKEY", systemType);
    }

    public void setAccessories(List<String> accessories) {
        this.accessories = accessories;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCoordinates(Coordinates coordinates) {
        this.coordinates = coordinates;
    }

    public void setDoors(int doors) {
        this.doors = doors;
    }

    public void setFuelCardPinCode(String fuelCardPinCode) {
        this.fuelCardPinCode = fuelCardPinCode;
    }

    public void setFuelLevel(FuelLevel fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public void setFuelType(FuelType fuelType) {
        this.fuelType = fuelType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setServiceLevel(String serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setTransmissionType(TransmissionType transmissionType) {
        this.transmissionType = transmissionType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    /**
     * Only an object of exactly this class can be equal, so subclass instances never match. doors
     * and type are not compared, and hashCode leaves out the same two, so equal vehicles always
     * share a hash code.
     */
    @Override
    public boolean equals(Object o) {
        boolean top = false;
        if (this == o) {
            top = true;
        } else if (o != null && Vehicle.class == o.getClass()) {
            Vehicle vehicle = (Vehicle) o;
            if (Objects.equals(brand, vehicle.brand) && Objects.equals(category, vehicle.category) && Objects.equals(color, vehicle.color) && Objects.equals(fuelType, vehicle.fuelType) && Objects.equals(fuelLevel, vehicle.fuelLevel) && Objects.equals(id, vehicle.id) && Objects.equals(model, vehicle.model) && Objects.equals(pictureUrl, vehicle.pictureUrl) && Objects.equals(registrationNumber, vehicle.registrationNumber) && Objects.equals(seats, vehicle.seats) && Objects.equals(serviceLevel, vehicle.serviceLevel) && Objects.equals(transmissionType, vehicle.transmissionType) && Objects.equals(version, vehicle.version) && Objects.equals(accessories, vehicle.accessories) && Objects.equals(coordinates, vehicle.coordinates) && Objects.equals(fuelCardPinCode, vehicle.fuelCardPinCode) && Objects.equals(systemType, vehicle.systemType)) {
                top = true;
            }
        }
        return top;
    }

    /**
     * Turns the accessory codes into one line of display labels. Each code is looked up among six
     * tag strings read from resources for the given Context, so it matches only when it equals
     * that text exactly. Codes with no entry add nothing, and a null or empty list gives an empty
     * string.
     */
    public String formatAccessories(Context context) {
        // Keys are the tag texts resolved at call time, and values are the resource ids of the
        // labels to show. The map is built again on every call.
        HashMap<String, Integer> tagMap = new HashMap<String, Integer>() {
            {
                put(context.getString(R.string.tag_air_conditioning), R.string.filtered_tag_cb_air_conditioning);
                put(context.getString(R.string.tag_large_trunk), R.string.filtered_tag_cb_large_truck);
                put(context.getString(R.string.tag_folding_seat), R.string.filtered_tag_cb_folding_seat);
                put(context.getString(R.string.tag_radio_cd), R.string.filtered_tag_cb_radio_cd);
                put(context.getString(R.string.tag_ble), R.string.filtered_tag_cb_bluetooth);
                put(context.getString(R.string.tag_gps), R.string.filtered_tag_cb_gps);
            }
        };

        StringBuilder stringBuilder = new StringBuilder();
        if (accessories != null && !accessories.isEmpty()) {
            for (int i = 0; i < accessories.size(); i++) {
                // get returns null for codes that are not in the map, and the check below skips
                // them.
                Integer resStringId = tagMap.get(accessories.get(i));
                if (resStringId != null && resStringId > 0) {
                    stringBuilder.append(context.getString(resStringId));
                    if (i < accessories.size() - 1) {
                        stringBuilder.append(", ");
                    }
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Only MANUAL gives the manual label; every other value, null included, gives the automatic
     * one.
     */
    public String formatTransmission(Context context) {
        if (transmissionType == TransmissionType.MANUAL) {
            return context.getString(R.string.book_transmission_type_manual);
        } else {
            return context.getString(R.string.book_transmission_type_auto);
        }
    }

    /**
     * Hashes the same seventeen fields that equals compares, with seats boxed by Objects.hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(brand, category, color, fuelType, fuelLevel, id, model, pictureUrl, registrationNumber, seats, serviceLevel, transmissionType, version, accessories, coordinates, fuelCardPinCode, systemType);
    }

    /**
     * Prints the fields that equals compares; doors and type are not included.
     */
    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Vehicle{");
        sb.append("brand='").append(brand).append('\'');
        sb.append(", category='").append(category).append('\'');
        sb.append(", color='").append(color).append('\'');
        sb.append(", fuelType='").append(fuelType).append('\'');
        sb.append(", fuelLevel='").append(fuelLevel).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append(", pictureUrl='").append(pictureUrl).append('\'');
        sb.append(", registrationNumber='").append(registrationNumber).append('\'');
        sb.append(", seats=").append(seats);
        sb.append(", serviceLevel='").append(serviceLevel).append('\'');
        sb.append(", transmissionType='").append(transmissionType).append('\'');
        sb.append(", version='").append(version).append('\'');
        sb.append(", accessories=").append(accessories).append('\'');
        sb.append(", coordinates=").append(coordinates).append('\'');
        sb.append(", fuelCardPinCode=").append(fuelCardPinCode).append('\'');
        sb.append(", systemType=").append(systemType);
        sb.append('}');
        return sb.toString();
    }
}
