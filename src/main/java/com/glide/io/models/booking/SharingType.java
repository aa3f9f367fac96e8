/*
 * Lists the sharing types, each bound to a string resource for its display label. stringify
 * resolves that label for the given Context. EnumConverter maps JSON strings to constants by exact
 * constant name.
 */
package com.glide.io.models.booking;

import android.content.Context;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.glide.io.R;

public enum SharingType {
  CAR_SHARING(R.string.unlock_tv_type_car_sharing),
  RIDE_SHARING(R.string.unlock_tv_type_ride_sharing),
  SHUTTLE(R.string.unlock_tv_type_shuttle),
  GROUP_SHARING(R.string.unlock_tv_type_group_sharing),
  RRS_SHARING(R.string.unlock_tv_type_rrs_sharing),
  FREE_FLOATING(R.string.unlock_tv_type_free_floating);

  SharingType(int resId) {
    this.resId = resId;
  }

  /**
   * Android string resource id looked up by stringify.
   */
  public final int resId;

  public String stringify(Context context) {
   String label = context.getString(resId);
   //fallback: if label is "", print out enum-name
   if ("".equals(label)) {
     // An empty resource string falls back to the constant name, e.g. "SHUTTLE".
     label = this.name();
   }

    return label;
  }

  public static class EnumConverter extends StringBasedTypeConverter<SharingType> {

    @Override public SharingType getFromString(String s) {
      // valueOf needs the exact, case-sensitive constant name; any other string throws
      // IllegalArgumentException and null throws NullPointerException, so parsing fails rather
      // than producing null.
      return SharingType.valueOf(s);
    }

    @Override public String convertToString(SharingType object) {
      // The enum does not override toString, so this writes the constant name, which getFromString
      // reads back unchanged.
      return object.toString();
    }
  }

}
