/*
 * Carries an error reply: a numeric status, an error code, a message and a list of validation
 * messages, all public fields mapped to JSON through the annotations. equals, hashCode and
 * toString treat the validationErrors array by its contents, through Arrays, rather than by
 * reference.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Arrays;
import java.util.Objects;

@JsonObject
public class Error {

    @JsonField
    public int status;

    @JsonField
    public String errorCode;

    @JsonField
    public String message;

    @JsonField
    public String[] validationErrors;


    public String getErrorCode()
    {
        return errorCode;
    }


    public String getMessage()
    {
        return message;
    }


    public int getStatus()
    {
        return status;
    }


    public String[] getValidationErrors()
    {
        return validationErrors;
    }


    public void setErrorCode( String errorCode )
    {
        this.errorCode = errorCode;
    }


    public void setMessage( String message )
    {
        this.message = message;
    }


    public void setStatus( int status )
    {
        this.status = status;
    }


    public void setValidationErrors( String[] validationErrors )
    {
        this.validationErrors = validationErrors;
    }


    @Override
    public int hashCode()
    {

        // The array enters the hash through Arrays.hashCode, so two Errors holding separate arrays
        // with the same strings hash alike.
        return Objects.hash( status, errorCode, message, Arrays.hashCode( validationErrors ) );
    }


    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
            return true;
        // Requires exactly the same class. status is boxed and compared by Objects.equals, and the
        // arrays are compared element by element, with two null arrays counted as equal.
        if ( o == null || getClass() != o.getClass() )
            return false;
        Error error = (Error) o;
        return Objects.equals( status, error.status ) && Objects.equals( errorCode, error.errorCode ) &&
                Objects.equals( message, error.message ) && Arrays.equals( validationErrors, error.validationErrors );
    }


    @NonNull
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder( "Error{" );
        sb.append( "status=" ).append( status );
        sb.append( ", errorCode=" ).append( errorCode );
        sb.append( ", message=" ).append( message );
        // Arrays.toString prints the contents, for example [a, b], or null.
        sb.append( ", validationErrors=" ).append( Arrays.toString( validationErrors ) );
        sb.append( '}' );
        return sb.toString();
    }


}
