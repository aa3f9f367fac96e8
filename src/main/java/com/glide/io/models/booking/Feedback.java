/*
 * Holds feedback for one booking and vehicle: two cleanliness scores, a comment, a type, damage
 * report photos and a list of FeedbackReport entries, mapped to JSON through the annotations.
 * addOrUpdateReport and deleteDamageRport keep the report list unique by each report's local id.
 * needsUpload, uploadAttempts and sent track whether any report still has to be sent.
 */
package com.glide.io.models.booking;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@SuppressLint( "ParcelCreator" )
@JsonObject
public class Feedback implements Parcelable {


    /**
     * Values for type; a new instance starts as TYPE_START_BOOKING.
     */
    public static final String TYPE_START_BOOKING = "START_BOOKING";
    public static final String TYPE_END_BOOKING = "END_BOOKING";

    /**
     * Both scores start at 5, whether the object comes from the constructor or from JSON without
     * these keys.
     */
    @JsonField
    public int externalCleanliness = 5, internalCleanliness = 5;

    @JsonField
    public String cleanlinessComment;
    @JsonField
    public String type = TYPE_START_BOOKING;

    @JsonField
    public List<FeedbackReport> reports;

    @JsonField
    public String bookingId;
    @JsonField
    public String vehicleId;

    @JsonField
    public DamageReportPhotos damageReportPhotos;

    @JsonField
    public boolean sent = false;

    /**
     * Counts upload tries; increaseUploadAttemps adds one each call.
     */
    @JsonField
    public int uploadAttempts = 0;


    public Feedback() {

    }

    /***
     * Adds a new report or overwrites the old one if the localID already exists.
     * The report gets this feedback's vehicle id.
     */
    public void addOrUpdateReport( FeedbackReport report ) {
        // The vehicle id is copied onto the report before it is stored, so the report carries the
        // vehicleId this Feedback holds at that moment, null included.
        report.setVehicleId( vehicleId );
        // The list is created on first use, so a Feedback parsed without reports can still take
        // new ones.
        if ( reports == null )
            reports = new ArrayList<>();

        int idx = -1;
        // Linear search for the first report with the same localId. Example: with reports holding
        // ids 3 and 7, adding a report with id 7 replaces the second entry, while id 9 is appended
        // as a third.
        for ( int i = 0; i < reports.size(); i++ )
            if ( reports.get( i ).getLocalId() == report.getLocalId() ) {
                idx = i;
                break;
            }

        if ( idx >= 0 )
            reports.set( idx, report );
        else
            reports.add( report );
    }

    /**
     * Removes the first report whose localId matches. It does nothing when the list is null or no
     * id matches, and the remaining reports keep their order.
     */
    public void deleteDamageRport( long localId ) {
        if ( reports != null ) {
            int idx = -1;
            for ( int i = 0; i < reports.size(); i++ )
                if ( reports.get( i ).getLocalId() == localId ) {
                    idx = i;
                    break;
                }
            if( idx>=0)
                reports.remove( idx );
        }
    }



    public String getBookingId() {
        return bookingId;
    }


    public String getCleanlinessComment() {
        return cleanlinessComment;
    }


    public DamageReportPhotos getDamageReportPhotos() {
        return damageReportPhotos;
    }


    public int getExternalCleanliness() {
        return externalCleanliness;
    }


    public int getInternalCleanliness() {
        return internalCleanliness;
    }


    public List<FeedbackReport> getReports() {
        return reports;
    }


    public String getType() {
        return type;
    }


    public int getUploadAttempts() {
        return uploadAttempts;
    }


    public String getVehicleId() {
        return vehicleId;
    }


    public boolean isSent() {
        return sent;
    }

    /***
     * Checks if the object needs to be uploaded. That happens only when it contains some not-uploaded report.
     */
    public boolean needsUpload() {
        // A null or empty list never needs upload; otherwise the first report whose needsUpload
        // returns true ends the scan.
        if ( reports != null && reports.size() > 0 ) {
            for ( FeedbackReport report : reports ) {
                if ( report.needsUpload() )
                    return true;
            }
        }
        return false;
    }


    public void increaseUploadAttemps() {
        // Adds one per call, with no upper limit and no reset here.
        uploadAttempts++;
    }


    public void setBookingId( String bookingId ) {
        this.bookingId = bookingId;
    }


    public void setCleanlinessComment( String cleanlinessComment ) {
        this.cleanlinessComment = cleanlinessComment;
    }


    public void setDamageReportPhotos( DamageReportPhotos damageReportPhotos ) {
        this.damageReportPhotos = damageReportPhotos;
    }


    public void setExternalCleanliness( int externalCleanliness ) {
        this.externalCleanliness = externalCleanliness;
    }


    public void setInternalCleanliness( int internalCleanliness ) {
        this.internalCleanliness = internalCleanliness;
    }


    public void setReports( List<FeedbackReport> reports ) {
        this.reports = reports;
    }


    public void setSent( boolean sent ) {
        this.sent = sent;
    }


    public void setType( String type ) {
        this.type = type;
    }


    public void setUploadAttempts( int uploadAttempts ) {
        this.uploadAttempts = uploadAttempts;
    }


    public void setVehicleId( String vehicleId ) {
        this.vehicleId = vehicleId;
    }


    @Override
    public int describeContents() {
        // Returns 0, flagging no special contents such as file descriptors.
        return 0;
    }


    @Override
    public void writeToParcel( Parcel dest, int flags ) {

    }


    @Override
    public boolean equals( Object o ) {
        if ( this == o )
            return true;
        if ( o == null || getClass() != o.getClass() )
            return false;
        Feedback feedback = (Feedback) o;
        // Compares the scores, comment, reports list, ids, photos and sent. type and
        // uploadAttempts take no part, so two feedbacks differing only in those are equal.
        return externalCleanliness == feedback.externalCleanliness &&
                internalCleanliness == feedback.internalCleanliness &&
                Objects.equals( cleanlinessComment, feedback.cleanlinessComment ) && Objects
                .equals( reports, feedback.reports ) &&
                Objects.equals( bookingId, feedback.bookingId ) &&
                Objects.equals( vehicleId, feedback.vehicleId ) &&
                Objects.equals( damageReportPhotos, feedback.damageReportPhotos ) &&
                Objects.equals( sent, feedback.sent );
    }


    @Override
    public int hashCode() {

        // Hashes the same fields that equals compares, so equal objects hash alike.
        return Objects
                .hash( cleanlinessComment, externalCleanliness, internalCleanliness, reports, bookingId, vehicleId,
                        sent, damageReportPhotos );
    }


    @NonNull
    @Override
    public String toString() {
        // type and uploadAttempts are left out of the text as well.
        final StringBuilder sb = new StringBuilder( "Feedback{" );
        sb.append( "cleanlinessComment='" ).append( cleanlinessComment ).append( '\'' );
        sb.append( ", externalCleanliness=" ).append( externalCleanliness );
        sb.append( ", internalCleanliness=" ).append( internalCleanliness );
        sb.append( ", reports=" ).append( reports );
        sb.append( ", bookingId=" ).append( bookingId );
        sb.append( ", vehicleId=" ).append( vehicleId );
        sb.append( ", damageReportPhotos=" ).append( damageReportPhotos );
        sb.append( ", sent=" ).append( sent );
        sb.append( '}' );
        return sb.toString();
    }




}
