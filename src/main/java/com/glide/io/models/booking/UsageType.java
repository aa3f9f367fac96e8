/*
 * Lists the usage types, each bound to a string resource for its display label. EnumConverter maps
 * JSON strings to constants by exact constant name.
 */
package com.glide.io.models.booking;

import android.content.Context;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.glide.io.R;

public enum UsageType {
  PRIVATE(R.string.PRIVATE),
  BUSINESS(R.string.BUSINESS);

  UsageType(int resId) {
    this.resId = resId;
  }

  public final int resId;

  public String stringify(Context context) {
    String label = context.getString(resId);
    //fallback: if label is "", print out enum-name
    if ("".equals(label)) {
      // An empty resource string falls back to the constant name, e.g. "BUSINESS".
      label = this.name();
    }

    return label;
  }

  public static class EnumConverter extends StringBasedTypeConverter<UsageType> {

    @Override public UsageType getFromString(String string) {
      // valueOf needs the exact, case-sensitive constant name and throws for any other string or
      // for null.
      return UsageType.valueOf(string);
    }

    @Override public String convertToString(UsageType object) {
      // toString is not overridden, so this writes the constant name, which getFromString accepts.
      return object.toString();
    }
  }
}
