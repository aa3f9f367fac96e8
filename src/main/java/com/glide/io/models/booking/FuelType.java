/*
 * Lists the vehicle fuel types, each tied to a string resource for its display label. stringify
 * returns that label, or the constant name when the label is empty. EnumConverter maps each type
 * to and from its exact constant name for LoganSquare fields.
 */
package com.glide.io.models.booking;

import android.content.Context;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.glide.io.R;

public enum FuelType
{
    ELECTRIC(R.string.mybookings_vehicle_type_electric),
    PETROL(R.string.mybookings_vehicle_type_petrol),
    DIESEL(R.string.mybookings_vehicle_type_diesel),
    HYBRID(R.string.mybookings_vehicle_type_hybrid),
    LPG(R.string.mybookings_vehicle_type_lpg);

    final public int resId;

    public String stringify(Context context)
    {
        String value = context.getString(this.resId);
        // An empty resource string falls back to the constant name; for example, LPG with an empty
        // label gives "LPG".
        if ("".equals(value))
        {
            value = name();
        }
        return value;
    }

    FuelType(int resId)
    {
        this.resId = resId;
    }

    public static class EnumConverter extends StringBasedTypeConverter<FuelType>
    {
        @Override
        public FuelType getFromString(String string)
        {
            // valueOf needs the exact, case-sensitive constant name. Any other string throws
            // IllegalArgumentException, and null throws NullPointerException.
            return FuelType.valueOf(string);
        }

        @Override
        public String convertToString(FuelType object)
        {
            // The enum does not override toString, so this returns the constant name, which
            // getFromString accepts back.
            return object.toString();
        }
    }
}
