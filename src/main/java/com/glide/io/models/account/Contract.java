/*
 * Holds one account contract: the flags for which modes it enables, its start and end dates,
 * identifying strings and an optional display configuration. The JSON mapper fills the public
 * fields through the setters and reads them through the getters. Equality and hashing cover all
 * thirteen stored fields. Three display queries pass through to the nested ContractConfig and give
 * a fixed answer when none was sent.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.converter.StringFromDateConverter;

import java.util.Objects;

import org.joda.time.LocalDate;

@JsonObject
public class Contract {

    @JsonField
    public boolean businessCarSharing;

    /**
     * Passed through StringFromDateConverter whenever it is read from or written to JSON, as is
     * contractStart below.
     */
    @JsonField(typeConverter = StringFromDateConverter.class)
    public LocalDate contractEnd;

    @JsonField(typeConverter = StringFromDateConverter.class)
    public LocalDate contractStart;

    @JsonField
    public String id;

    @JsonField
    public String name;

    @JsonField
    public boolean privateCarSharing;

    @JsonField
    public String reference;

    @JsonField
    public boolean rideSharing;

    @JsonField
    public boolean shuttle;

    @JsonField
    public boolean businessFreeFloating;

    @JsonField
    public boolean privateFreeFloating;

    @JsonField
    public boolean flexibleSearch;

    /**
     * Null when the JSON left it out or held a non-object; the display queries below handle that
     * case.
     */
    @JsonField
    public ContractConfig interfaceConfig;

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        // Compares by exact class, so an instance of any subclass never counts as equal here.
        if (o == null || Contract.class != o.getClass()) {
            return false;
        }
        final Contract other = (Contract) o;
        // Any single differing field selects false, and only when all thirteen match does the
        // conditional yield true. Objects.equals boxes the booleans and compares their values, and
        // it treats two null references as equal.
        return  !Objects.equals(businessCarSharing, other.businessCarSharing) ||
                !Objects.equals(privateCarSharing, other.privateCarSharing) ||
                !Objects.equals(rideSharing, other.rideSharing) ||
                !Objects.equals(shuttle, other.shuttle) ||
                !Objects.equals(contractEnd, other.contractEnd) ||
                !Objects.equals(contractStart, other.contractStart) ||
                !Objects.equals(id, other.id) ||
                !Objects.equals(name, other.name) ||
                !Objects.equals(reference, other.reference) ||
                !Objects.equals(businessFreeFloating, other.businessFreeFloating) ||
                !Objects.equals(privateFreeFloating, other.privateFreeFloating) ||
                !Objects.equals(flexibleSearch, other.flexibleSearch) ||
                !Objects.equals(interfaceConfig, other.interfaceConfig) ?
                false :
                true;
    }

    public LocalDate getContractEnd() {
        return contractEnd;
    }

    public LocalDate getContractStart() {
        return contractStart;
    }

    public String getId() {
        return id;
    }

    public ContractConfig getInterfaceConfig() {
        return interfaceConfig;
    }

    public String getName() {
        return name;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public int hashCode() {
        // Hashes the same thirteen fields that equals compares, so equal contracts get equal hash
        // codes; calling a setter changes the hash.
        return Objects.hash(businessCarSharing, contractEnd, contractStart, id, name, privateCarSharing, reference,
                rideSharing, shuttle, businessFreeFloating, privateFreeFloating, flexibleSearch, interfaceConfig);
    }

    public boolean isBusinessCarSharing() {
        return businessCarSharing;
    }

    public boolean isBusinessFreeFloating() {
        return businessFreeFloating;
    }

    public boolean isFlexibleSearch() {
        return flexibleSearch;
    }

    /**
     * With no config this defaults to true; otherwise the config's flag decides.
     */
    public boolean isOneWayDisplay() {
        return interfaceConfig == null || interfaceConfig.isOneWayDisplay();
    }

    public boolean isPrivateCarSharing() {
        return privateCarSharing;
    }

    public boolean isPrivateFreeFloating() {
        return privateFreeFloating;
    }

    /**
     * Unlike the one-way and return-trip queries, a missing config gives false here.
     */
    public boolean isReplacementVehicleDisplay() {
        return interfaceConfig != null && interfaceConfig.isReplacementVehicleDisplay();
    }

    /**
     * Defaults to true when there is no config, the same as isOneWayDisplay.
     */
    public boolean isReturnTripDisplay() {
        return interfaceConfig == null || interfaceConfig.isReturnTripDisplay();
    }

    public boolean isRideSharing() {
        return rideSharing;
    }

    public boolean isShuttle() {
        return shuttle;
    }

    public void setBusinessCarSharing( boolean businessCarSharing ) {
        this.businessCarSharing = businessCarSharing;
    }

    public void setBusinessFreeFloating( boolean businessFreeFloating ) {
        this.businessFreeFloating = businessFreeFloating;
    }

    public void setContractEnd( LocalDate contractEnd ) {
        this.contractEnd = contractEnd;
    }

    public void setContractStart( LocalDate contractStart ) {
        this.contractStart = contractStart;
    }

    public void setFlexibleSearch( boolean flexibleSearch ) {
        this.flexibleSearch = flexibleSearch;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public void setInterfaceConfig( ContractConfig interfaceConfig ) {
        this.interfaceConfig = interfaceConfig;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setPrivateCarSharing( boolean privateCarSharing ) {
        this.privateCarSharing = privateCarSharing;
    }

    public void setPrivateFreeFloating( boolean privateFreeFloating ) {
        this.privateFreeFloating = privateFreeFloating;
    }

    public void setReference( String reference ) {
        this.reference = reference;
    }

    public void setRideSharing( boolean rideSharing ) {
        this.rideSharing = rideSharing;
    }

    public void setShuttle( boolean shuttle ) {
        this.shuttle = shuttle;
    }

    @NonNull
    @Override
    public String toString() {
        // Dates and string fields are wrapped in single quotes, so a null one prints as 'null'.
        return "Contract{" +
                "businessCarSharing=" + businessCarSharing +
                ", contractEnd='" + contractEnd + '\'' +
                ", contractStart='" + contractStart + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", privateCarSharing=" + privateCarSharing +
                ", reference='" + reference + '\'' +
                ", rideSharing=" + rideSharing +
                ", shuttle=" + shuttle +
                ", shuttle=" + shuttle +
                ", businessFreeFloating=" + businessFreeFloating +
                ", privateFreeFloating=" + privateFreeFloating +
                ", flexibleSearch=" + flexibleSearch +
                ", interfaceConfig=" + interfaceConfig +
                '}';
    }
}
